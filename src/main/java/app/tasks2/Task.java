/*
 * Base unit of work for a TaskRunner, which keeps the int state of each task in its queues. submit
 * resets the completion count and dispatches the task. execute runs the action and logs any
 * throwable instead of passing it on. It then raises the count under the lock, wakes threads
 * waiting on that lock and submits each dependent task in turn.
 */
package app.tasks2;

import java.util.Vector;

public abstract class Task {
    private static final Task[] EMPTY = new Task[0];
    private final String placeholder1;
    private final String placeholder2;
    private final String placeholder3;
    private final String name;
    protected Vector dependents;
    /**
     * Managed by TaskRunner: 0 idle, 1 on the timed queue, 2 on the ready queue, 3 running, 4
     * dispatched again while running.
     */
    private int state;
    /**
     * Guarded by lock; each finished execute adds one and calls notifyAll on lock.
     */
    private int completionCount;
    private Object lock = new Object();
    protected TaskRunner runner;
    protected Runnable action;

    public Task(TaskRunner taskRunner) {
        this(taskRunner, (Runnable) null);
    }

    public Task(TaskRunner taskRunner, Runnable action) {
        this(taskRunner, action, null);
    }

    public Task(TaskRunner taskRunner, Runnable action, String id) {
        this.runner = taskRunner;
        this.action = action;
        this.name = id;
        placeholder1 = null;
        placeholder2 = null;
        placeholder3 = null;
    }

    public void submit() {
        synchronized (this.lock) {
            this.completionCount = 0;
        }

        this.runner.dispatch(this);
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected abstract void enqueue();

    /**
     * Because the action's throwable is caught here, the count update and the dependent
     * submissions still happen when the action fails.
     */
    protected void execute() {
        try {
            runAction();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        synchronized (this.lock) {
            ++this.completionCount;
            this.lock.notifyAll();
        }

        // Works on a snapshot, so dependents are submitted without holding this task's monitor.
        Task[] dependents = getDependents();
        for (int index = 0; index < dependents.length; ++index) {
            dependents[index].submit();
        }
    }

    /**
     * Copies the list under this task's monitor; with no dependents it returns the shared empty
     * array.
     */
    protected Task[] getDependents() {
        Task[] tasks;
        synchronized (this) {
            if (this.dependents != null) {
                tasks = new Task[this.dependents.size()];
                this.dependents.copyInto(tasks);
            } else {
                tasks = EMPTY;
            }
        }
        return tasks;
    }

    protected int getState() {
        return this.state;
    }

    protected void runAction() {
        if (this.action != null) {
            this.action.run();
        }

    }

    void onDispatch() {
        if (this.name != null) {
        }
    }

    void onQueued() {
        if (this.name != null) {
        }
    }

    void onBeforeRun() {
        if (this.name != null) {
        }
    }

    void onAfterRun() {
        if (this.name != null) {
        }
    }
}
