/*
 * Caches, for each server the proxy knows, the scoreboard packets of the sidebar pages enabled
 * there, and later sends them to players. initSidebar fills four maps keyed by server name, and
 * updateSidebar and removeSidebar need it to have run first, since they only read those maps.
 * updateSidebar turns a page position into a config index, rebuilds the score lines, sends the
 * removal packet for the previous page if needed, then sends objective, display and scores.
 * hasPackage records which players currently hold a sidebar and decides whether a removal packet
 * is sent first.
 */
package net.garrevan.advancedsidebar.ScoreboardsMethods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.garrevan.advancedsidebar.datas.SidebarPluginConfig;
import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.protocol.ProtocolConstants;
import net.md_5.bungee.protocol.packet.ScoreboardDisplay;
import net.md_5.bungee.protocol.packet.ScoreboardObjective;
import net.md_5.bungee.protocol.packet.ScoreboardScore;

public class UpdateSidebar {
	private SidebarPluginConfig config;
	/**
	 * All four maps are keyed by server name and hold one entry per page enabled on that server,
	 * in config order.
	 */
	private HashMap<String, ArrayList<ScoreboardObjective>> objectives = new HashMap<String, ArrayList<ScoreboardObjective>>();
	private HashMap<String, ArrayList<ScoreboardObjective>> Antiobjectives = new HashMap<String, ArrayList<ScoreboardObjective>>();
	private HashMap<String, ArrayList<ScoreboardDisplay>> displays = new HashMap<String, ArrayList<ScoreboardDisplay>>();
	private HashMap<String, ArrayList<Integer>> indexes = new HashMap<String, ArrayList<Integer>>();
	/**
	 * A player is added after their first successful updateSidebar and removed by removeSidebar.
	 */
	private ArrayList<ProxiedPlayer> hasPackage = new ArrayList<ProxiedPlayer>();
	private Plugin plugin;

	public UpdateSidebar(SidebarPluginConfig config, Plugin plugin){
		this.config = config;
		this.plugin = plugin;
	}

	
	
	
	

	//To initializes a sidebar for every server that the ProxyServer detects
	public HashMap<String, Integer> initSidebar() {
		Collection<ServerInfo> servers = plugin.getProxy().getServers().values();
		// Maps server name to the number of enabled pages; e.g. three config entries where entries
		// 0 and 2 list "lobby" give lobby -> 2, with indexes [0, 2].
		HashMap<String, Integer> Pages = new HashMap<>();
		for(ServerInfo si : servers){
			try {
				// The config is re-read on each server pass, so sideBarCollection reflects the
				// file as it is at that point.
				config.init();
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
			}

			int Page = 0;
			// These locals shadow the fields of the same name and are stored into them only after
			// the page loop.
			ArrayList<ScoreboardObjective> objectives = new ArrayList<ScoreboardObjective>();
			ArrayList<ScoreboardObjective> Antiobjectives = new ArrayList<ScoreboardObjective>();
			ArrayList<ScoreboardDisplay> displays = new ArrayList<ScoreboardDisplay>();
			ArrayList<Integer> indexes = new ArrayList<Integer>();

			// Packets are built with the global index i, kept in indexes at the same list position.
			for(int i = 0; i < config.sideBarCollection.size(); i++){
				if(config.sideBarCollection.get(i).enabledServers.contains(si.getName())){
					// Page counts the pages for this server only; it is not the config index i.
					Page++;
					//Build the packets for this page
					objectives.add(ScoreBoardMessageManager.initObjective(i, plugin));
					Antiobjectives.add(ScoreBoardMessageManager.removeObjective(i));
					displays.add(ScoreBoardMessageManager.initDisplay(i));
					indexes.add(i);
				}
			}

			// put replaces any earlier lists for the server, so a repeated call rebuilds every
			// cache rather than appending.
			this.objectives.put(si.getName(), objectives);
			this.Antiobjectives.put(si.getName(), Antiobjectives);
			this.displays.put(si.getName(), displays);
			this.indexes.put(si.getName(), indexes);
			
			Pages.put(si.getName(), Page);
		}
		return Pages;
	}
	
	
	
	
	
	
	
	
	

	/**
	 * Page and lastPage are positions in the per-server lists, not config indexes; with lobby
	 * indexes [0, 2], Page 1 builds scores for entry 2 and sends objective ScorePage2.
	 */
	public void updateSidebar(ProxiedPlayer p, Plugin plugin, int Page, int lastPage, String lastServer){
		ScoreboardScore[] score = ScoreBoardMessageManager.initScore(indexes.get(p.getServer().getInfo().getName()).get(Page), p, plugin);
		if(score == null){
			return;
		}
		
		// The old objective is removed before the new one is created, so the client does not keep
		// the previous page's lines.
		if(hasPackage.contains(p) && Antiobjectives.get(lastServer).get(lastPage) != null) {
			if(p.getPendingConnection().getVersion() == ProtocolConstants.MINECRAFT_1_8){ //Is the client 1.8.x?
				ScoreboardObjective obj = Antiobjectives.get(lastServer).get(lastPage);
				obj.setType(ScoreboardObjective.HealthDisplay.INTEGER);
				p.unsafe().sendPacket(obj);
			} else {
				p.unsafe().sendPacket(Antiobjectives.get(lastServer).get(lastPage));
			}
		}
		//Updates the sidebar
		if(p.getPendingConnection().getVersion() >= ProtocolConstants.MINECRAFT_1_8){ //Is the client 1.8 or newer?
			ScoreboardObjective obj = objectives.get(p.getServer().getInfo().getName()).get(Page);
			obj.setType(ScoreboardObjective.HealthDisplay.INTEGER);
			p.unsafe().sendPacket(obj);
		} else {
			p.unsafe().sendPacket(objectives.get(p.getServer().getInfo().getName()).get(Page));
		}
		// The display packet places objective ScorePage<index> at position 1 and is sent after the
		// objective it names.
		p.unsafe().sendPacket(displays.get(p.getServer().getInfo().getName()).get(Page));
		// initScore returns a 100-slot array filled only up to the number of lines, so the
		// trailing null slots are skipped.
		for(int i = 0; i < score.length; i++){
			if(score[i] != null){
			p.unsafe().sendPacket(score[i]);
			}
		}
		// The contains check keeps at most one entry per player.
		if(!hasPackage.contains(p)){
			hasPackage.add(p);
		}
	}

	
	
	

	/**
	 * Only the removal packet is sent, and dropping the player from hasPackage makes the next
	 * updateSidebar skip its removal step.
	 */
	public void removeSidebar(ProxiedPlayer p, int lastPage, String lastServer) {
		// Needs at least one page on lastServer; lastPage must still be in range of lastServer's list.
		if (hasPackage.contains(p) && Antiobjectives.get(lastServer).size() > 0) {
			if(p.getPendingConnection().getVersion() == ProtocolConstants.MINECRAFT_1_8){ //Is the client 1.8.x?
				ScoreboardObjective obj = Antiobjectives.get(lastServer).get(lastPage);
				obj.setType(ScoreboardObjective.HealthDisplay.INTEGER);
				p.unsafe().sendPacket(obj);
			} else {
				p.unsafe().sendPacket(Antiobjectives.get(lastServer).get(lastPage));
			}
			hasPackage.remove(p);
		}
	}

}
