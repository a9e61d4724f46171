/*
 * Plugin entry point. On enable it registers the event listener, then schedules
 * scoreboardScheduler to run immediately and every second after. It also registers the Reload
 * command, which receives that scheduled task handle.
 */
package net.garrevan.advancedsidebar.main;

import java.util.concurrent.TimeUnit;

import net.garrevan.advacedsidebar.Listener.EventListener;
import net.garrevan.advacedsidebar.Scheduler.scoreboardScheduler;
import net.garrevan.advancedsidebar.commands.Reload;
import net.garrevan.advancedsidebar.datas.SidebarPluginConfig;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.config.Configuration;

public class Main extends Plugin {

	public Configuration config;
	public SidebarPluginConfig scoreboardMessages;
	private ScheduledTask task;

	@Override
	public void onEnable() {
		new EventListener(this);

		//Run the Scheduler in an asynchronous Scheduler and let it handling the rest.
		task = getProxy().getScheduler().schedule(this, new scoreboardScheduler(this), 0, 1, TimeUnit.SECONDS);
		// The command is built after schedule returns, so the task handle it receives is already
		// set.
		getProxy().getPluginManager().registerCommand(this, new Reload(task, this));
	}

	
	@Override
	public void onDisable() {
		
	}
}
