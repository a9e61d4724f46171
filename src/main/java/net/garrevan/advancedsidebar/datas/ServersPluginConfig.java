package net.garrevan.advancedsidebar.datas;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.cubespace.Yamler.Config.Config;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Servers.yml in the plugin data folder.
 */
public class ServersPluginConfig extends Config {

	// Constructor
	public ServersPluginConfig(Plugin plugin) {
		CONFIG_FILE = new File(plugin.getDataFolder(), "Servers.yml");
	}

	/**
	 * Keyed by the server's host/port to the names of its installed plugins.
	 */
	public HashMap<String,ArrayList<String>> installedPlugins = new HashMap<String,ArrayList<String>>();
}
