package app.model;

import callbacks.MapCallbacks;
import java.util.Enumeration;
import java.util.Hashtable;
import app.net.EventBus;

/**
 * Holds the registered state listeners, one per class, and moves them
 * through pause, resume and restart.
 */
public abstract class StateManager {
    /**
     * Cleared by signOut, which then marks the manager suspended, and by resumeFromSuspend.
     */
    protected static volatile boolean pendingExit;

    private static boolean suspended;
    private static StateManager instance;
    /**
     * Static, so all managers share one registry, keyed by listener class with one listener per
     * class.
     */
    private static Hashtable registry = new Hashtable();
    /**
     * Wherever both are held, this lock is taken before registry; keep that order.
     */
    private static final Object lock = new Object();

    protected StateListener currentState;
    private LifecycleListener fallback;

    protected abstract void openSession(String tag,
            String prefix, String from, String type, StateListener listener);

    protected abstract boolean checkReady();

    protected abstract String getPlatformId();

    protected abstract void invalidateToken();

    public abstract void shutdown();

    public static void setInstance(
            StateManager source) {
        instance = source;
    }

    public static StateManager getInstance() {
        return instance;
    }

    /**
     * @return true if any registered listener reports isIdle(), otherwise
     *         the pending-exit flag
     */
    public static boolean hasActiveState() {
        synchronized (registry) {
            Enumeration i = registry.elements();

            while (i.hasMoreElements()) {
                if (((StateListener) i.nextElement())
                        .isIdle()) {
                    return true;
                }
            }
        }

        return pendingExit;
    }

    protected void onStart() {
        reportNamed();
    }

    /**
     * State 0 does nothing. Any other state posts the work to the callbacks or, when there are
     * none, runs signOut on the calling thread.
     */
    public void dispatchAction(int state, MapCallbacks data) {
        switch (state) {
            case 0:
                break;

            default:
                if (data != null) {
                    data.post(new LaterTask(this));
                } else {
                    signOut();
                }

                break;
        }
    }

    public void setFallback(LifecycleListener fallback) {
        synchronized (registry) {
            this.fallback = fallback;
        }
    }

    /**
     * Resumes the listener registered under the class of the given one,
     * then the fallback.
     */
    public void notifyResumed(StateListener listener) {
        // A listener of this class must be registered, otherwise the lookup yields null and the
        // call throws.
        synchronized (registry) {
            ((StateListener) registry.get(listener.getClass())).onResume();

            if (fallback != null) {
                fallback.onResume();
            }
        }
    }

    public final void startSession(String tag, String prefix,
            String from, String type, StateListener lastState) {
        // Cleared before the session opens so that a later resumeFromSuspend takes the normal
        // path.
        suspended = false;
        openSession(tag, prefix, from, type, lastState);
    }

    /**
     * Registers the listener under its class, replacing any earlier one.
     */
    public void registerState(StateListener activity) {
        registry.put(activity.getClass(), activity);
    }

    public final boolean isAvailable() {
        return checkReady();
    }

    public final String getPlatformName() {
        return getPlatformId();
    }

    protected final void dropToken() {
        invalidateToken();
    }

    public void reportNamed() {
        EventBus.getInstance().setPlatformName(getPlatformName());
    }

    /**
     * If an exit is pending, clears it and marks the manager suspended.
     * Otherwise drops the token and resumes every registered listener and the
     * fallback.
     */
    public void signOut() {
        synchronized (lock) {
            if (pendingExit) {
                suspended = true;
                pendingExit = false;
                return;
            }
        }

        dropToken();

        synchronized (registry) {
            Enumeration e = registry.elements();

            while (e.hasMoreElements()) {
                ((StateListener) e.nextElement())
                        .onResume();
            }

            if (fallback != null) {
                fallback.onResume();
            }
        }
    }

    public void pauseAll() {
        // Calls onPause on every registered listener, leaving out the fallback.
        synchronized (registry) {
            Enumeration x = registry.elements();

            while (x.hasMoreElements()) {
                ((StateListener) x.nextElement())
                        .onPause();
            }
        }
    }

    public void destroyAll() {
        // Calls onDestroy on every registered listener, leaving out the fallback.
        synchronized (registry) {
            Enumeration i = registry.elements();

            while (i.hasMoreElements()) {
                ((StateListener) i.nextElement())
                        .onDestroy();
            }
        }
    }

    /**
     * After a suspension, stops all listeners; otherwise starts the current
     * state and the fallback when ready, or stops all listeners when not.
     */
    public void resumeFromSuspend() {
        synchronized (lock) {
            if (suspended) {
                suspended = false;
                dropToken();

                synchronized (registry) {
                    Enumeration states = registry
                            .elements();

                    while (states.hasMoreElements()) {
                        ((StateListener) states
                                .nextElement())
                                .onStop();
                    }

                    if (fallback != null) {
                        fallback.onStop();
                    }
                }
            } else {
                synchronized (registry) {
                    if (isAvailable()) {
                        reportNamed();

                        // The saved state starts only if a listener of its class is still
                        // registered. It is then cleared so it starts only once.
                        if (currentState != null
                                && registry
                                        .get(currentState
                                                .getClass()) != null) {
                            currentState
                                    .onStart();
                            currentState = null;
                        }

                        if (fallback != null) {
                            fallback.onStart();
                        }
                    } else {
                        Enumeration y = registry
                                .elements();

                        while (y.hasMoreElements()) {
                            ((StateListener) y.nextElement())
                                    .onStop();
                        }

                        if (fallback != null) {
                            fallback
                                    .onStop();
                        }
                    }
                }
            }

            // Every path ends with no exit pending.
            pendingExit = false;
        }
    }
}
