/*
 * A task that waits on the runner's timed queue until its next run time. A value of -1 in
 * nextRunTime means it is not scheduled. submit computes the time from the clock, or from
 * baseTime, plus the delay and dispatches the task; enqueue puts it in the time-ordered queue.
 * execute sets the next time before running the action, then dispatches the task again. The runner
 * turns that dispatch into a re-enqueue once the run ends, which is how periodic tasks repeat.
 */
package app.tasks2;

import app.core.AppContext;


public class DelayedTask extends PrioritizedTask {
    private long delayMillis = 0L;
    private long baseTime = -1L;
    private long periodMillis = -1L;
    private long nextRunTime = -1L;
    /**
     * -1 means unlimited runs; a positive count drops by one on each periodic run, and reaching 0
     * ends the schedule.
     */
    private int totalRuns = -1;
    private boolean fixedRate = false;

    public DelayedTask(TaskRunner taskRunner) {
        this(taskRunner, (Runnable) null);
    }

    public DelayedTask(TaskRunner taskRunner, Runnable action) {
        this(taskRunner, action, null);
    }

    public DelayedTask(TaskRunner taskRunner, Runnable action, String id) {
        super(taskRunner, action, id);
    }

    public void setDelay(long delayMillis) {
        synchronized (this) {
            this.delayMillis = delayMillis;
        }
    }

    public void setPeriod(long periodMillis) {
        synchronized (this) {
            this.periodMillis = periodMillis;
        }
    }

    public long getNextRunTime() {
        synchronized (this) {
            return nextRunTime;
        }
    }

    public void submit() {
        synchronized (this) {
            boolean hasRunsLeft = (totalRuns == -1) || (totalRuns > 0);
            // A task that is already scheduled keeps its time. Otherwise, with a clock reading of
            // 1000 and a delay of 250, the task is due at 1250.
            if (hasRunsLeft && nextRunTime == -1L) {
                if (baseTime == -1L) {
                    nextRunTime = AppContext.getInstance().getClock().now()
                            + delayMillis;
                } else {
                    nextRunTime = baseTime + delayMillis;
                }
            }
        }
        runner.dispatch(this);
    }

    /**
     * A task with no next time is not queued, for example after a one-shot run or when its runs
     * are used up.
     */
    protected void enqueue() {
        synchronized (this) {
            if (nextRunTime != -1L) {
                runner.addTimedTask(this);
            }
        }
    }

    /**
     * Runs under the runner's state 3. The next time is fixed before the action runs. With fixed
     * rate, 1250 plus a period of 500 gives 1750 however late this run started; otherwise the next
     * time is measured from now. The dispatch at the end moves the state from 3 to 4, and the
     * worker loop then re-enqueues the task.
     */
    protected void execute() {
        synchronized (this) {
            if (periodMillis == -1L) {
                nextRunTime = -1L;
            } else {
                if (totalRuns > 0) {
                    --totalRuns;
                }

                if (totalRuns == 0) {
                    nextRunTime = -1L;
                } else if (fixedRate) {
                    nextRunTime += periodMillis;
                } else {
                    nextRunTime = AppContext.getInstance().getClock().now()
                            + periodMillis;
                }
            }
        }

        super.execute();
        runner.dispatch(this);
    }

    /**
     * Returns totalRuns (-1 for unlimited) when the task was queued or scheduled, and 0 otherwise;
     * in both scheduled cases the next run time is cleared.
     */
    public int cancel() {
        boolean removed = runner.removeTask(this);
        synchronized (this) {
            int result;
            if (removed) {
                nextRunTime = -1L;
                result = totalRuns;
            } else if (nextRunTime != -1L) {
                nextRunTime = -1L;
                result = totalRuns;
            } else {
                result = 0;
            }
            return result;
        }
    }

    public boolean isDone() {
        synchronized (this) {
            return nextRunTime == -1L;
        }
    }
}
