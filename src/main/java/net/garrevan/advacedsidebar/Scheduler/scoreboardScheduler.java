/*
 * Drives sidebar paging. Each run reloads the sidebar config and the per-server page counts, and
 * after config.delay runs it moves every server to its next page, wrapping back to zero. Each
 * online player then gets one update per page cycle: UpdateSidebar receives the page from before
 * the last advance and the server the player was last updated on, or the sidebar is removed when
 * the player's server has no pages.
 */
package net.garrevan.advacedsidebar.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.garrevan.advancedsidebar.ScoreboardsMethods.UpdateSidebar;
import net.garrevan.advancedsidebar.datas.SidebarPluginConfig;
import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class scoreboardScheduler implements Runnable 
{

	private Plugin plugin;
	/**
	 * Counts runs since the last page advance.
	 */
	private int Counter = 0;
	/**
	 * Players already updated in the current page cycle; it is cleared on each advance.
	 */
	private List<ProxiedPlayer> alreadySend = new ArrayList<>();
	private SidebarPluginConfig config;
	private HashMap<String, Integer> Pages = new HashMap<>();
	private UpdateSidebar us;
	private HashMap<String, Integer> MaxPages = new HashMap<>();
	/**
	 * Server name each player was on when they were last updated.
	 */
	private HashMap<ProxiedPlayer, String> LastServer = new HashMap<>();
	/**
	 * Page each server showed before the most recent advance; it stays empty until the first
	 * advance.
	 */
	private HashMap<String, Integer> LastPage = new HashMap<>();

	public scoreboardScheduler(Plugin plugin) 
	{
		Collection<ServerInfo> servers = plugin.getProxy().getServers().values();
		for(ServerInfo si : servers)
		{
			// Every server registered at this point starts on page 0.
			Pages.put(si.getName(), 0);
		}
		this.plugin = plugin;
		config = new SidebarPluginConfig(plugin);
		try {
			config.init();
			us = new UpdateSidebar(config, this.plugin);
			MaxPages = us.initSidebar();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}



	//Scheduler
	@Override
	public void run() 
	{

		Collection<ServerInfo> servers = plugin.getProxy().getServers().values();

		Counter++;
		config = new SidebarPluginConfig(plugin);
		try {
			config.init();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
		MaxPages = us.initSidebar();
		if(Counter >= config.delay)
		{
			for(ServerInfo si : servers)
			{


				LastPage.put(si.getName(), Pages.get(si.getName()));
				// With 3 pages, page 2 moves to 3, which equals the maximum, so it resets to 0.
				Pages.put(si.getName(), Pages.get(si.getName()) + 1);
				if(Pages.get(si.getName()) >= MaxPages.get(si.getName()))
				{
					Pages.put(si.getName(), 0);
				}
			}
			Counter = 0;
			alreadySend.clear();

		}

		Collection<ProxiedPlayer> players = plugin.getProxy().getPlayers();

		for(ProxiedPlayer p : players)
		{
			// Players who got nothing because LastPage was still empty are also marked as sent, so
			// they wait for the next advance.
			if(!alreadySend.contains(p))
			{ 
				if(LastServer.get(p) != null)
				{
					if(MaxPages.get(p.getServer().getInfo().getName()) != 0)
					{
						us.updateSidebar(p, plugin, Pages.get(p.getServer().getInfo().getName()), LastPage.get(LastServer.get(p)), LastServer.get(p));
					}
					else
					{
						us.removeSidebar(p, LastPage.get(LastServer.get(p)), LastServer.get(p));
					}
				}
				else
				{
					// The null checks cover servers missing from the page maps and players seen
					// before the first advance.
					if(MaxPages.get(p.getServer().getInfo().getName()) != null && MaxPages.get(p.getServer().getInfo().getName()) != 0)
					{
						if(Pages.get(p.getServer().getInfo().getName()) != null && LastPage.get(p.getServer().getInfo().getName()) != null)
						{
							us.updateSidebar(p, plugin, Pages.get(p.getServer().getInfo().getName()), LastPage.get(p.getServer().getInfo().getName()), p.getServer().getInfo().getName());
						}
					}
					else
					{
						if(LastPage.get(p.getServer().getInfo().getName()) != null)
						{
							us.removeSidebar(p, LastPage.get(p.getServer().getInfo().getName()), p.getServer().getInfo().getName());
						}
					}					
				}

				alreadySend.add(p);
				LastServer.put(p, p.getServer().getInfo().getName());
			}
		}
	}  
}
