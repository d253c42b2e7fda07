/*
 * Runs tasks on a fixed number of worker threads made by a Scheduler. Two Vectors guarded by one
 * lock hold the work: ready tasks in descending priority, and timed tasks in ascending next run
 * time. Each worker waits until work is ready or the earliest timed task is due, moves due timed
 * tasks into the ready queue and takes the head. It runs that task outside the lock. Task states
 * go 0 idle, 1 timed, 2 ready, 3 running and 4 dispatched during a run; a task in state 4 is
 * queued again once its run ends.
 */
package app.tasks2;

import app.core.AppContext;
import app.core.Clock;
import logging.Logger;
import timing.Scheduler;

import java.util.Hashtable;
import java.util.Vector;

public class TaskRunner implements Runnable {
    protected Vector readyTasks = new Vector();
    protected Vector timedTasks = new Vector();
    protected Object lock = new Object();
    private int defaultPriority;
    private final Hashtable unusedTable1;
    private int maxPriority;
    private int minPriority;
    protected boolean running;
    protected Scheduler threadFactory;
    protected String threadName;
    protected Thread[] threads;
    protected final Clock clock;
    private final Hashtable unusedTable2;

    public TaskRunner(Scheduler threadFactory) {
        this(threadFactory, "TaskRunner", 1);
    }

    /**
     * count sets the number of worker threads; none run until start is called.
     */
    public TaskRunner(Scheduler threadFactory, String name, int count) {
        this.defaultPriority = 127;
        this.maxPriority = 255;
        this.minPriority = 0;
        this.running = false;
        this.threadFactory = threadFactory;
        this.threadName = name;
        this.threads = new Thread[count];
        this.clock = AppContext.getInstance().getClock();
        this.unusedTable1 = null;
        this.unusedTable2 = null;
    }

    int getDefaultPriority() {
        return this.defaultPriority;
    }

    /**
     * A binary search finds the first entry with a later time, so equal times keep insertion
     * order. For example, with times [100, 200, 200, 300], a new 200 lands at index 3.
     */
    void addTimedTask(DelayedTask task) {
        synchronized (this.lock) {
            long runTime = task.getNextRunTime();
            int lower = 0;
            int upper = this.timedTasks.size();

            while (lower < upper) {
                int index = (lower + upper) / 2;
                DelayedTask existing = (DelayedTask) this.timedTasks
                        .elementAt(index);
                if (runTime < existing.getNextRunTime()) {
                    upper = index;
                } else {
                    lower = index + 1;
                }
            }

            this.timedTasks.insertElementAt(task, lower);
            task.setState(1);
            // Wakes the workers so they recompute their wait, since the new task may now be the
            // earliest.
            this.lock.notifyAll();
        }
    }

    /**
     * State 0 is enqueued; states 1 and 2 are already queued and are left alone. State 3 becomes
     * 4, so the worker running the task queues it again after execute returns.
     */
    void dispatch(Task task) {
        task.onDispatch();
        synchronized (this.lock) {
            switch (task.getState()) {
                case 0:
                    // Falls through to the break below.
                    task.enqueue();
                case 1:
                case 2:
                default:
                    break;
                case 3:
                    task.setState(4);
                    break;
            }

        }
    }

    void addReadyTask(PrioritizedTask task) {
        synchronized (this.lock) {
            int priority = task.getPriority();
            int lower = 0;
            int upper = this.readyTasks.size();

            // highest priority first; equal priorities keep insertion order
            while (lower < upper) {
                int index = (lower + upper) / 2;
                PrioritizedTask existing = (PrioritizedTask) this.readyTasks
                        .elementAt(index);
                // For example, with priorities [200, 127, 127, 50], a new 127 goes to index 3,
                // after the tasks of equal priority.
                if (priority <= existing.getPriority()) {
                    lower = index + 1;
                } else {
                    upper = index;
                }
            }

            this.readyTasks.insertElementAt(task, lower);
            task.onQueued();
            task.setState(2);
            this.lock.notifyAll();
        }
    }

