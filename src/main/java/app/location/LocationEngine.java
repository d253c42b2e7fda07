package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;
import app.eventlog.EventLogParser;
import app.eventlog.EventLogPlayer;
import app.eventlog.EventSource;

import navigation2.Trip;

import java.io.File;

/**
 * The main location pipeline. Platform GPS and network fixes pass through a dispatcher thread
 * to the GPS fixup, base location, bearing noise and HMM stages, and the results are delivered
 * to registered clients. A replay source can stand in for the system location manager.
 */
public class LocationEngine {
    private Context context;
    LocationSource locationSource;
    private BaseLocationProvider baseLocation;
    private BearingNoiseFilter bearingFilter;
    GpsFixupListener gpsFixup;
    HmmLocationProvider hmmFilter;
    private LocationDispatcher dispatcher;
    private volatile EventLogPlayer player = null;
    private final GpsStatusForwarder providerListener = new GpsStatusForwarder(this);

    public LocationEngine(Context context) {
        this.context = context;
        locationSource = new SystemLocationSource(this,
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        createPipeline();
    }

    public final static float getDriftThreshold() {
        // Two thirds of max accuracy. With 30 m, the threshold is 20 m.
        return getMaxAccuracy() * 0.6667f;
    }

    public final static float getMaxAccuracy() {
        return ParameterManager.getInstance().getMaxAccuracy();
    }

    /**
     * Creates the pipeline of location fix components and connects them through the dispatcher.
     */
    private void createPipeline() {
        // The dispatcher must exist first because every stage is given it as its output client.
        dispatcher = new LocationDispatcher();
        gpsFixup = new GpsFixupListener(dispatcher);
        baseLocation = new BaseLocationProvider(this, dispatcher);
        hmmFilter = new HmmLocationProvider(dispatcher);
        bearingFilter = new BearingNoiseFilter(dispatcher);

        // Forward incoming GPS locations to the GPS fixup component.
        dispatcher.addListener(LocationManager.GPS_PROVIDER, this.gpsFixup);

        // Forward fixed up GPS locations and network fixes to the base location provider.
        dispatcher.addListener("driveabout_gps_fixup", this.baseLocation);
        // Registrations are queued messages and are applied in this order on the dispatcher
        // thread.
        dispatcher.addListener(LocationManager.NETWORK_PROVIDER, this.baseLocation);

        // Forward base locations to the bearing noise filter.
        dispatcher.addListener("driveabout_base_location", bearingFilter);

        // Forward bearing filtered locations to the HMM location provider.
        dispatcher.addListener("driveabout_bearing_noise_reduction", hmmFilter);
    }

    private void seedLastLocations() {
        long now = System.currentTimeMillis();
        int timeout = ParameterManager.getInstance().getGpsTimeout();
        Location location = locationSource.getLastLocation(LocationManager.GPS_PROVIDER);
        // A cached GPS fix is replayed only if younger than the GPS timeout. Otherwise GPS starts
        // as unavailable.
        if (location != null && now - location.getTime() < (long) timeout) {
            dispatcher.onLocationChanged(location);
        } else {
            dispatcher.dispatchGpsStatus(LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        }

        location = locationSource.getLastLocation(LocationManager.NETWORK_PROVIDER);
        // Cached network fixes are accepted for up to 60 s.
        if (location != null && now - location.getTime() < 60000L) {
            dispatcher.onLocationChanged(location);
        } else {
            // Unlike GPS, a network status change passes onStatusChanged's filter and reaches
            // listeners.
            dispatcher.onStatusChanged(LocationManager.NETWORK_PROVIDER,
                    LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        }
    }

    /**
     * Adds the specified listener to the internal dispatcher. The client receives the output of
     * the HMM stage.
     */
    public void addListener(LocationListener listener) {
        dispatcher.addListener("driveabout_hmm", listener);
    }

    /**
     * Posts the trip update to the HMM stage on the dispatcher thread, ahead of queued messages.
     */
    public void postToEngine(Trip update) {
        // Queued at the front so the new road model applies before fixes already waiting.
        dispatcher.postFront(new EngineUpdateTask(this, update));
    }

    /**
     * Switches location input to the given event source.
     */
    public boolean startReplay(EventSource source) {
        // Has effect only when no replay is running, and always returns true. pause() must run
        // before locationSource is replaced so updates are removed from the system source.
        if (player == null) {
            pause();
            player = new EventLogPlayer();
            locationSource = player.runSafely();
            player.setSource(source);
            resume();
        }
        return true;
    }

    public boolean isFixAccepted() {
        return baseLocation.isFixAccepted();
    }

    /**
     * Initiates location updates if they are currently paused.
     */
    public void resume() {
        baseLocation.refreshGpsEnabled();
        if (player != null) {
            player.resume();
        }

        // Seeding before requestUpdates queues cached fixes ahead of any live ones.
        seedLastLocations();
        TimingConfig settings = ParameterManager.getInstance();
        locationSource.requestUpdates(LocationManager.GPS_PROVIDER, settings.getUpdateInterval(), 0.0f,
                dispatcher);
        locationSource.requestUpdates(LocationManager.NETWORK_PROVIDER,
                settings.getUpdateInterval(), 0.0f, dispatcher);
        locationSource.addGpsListener(providerListener);
    }

    /**
     * Pauses location updates and cancels any pending provider reset.
     */
    public void pause() {
        // During replay only the player is paused. Source registrations stay in place.
        dispatcher.cancelRetry();

        if (player != null) {
            player.pause();
            return;
        }

        locationSource.removeUpdates(dispatcher);
        locationSource.removeGpsListener(providerListener);
    }

    /**
     * Removes location updates, stops any simulation and shuts down the dispatcher thread.
     */
    public void stop() {
        locationSource.removeUpdates(dispatcher);
        locationSource.removeGpsListener(providerListener);

        if (player != null) {
            player.stop();
            player = null;
        }

        // Must come last. It waits for the dispatcher thread to drain its queue and exit.
        dispatcher.quit();
    }

    /**
     * Starts replay from the sample track if it can be written.
     */
    public boolean startSampleReplay() {
        if (!EventLogPlayer.writeSampleTrack()) {
            return false;
        } else {
            EventSource simulator = new EventLogParser(context, new File(
                    EventLogPlayer.SAMPLE_TRACK_PATH));
            return startReplay(simulator);
        }
    }

    /**
     * Stops replay and returns to the system location manager.
     */
    public void stopReplay() {
        // Does nothing unless replay is running.
        if (player != null) {
            pause();
            player.stop();
            player = null;
            locationSource = new SystemLocationSource(this,
                    (LocationManager) context.getSystemService(
                            Context.LOCATION_SERVICE));
            resume();
        }
    }
}
