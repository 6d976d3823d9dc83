// Stand-in for Minecraft's ThreadExecutor (not the game's code): a task sent from the owning
// thread runs at once; one sent from another thread waits until the owner runs its queued tasks.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_1255<R extends Runnable> implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread owner = Thread.currentThread();

    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == owner)
            task.run();
        else
            tasks.add(task);
    }

    /** Stand-in: runs every queued task on the calling thread, which becomes the owner. */
    public void runTasks() {
        owner = Thread.currentThread();
        Runnable task;
        while ((task = tasks.poll()) != null)
            task.run();
    }
}
