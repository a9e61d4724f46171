/*
 * Yamler config stored in Players.yml under the plugin's data folder, holding one public map from
 * a string key to lists of PlayerType entries.
 */
package net.garrevan.advancedsidebar.datas;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.garrevan.advancedsidebar.ViewModel.PlayerType;
import net.cubespace.Yamler.Config.Config;
import net.md_5.bungee.api.plugin.Plugin;

public class PlayersPluginConfig extends Config {

	// Constructor
	public PlayersPluginConfig(Plugin plugin) {
		// CONFIG_FILE must be set here, because Yamler's load and save read it.
		CONFIG_FILE = new File(plugin.getDataFolder(), "Players.yml");
	}

	// Config building blocks
	public HashMap<String,ArrayList<PlayerType>> ServerPlayerInformation = new HashMap<String,ArrayList<PlayerType>>();

}
