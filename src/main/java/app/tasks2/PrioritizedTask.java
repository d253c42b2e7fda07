/*
 * A task placed on the runner's ready queue in priority order, highest first. Its priority
 * defaults to the runner's default, which the TaskRunner constructor sets to 127. cancel returns 1
 * if the runner took the task out of a queue and 0 if it did not.
 */
package app.tasks2;

public class PrioritizedTask extends Task {
    private int priority;

    public PrioritizedTask(TaskRunner taskRunner) {
        this(taskRunner, (Runnable) null, taskRunner.getDefaultPriority());
    }

    public PrioritizedTask(TaskRunner taskRunner, Runnable action) {
        this(taskRunner, action, taskRunner.getDefaultPriority());
    }

    public PrioritizedTask(TaskRunner taskRunner, Runnable action, int priority) {
        this(taskRunner, action, (String) null, priority);
    }

    public PrioritizedTask(TaskRunner taskRunner, Runnable action, String id) {
        this(taskRunner, action, id, taskRunner.getDefaultPriority());
    }

    public PrioritizedTask(TaskRunner taskRunner, Runnable action, String id,
                           int priority) {
        super(taskRunner, action, id);
        setPriority(priority);
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    public synchronized int getPriority() {
        return priority;
    }

    protected void enqueue() {
        runner.addReadyTask(this);
    }

    public int cancel() {
        return runner.removeTask(this) ? 1 : 0;
    }
}
