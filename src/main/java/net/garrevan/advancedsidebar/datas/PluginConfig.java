/*
 * Plugin settings kept in config.yml inside the plugin's data folder: a delay and a list of
 * sidebar statuses.
 */
package net.garrevan.advancedsidebar.datas;

import java.io.File;
import java.util.ArrayList;

import net.garrevan.advancedsidebar.ViewModel.ScoreboardStatus;
import net.cubespace.Yamler.Config.Config;
import net.md_5.bungee.api.plugin.Plugin;

public class PluginConfig extends Config{
	
	public PluginConfig(Plugin p) {
		CONFIG_FILE = new File(p.getDataFolder(), "config.yml");
	}
	
	public int delay;
	/**
	 * Defaults to one ScoreboardStatus, added by the initializer block of an anonymous subclass.
	 */
	public ArrayList<ScoreboardStatus> sideBarCollection = new ArrayList<ScoreboardStatus>(){
		{
			add(new ScoreboardStatus());
		}
	};

}
