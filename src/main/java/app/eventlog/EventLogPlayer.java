/*
 * Replays a collection of LogEvents on its own thread, spacing them by the gaps between their
 * recorded times divided by a speed factor. Each due event is offered in turn to a LocationRouter,
 * to network suspension on the data request dispatcher, and to registered UI visitors. start() is
 * called in the constructor, but execute waits until setEvents or setSource supplies events.
 * pause, resumePlayback and stopPlayback steer the loop through flags checked under the object's
 * monitor, and a generation counter lets a reset during dispatch win. It can also write a small
 * sample track file.
 */
package app.eventlog;

import app.dataservice.DataRequestDispatcher;
import app.dataservice.LoggingThread;
import app.location.LocationRouter;
import app.maps.util.MapsUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EventLogPlayer extends LoggingThread {

	private static final String TRACK_DIR = MapsUtils.mapsDataDir + "/track";
	public static final String SAMPLE_TRACK_PATH = TRACK_DIR + "/sample.track";
	private final List visitors = new ArrayList(); 
	/**
	 * Wall-clock time the current event is due: -1 means nothing is scheduled, so execute waits
	 * without timeout; 0 after the end means due at once.
	 */
	private long nextFireTime = -1;
	private Iterator iterator;
	/**
	 * Event to dispatch next; null once the iterator is exhausted.
	 */
	private LogEvent current;
	private Collection events;
	// bookkeeping for firing times
	private long lastEventTime = -1;
	// counts resets so the player thread can tell whether its dispatched event is still current
	private int generation;

	/**
	 * Recorded gaps are divided by this, so 2.0 halves every wait.
	 */
	private volatile float speed = 1.0f;
	/**
	 * When true, reaching the end resets and plays from the start; otherwise the loop in execute
	 * ends.
	 */
	private volatile boolean repeat = true;
	private volatile boolean paused = false;
	private boolean stopped = false;
	private final LocationRouter mocker;

	public EventLogPlayer() {
		super("EventLogPlayerThread");
		mocker = new LocationRouter();
		start();
	}

	/**
	 * Stops at the first handler that reports it took the event, so each event goes to at most one
	 * of them.
	 */
	private boolean dispatchSpecial(LogEvent event) {
		return mocker.dispatchEvent(event)
				|| mocker.dispatchGpsStatus(event)
				|| mockNetwork(event)
				|| forwardToVisitors(event);
	}

	private boolean mockNetwork(LogEvent event) {
		boolean enable;
		// A disabled-networks event suspends the dispatcher, an enabled-networks event lifts the
		// suspension, and other events are declined.
		if (event instanceof NetworksDisabledEvent) {
			MapsUtils.logMessage("EventLogPlayer", "MOCKING NETWORK LOST");
			enable = true;
		} else if (event instanceof NetworksEnabledEvent) {
			MapsUtils.logMessage("EventLogPlayer", "MOCKING NETWORK REGAINED");
			enable = false;
		} else {
			return false;
		}
		((DataRequestDispatcher) DataRequestDispatcher.getInstance()).setSuspended(enable);
		return true;
	}

	/**
	 * Converts to the visitor paradigm.
	 */
	private boolean forwardToVisitors(LogEvent event) {
		boolean result;
		// Any UiEvent counts as handled, even with no visitors registered; accept picks the visit
		// method matching the event's class.
		if (event instanceof UiEvent) {
			UiEvent ui = (UiEvent) event;
			for (Iterator i = visitors.iterator(); i.hasNext();) {
				UiEventVisitor visitor = (UiEventVisitor) i.next();
				ui.accept(visitor);
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public static boolean writeSampleTrack() {
		File file = new File(SAMPLE_TRACK_PATH);
		// An existing file is left untouched and reported as success.
		if (file.exists()) {
			return true;
		}
		FileWriter writer = null;
		boolean written = false;
		try {
			// Creates the track directory if needed; if writing still fails, the IOException is
			// logged and false is returned.
			file.getParentFile().mkdirs();
			writer = new FileWriter(file.getPath());
			writer
					.write("<event-log>\n"
							+ "<event time='00000'><location provider='gps'>00000 -122.3335736 47.6263761 12.0 55.8 0 true</location></event>\n"
							+ "<event time='04000'><location provider='gps'>04000 -122.3335736 47.6263761 12.0 55.8 0 true</location></event>\n"
							+ "<event time='06000'><location provider='gps'>06000 -122.3333430 47.6266336 16.0 44.2 10.5 true</location></event>\n"
							+ "<event time='08000'><location provider='gps'>08000 -122.3332089 47.6267355 16.0 39.3 8.25 true</location></event>\n"
							+ "<event time='10000'><location provider='gps'>10000 -122.3330050 47.6267141 12.0 67.5 6.0 true</location></event>\n"
							+ "<event time='12000'><location provider='gps'>12000 -122.3328700 47.6267999 12.0 112.1 5.5 true</location></event>\n"
							+ "<event time='14000'><location provider='gps'>14000 -122.3326617 47.6267623 8.0 125.5 7.5 true</location></event>\n"
							+ "<event time='16000'><location provider='gps'>16000 -122.3323660 47.6267400 8.0 113.2 9.25 true</location></event>\n"
							+ "<event time='18000'><location provider='gps'>18000 -122.3320180 47.6267677 6.0 99.8 10.0 true</location></event>\n"
							+ "<event time='20000'><location provider='gps'>20000 -122.3317229 47.6267731 6.0 92.8 10.75 true</location></event>\n"
							+ "<event time='22000'><location provider='gps'>22000 -122.3314225 47.6267784 6.0 90.0 10.75 true</location></event>\n"
							+ "<event time='24000'><location provider='gps'>24000 -122.3311758 47.6267999 6.0 88.2 9.25 true</location></event>\n"
							+ "<event time='26000'><location provider='gps'>26000 -122.3310095 47.6267892 8.0 94.2 6.75 true</location></event>\n"
							+ "<event time='28000'><location provider='gps'>28000 -122.3308861 47.6268106 8.0 90.0 4.75 true</location></event>\n"
							+ "<event time='30000'><location provider='gps'>30000 -122.3307842 47.6268267 8.0 88.2 3.25 true</location></event>\n"
							+ "<event time='32000'><location provider='gps'>32000 -122.3306661 47.6268482 6.0 86.8 4.0 true</location></event>\n"
							+ "<event time='34000'><location provider='gps'>34000 -122.3302209 47.6267999 8.0 97.0 4.75 true</location></event>\n"
							+ "<event time='36000'><location provider='gps'>36000 -122.3300009 47.6267623 6.0 96.6 6.75 true</location></event>\n"
							+ "<event time='38000'><location provider='gps'>38000 -122.3297864 47.6267570 8.0 93.8 7.5 true</location></event>\n"
							+ "<event time='40000'><location provider='gps'>40000 -122.3296415 47.6267400 8.0 96.6 5.0 true</location></event>\n"
							+ "<event time='42000'><location provider='gps'>42000 -122.3294591 47.6267838 6.0 130.4 4.0 true</location></event>\n"
							+ "<event time='44000'><location provider='gps'>44000 -122.3294538 47.6266711 6.0 162.4 3.75 true</location></event>\n"
							+ "<event time='46000'><location provider='gps'>46000 -122.3294320 47.6265585 6.0 169.8 5.0 true</location></event>\n"
							+ "<event time='48000'><location provider='gps'>48000 -122.3294162 47.6264566 6.0 171.5 5.25 true</location></event>\n"
							+ "<event time='50000'><location provider='gps'>50000 -122.3294320 47.6263010 6.0 180.3 8.0 true</location></event>"
							+ "</event-log>\n");
			written = true;
		} catch (IOException e) {
			MapsUtils.logMessage("EventLogPlayer", "Exception opening or writing " + file.getPath());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					MapsUtils.logMessage("EventLogPlayer", "Exception closing " + file.getPath());
					// A failed close reports failure even though the write call finished.
					written = false;
				}
			}
		}
		return written;
	}

	private synchronized void reset() {
		// The new generation tells a dispatch in progress in execute not to advance past the event
		// scheduled here.
		generation++;
		iterator = events.iterator();
		lastEventTime = -1;
		nextFireTime = -1;
		current = null;
		// Schedules the first event with no wait; notifyAll wakes execute, which may be blocked
		// with nextFireTime at -1.
		advance();
		notifyAll();
	}

	private synchronized LogEvent advance() {
		// With events at 4000 and 6000 and speed 2, the second is due (2000 / 2 + 0.5) truncated =
		// 1000 ms after this call; a negative gap is clamped to 0, so it fires at once.
		LogEvent event = iterator.hasNext() ? (LogEvent) iterator.next() : null;
		if (event != null) {
			this.current = event;
			long wait;
			if (lastEventTime > -1) {
				wait = current.getTime() - lastEventTime;
				if (wait < 0) {
					wait = 0;
				}
				wait = (long) (wait / speed + .5f);
			} else {
				wait = 0;
			}
			this.nextFireTime = wait + System.currentTimeMillis();
			lastEventTime = current.getTime();
		} else {
			// Setting 0 keeps execute from blocking, so it sees the null right away.
			current = null;
			nextFireTime = 0;
		}
		return current;
	}

	/**
	 * Returns the router that the player hands replayed events to first.
	 */
	public LocationRouter runSafely() {
		return mocker;
	}

	public void setSource(EventSource source) {
		// Takes the source's collection as is and restarts from its first event.
		setEvents(source.getEvents());
	}

	/**
	 * Synchronized so execute sees the swap and the reset together.
	 */
	public synchronized void setEvents(Collection events) {
		this.events = events;
		reset();
	}

	public void pause() {
		// Takes effect the next time execute checks its wait condition; an event already being
		// dispatched still completes.
		paused = true;
	}

	@Override
	public void execute() {
		try {
			while (!stopped) {
				LogEvent event;
				int gen;
				synchronized (this) {
					// Waits while paused, while nothing is scheduled, or until the due time; the
					// condition is rechecked because wait can return early or be woken by
					// notifyAll.
					while (!stopped && (paused || nextFireTime < 0 || System.currentTimeMillis() < nextFireTime)) {
						if ((paused || nextFireTime < 0)) {
							wait();
						} else {
							long timeout = nextFireTime - System.currentTimeMillis();
							if (timeout > 0) {
								wait(timeout);
							}
						}
					}
					// The event and its generation are captured together under the lock, and
					// dispatch then runs unlocked so the control methods are not held up by slow
					// handlers.
					event = this.current;
					gen = generation;
				}
				if (event != null) {
					dispatchSpecial(event);
				}
				LogEvent next;
				synchronized (this) {
					// A reset during dispatch has already scheduled its first event, so keep it.
					next = gen == generation ? advance() : current;
				}
				// A null here means the log ended; with an empty collection and repeat on, each
				// pass takes this reset path again without waiting.
				if (next == null) {
					MapsUtils.logMessage("EventLogPlayer", "EVENT LOG REPLAY COMPLETED");
					if (repeat) {
						reset();
					} else {
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			// let the thread die.
		}
		// Set whether the loop ended by stop, by completion without repeat, or by interruption.
		stopped = true;
	}

	public synchronized void resumePlayback() {
		paused = false;
		// Wakes execute out of an untimed wait so it resumes with the scheduled event, at once if
		// its due time has passed.
		notifyAll();
	}

	public synchronized void stopPlayback() {
		// notifyAll wakes execute from any wait so it sees the flag and exits.
		stopped = true;
		notifyAll();
	}
}