    /**
     * Called with the lock held. It waits with no limit when both queues are empty, and until the
     * earliest timed task is due otherwise; it returns at once when work is ready. An interrupt or
     * an early wake just returns, and run loops back.
     */
    protected boolean waitForWork() {
        try {
            if (this.readyTasks.isEmpty()) {
                if (this.timedTasks.isEmpty()) {
                    this.lock.wait();
                } else {
                    DelayedTask earliest = (DelayedTask) this.timedTasks
                            .elementAt(0);
                    long delay = earliest.getNextRunTime() - this.clock.now();
                    if (delay > 0L) {
                        // wait releases the lock, so other threads can add or remove tasks; their
                        // notifyAll ends the wait early.
                        this.lock.wait(delay);
                    }
                }
            }
        } catch (InterruptedException ignored) {
        }
        return this.running;
    }

    /**
     * Queued tasks (1, 2) are removed, reset to 0 and reported as true. Running tasks (3, 4) are
     * only reset to 0 and reported as false, so run neither requeues them nor counts them as
     * resubmitted.
     */
    boolean removeTask(Task task) {
        synchronized (this.lock) {
            boolean result;
            switch (task.getState()) {
                case 0:
                default:
                    result = false;
                    break;
                case 1:
                    this.timedTasks.removeElement(task);
                    task.setState(0);
                    this.lock.notifyAll();
                    result = true;
                    break;
                case 2:
                    this.readyTasks.removeElement(task);
                    task.setState(0);
                    this.lock.notifyAll();
                    result = true;
                    break;
                case 3:
                case 4:
                    task.setState(0);
                    result = false;
            }

            return result;
        }
    }

    /**
     * Called with the lock held. It moves every due timed task, delay 0 or less, into the ready
     * queue, then takes the ready head and marks it running. It returns null when nothing is
     * ready, for example after an early wake.
     */
    protected PrioritizedTask nextTask() {
        while (!this.timedTasks.isEmpty()) {
            DelayedTask delayedTask = (DelayedTask) this.timedTasks
                    .elementAt(0);
            long delay = delayedTask.getNextRunTime() - this.clock.now();
            if (delay > 0L) {
                break;
            }

            this.timedTasks.removeElementAt(0);
            this.addReadyTask(delayedTask);
        }

        PrioritizedTask task;
        if (!this.readyTasks.isEmpty()) {
            task = (PrioritizedTask) this.readyTasks.elementAt(0);
            task.setState(3);
            this.readyTasks.removeElementAt(0);
        } else {
            task = null;
        }
        return task;
    }

    /**
     * Does nothing while already running. Threads are named from the runner name and an index,
     * such as TaskRunner-0.
     */
    public void start() {
        synchronized (this.lock) {
            if (!this.running) {
                this.running = true;

                for (int index = 0; index < this.threads.length; ++index) {
                    this.threads[index] = this.threadFactory.newThread(
                            this.threadName + "-" + index, this);
                    this.threads[index].start();
                }
            }
        }
    }

    /**
     * Each loop first settles the previous task under the lock. State 4 means it was dispatched
     * during its run, so it is reset and enqueued again; state 3 returns to idle; state 0 means it
     * was cancelled and is left alone.
     */
    public void run() {
        PrioritizedTask task = null;

        while (true) {
            synchronized (this.lock) {
                if (task != null) {
                    if (task.getState() == 4) {
                        task.setState(0);
                        task.enqueue();
                    } else if (task.getState() == 3) {
                        task.setState(0);
                    }
                }

                if (!this.waitForWork()) {
                    return;
                }

                task = this.nextTask();
            }

            // Runs outside the lock so that other workers and dispatchers can go on. A throwable
            // is logged and printed, and the worker keeps looping.
            if (task != null) {
                task.onBeforeRun();

                try {
                    task.execute();
                } catch (Throwable throwable) {
                    Logger.log("runtime exception thrown by task ["
                            + task + "]", throwable);
                    throwable.printStackTrace();
                }

                task.onAfterRun();
            }
        }
    }
}
