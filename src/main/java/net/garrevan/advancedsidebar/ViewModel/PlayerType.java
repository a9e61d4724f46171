/*
 * Carries one player's data for YAML storage: name, money, world, faction name and leader, plus
 * the rang string. It extends the Yamler Config, so its private fields are what gets written and
 * read. The class holds no logic beyond plain getters and setters.
 */
package net.garrevan.advancedsidebar.ViewModel;

import net.cubespace.Yamler.Config.Config;

public class PlayerType extends Config {
	private String name;
	private int money;
	private String rang;
	private String world;
	private String FactionName;
	private String FactionLeader;

	public int getMoney() {
		return money;
	}

	public String getName() { 
		return name;
	}

	public void setRang(String rang) { 
		this.rang = rang;
	}

	public String getRang() { 
		return rang;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorld() {
		return world;
	}

	public void setWorld(String world) {
		this.world = world;
	}

	public String getFactionName() {
		return FactionName;
	}

	public void setFactionName(String factionName) {
		FactionName = factionName;
	}

	public String getFactionLeader() {
		return FactionLeader;
	}

	public void setFactionLeader(String factionLeader) {
		FactionLeader = factionLeader;
	}
}
