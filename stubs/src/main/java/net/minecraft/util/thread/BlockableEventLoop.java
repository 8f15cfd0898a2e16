// Stand-in for the host (Minecraft): a thread's queue of tasks, run on that thread.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BlockableEventLoop {
	private static final Logger LOGGER = LoggerFactory.getLogger("host");

	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Host: runs the queued tasks; one that fails is logged, as the game does. */
	protected void runAllTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			try {
				task.run();
			} catch (RuntimeException e) {
				LOGGER.error("Task failed", e);
			}
		}
	}
}
