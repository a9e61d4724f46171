/*
 * Stands in for the BungeeCord proxy, its backend servers and the players' clients (none is served):
 * the proxy's scheduler, driven by the console's "tick" lines on the thread that reads them.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInScheduler implements TaskScheduler {

	private final List<Task> tasks = new ArrayList<Task>();
	private long now;

	class Task implements ScheduledTask {
		final Runnable task;
		final long period;
		long due;

		Task(Runnable task, long delay, long period) {
			this.task = task;
			this.due = now + delay;
			this.period = period;
		}

		public int getId() {
			throw new UnsupportedOperationException("getId");
		}

		public Plugin getOwner() {
			throw new UnsupportedOperationException("getOwner");
		}

		public Runnable getTask() {
			throw new UnsupportedOperationException("getTask");
		}

		public void cancel() {
			tasks.remove(this);
		}
	}

	// Runs, second by second, each task that is due; a task's exception is printed and the rest go on.
	public void tick(int seconds) {
		for (int s = 0; s < seconds; s++, now++) {
			for (Task t : new ArrayList<Task>(tasks)) {
				if (t.due > now || !tasks.contains(t)) {
					continue;
				}
				if (t.period > 0) {
					t.due += t.period;
				} else {
					tasks.remove(t);
				}
				try {
					t.task.run();
				} catch (Throwable e) {
					e.printStackTrace(System.out);
				}
			}
		}
	}

	public void cancel(int id) {
		throw new UnsupportedOperationException("cancel");
	}

	public void cancel(ScheduledTask task) {
		throw new UnsupportedOperationException("cancel");
	}

	public int cancel(Plugin plugin) {
		throw new UnsupportedOperationException("cancel");
	}

	public ScheduledTask runAsync(Plugin owner, Runnable task) {
		throw new UnsupportedOperationException("runAsync");
	}

	public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
		throw new UnsupportedOperationException("schedule");
	}

	public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
		Task t = new Task(task, unit.toSeconds(delay), unit.toSeconds(period));
		tasks.add(t);
		return t;
	}

	public Unsafe unsafe() {
		throw new UnsupportedOperationException("unsafe");
	}
}
