// Stand-in for Minecraft's util.thread.ThreadExecutor (plain, see README).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Runs tasks on its own thread (the thread that created it). {@link #execute} runs a task at once when called on
 * that thread and queues it otherwise; {@link #method_18858} (send) always queues. Queued tasks run, in order, when
 * {@link #method_5383()} (runTasks) is called: the client does that at the start of each tick.
 */
public class class_1255<R extends Runnable> implements Executor {
	private final String name;
	private final Queue<R> tasks = new ConcurrentLinkedQueue<>();
	private volatile Thread thread = Thread.currentThread();

	protected class_1255(String name) {
		this.name = name;
	}

	public String getName() { return name; }

	/** Host-facing: makes {@code thread} the executor's own thread. */
	public void setThread(Thread thread) { this.thread = thread; }

	public boolean method_18854() { return Thread.currentThread() == thread; } // isOnThread

	@SuppressWarnings("unchecked")
	protected R method_16211(Runnable runnable) { return (R) runnable; } // createTask

	@Override
	public void execute(Runnable runnable) {
		if (method_18854()) runnable.run();
		else method_18858(method_16211(runnable));
	}

	public void method_18858(R task) { tasks.add(task); } // send

	public CompletableFuture<Void> method_5385(Runnable runnable) { // submit
		return CompletableFuture.runAsync(runnable, this);
	}

	/** Runs every queued task, including tasks queued while running. */
	public void method_5383() { // runTasks
		R task;
		while ((task = tasks.poll()) != null) task.run();
	}

	/** Host-facing: the number of queued tasks. */
	public int method_21684() { return tasks.size(); } // getTaskCount
}
