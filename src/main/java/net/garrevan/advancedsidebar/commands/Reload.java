/*
 * Restarts the sidebar update loop through the reloadsidebar command, which needs the
 * advancedsidebar.reload permission: it cancels the held task and schedules a new
 * scoreboardScheduler in its place.
 */
package net.garrevan.advancedsidebar.commands;

import java.util.concurrent.TimeUnit;

import net.garrevan.advacedsidebar.Scheduler.scoreboardScheduler;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class Reload extends Command {
	
	public ScheduledTask task;
	public Plugin plugin;

    public Reload(ScheduledTask task, Plugin plugin) {
        super("reloadsidebar", "advancedsidebar.reload");
        this.task = task;
        this.plugin = plugin;
    }
	
	public void execute(CommandSender sender, String[] args) {
		task.cancel();
		// Starts at once, repeats every second, and is stored so the next reload cancels this
		// task.
		task = plugin.getProxy().getScheduler().schedule(plugin, new scoreboardScheduler(plugin), 0, 1, TimeUnit.SECONDS);
	}
    
}
