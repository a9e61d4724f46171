/*
 * Maps config.yml in the plugin's data folder to a Yamler config holding an update delay and a
 * list of sidebar entries.
 */
package net.garrevan.advancedsidebar.datas;

import java.io.File;
import java.util.ArrayList;

import net.garrevan.advancedsidebar.ViewModel.ScoreboardStatus;
import net.cubespace.Yamler.Config.Config;
import net.md_5.bungee.api.plugin.Plugin;

public class SidebarPluginConfig extends Config {
	
	public int delay;

	public SidebarPluginConfig(Plugin plugin) {
	CONFIG_FILE = new File(plugin.getDataFolder(), "config.yml");
	}

	/**
	 * Starts with one empty entry, added by an instance initializer.
	 */
	public ArrayList<ScoreboardStatus> sideBarCollection = new ArrayList<ScoreboardStatus>()
			{{
				add(new ScoreboardStatus());
			}};
		
		
	}
