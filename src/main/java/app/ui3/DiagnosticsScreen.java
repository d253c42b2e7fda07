package app.ui3;

import logging.Logger;
import app.core.AppContext;
import app.core.DeviceInfo;
import app.dialog.DialogModel;
import app.dialog.HeaderModel;
import experiment.ExperimentRegistry;
import app.geo.GeoPoint;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.labs.LabManager;
import app.location2.CellId;
import app.map.MapView;
import app.map.Tile;
import app.model.BuildInfo;
import app.model.CacheStats;
import app.model.NavSettings;
import app.model.StringTable;
import app.net.EventBus;
import callbacks.MapCallbacks;
import html.TextUtil;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.ComponentBuilder;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.util.NumFormat;
import app.factory.ComponentFactory;

import java.util.Vector;

public class DiagnosticsScreen extends BaseNavState {
    protected final String userId;
    protected final String clientName;
    /**
     * True until the first clearScreen; start4 logs "i" while it holds and "a" afterwards.
     */
    private boolean firstLaunch = true;
    /**
     * Map view queried for tile store sizes, coordinates, center and view mode when the rows are
     * built.
     */
    private final MapView stats;

    public DiagnosticsScreen(MainController mainController, String userId, String clientName, MapView mapView, MapCallbacks callbacks) {
        super(mainController, callbacks);
        this.stats = mapView;
        this.userId = userId;
        this.clientName = clientName;
    }

    /**
     * Each diagnostic line is one plain-text row with no action id set.
     */
    private ComponentSpec diagnosticRow(String text) {
        return (new ComponentBuilder()).setItems(NamedKey.create(text, TypeTag.PLAIN)).build();
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        // No state field is kept: 1 is returned at once for repeat count 8, otherwise 3 after the
        // dialog has handled the key.
        if (key.getRepeatCount() == 8) {
            return 1;
        } else {
            this.currentScreen.handleKeyEvent(key);
            return 3;
        }
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        // Dialog result -3 is handled as the key built by KeyPress.of(8), and its result is
        // returned; -2 gives 3; any other value gives 4.
        switch(this.currentScreen.handlePointerEvent(sample)) {
            case -3:
                return this.handleKeyEvent(KeyPress.of(8));
            case -2:
                return 3;
            default:
                return 4;
        }
    }

    @Override
    protected void start4() {
        Logger.log((short)8, this.firstLaunch ? "i" : "a");
        // When a dialog already exists it is reused as is, without rebuilding its rows.
        if (this.currentScreen == null) {
            this.currentScreen = ComponentFactory.getInstance().createDialog(this.buildModel(), this);
        }

        this.currentScreen.setSelectedIndex(-1);
    }

    @Override
    protected void clearScreen() {
        super.clearScreen();
        this.firstLaunch = false;
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        return null;
    }

    protected DialogModel buildModel() {
        Vector rows = new Vector();
        EventBus eventBus = EventBus.getInstance();
        // First row fills string 890 with the client name, the fixed "3413" and the device
        // version.
        String versionLine = TextUtil.format(StringTable.getString(890), new String[]{this.clientName, "3413", DeviceInfo.getVersion()});
        rows.addElement(this.diagnosticRow(versionLine));
        String userLine = TextUtil.format(StringTable.getString(596), this.userId);
        rows.addElement(this.diagnosticRow(userLine));
        String deviceLine = TextUtil.format(StringTable.getString(504), DeviceInfo.getDeviceName());
        rows.addElement(this.diagnosticRow(deviceLine));
        if (DeviceInfo.isChina()) {
            rows.addElement(this.diagnosticRow("China"));
        }

        CacheStats cacheStats = CacheStats.getInstance();
        // The two cache lines add the CacheStats totals to the event bus byte counters before
        // converting to kilobytes.
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(815), String.valueOf(NumFormat.toKilobytes(cacheStats.getStoredBytes() + eventBus.getBytesRead())))));
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(814), String.valueOf(NumFormat.toKilobytes(cacheStats.getStoredCount() + eventBus.getBytesWritten())))));
        int freeMemory = NumFormat.toKilobytes(NumFormat.getFreeMemory());
        int totalMemory = NumFormat.toKilobytes(NumFormat.getTotalMemory());
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(213), String.valueOf(freeMemory), String.valueOf(totalMemory))));
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(613), String.valueOf(NumFormat.toKilobytes(this.stats.getTileStore().getTileBytes())))));
        int hits = cacheStats.getTotalHits();
        int misses = cacheStats.getTotalMisses();
        // Hit rate as a whole percentage, truncated by integer division: 30 hits and 10 misses
        // give 3000 / 40 = 75. Zero hits short-circuits to 0, which also avoids dividing by zero
        // when both counts are zero.
        int hitRate = hits == 0 ? 0 : hits * 100 / (misses + hits);
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(210), String.valueOf(NumFormat.toKilobytes(this.stats.getTileStore().getMemoryBytes())))));
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(211), String.valueOf(hitRate))));
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(525), this.stats.getCoordinateAbove() + " " + this.stats.getCoordinateBelow())));
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(527), GeoPoint.format(this.stats.getCenter().getLatitude(), this.stats.getCenter().getLongitude()))));
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(529), String.valueOf(this.stats.getViewState().getMode()))));
        CellId cell = CellId.getCurrent();
        // The cell line reads "myl: mcc:mnc:lac:cid" only for a non-null, known cell; otherwise it
        // is "myl: N/A".
        if (cell != null && cell.isKnown()) {
            rows.addElement(this.diagnosticRow("myl: " + cell.getMcc() + ":" + cell.getMnc() + ":" + cell.getLac() + ":" + cell.getCid()));
        } else {
            rows.addElement(this.diagnosticRow("myl: N/A"));
        }

        boolean debug = NavSettings.isDebugBuild();
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(698), eventBus.getServerName())));
        // Experiment and lab lines appear only when their registries exist; the experiment line
        // also needs the showExperiments setting.
        if (NavSettings.getInstance().showExperiments() && ExperimentRegistry.getInstance() != null) {
            rows.addElement(this.diagnosticRow("Experiments: " + ExperimentRegistry.getInstance().describe()));
        }

        if (LabManager.getInstance() != null) {
            rows.addElement(this.diagnosticRow("Labs: " + LabManager.getInstance().describeActive()));
        }

        // Density is shown as 240 on high-resolution screens and 160 otherwise, next to the screen
        // size and the tile size.
        rows.addElement(this.diagnosticRow(TextUtil.format(StringTable.getString(163), String.valueOf(DeviceInfo.getInstance().getScreenSize()), AppContext.isHighRes() ? "240" : "160", String.valueOf(Tile.getTileSize()))));
        if (NavSettings.getInstance().showNetworkStatus()) {
            String networkLine = "Network: OK";
            // The network line says OK unless the event bus holds a last error; then it shows that
            // error's message and class.
            if (EventBus.getInstance().getLastError() != null) {
                Throwable error = EventBus.getInstance().getLastError();
                networkLine = "Network: Error - " + error.getMessage() + " " + String.valueOf(error.getClass());
            }

            rows.addElement(this.diagnosticRow(networkLine));
        }

        // Free and total memory in kilobytes are also logged each time the model is built.
        Logger.log((short)22, "fm", "" + freeMemory);
        Logger.log((short)22, "tm", "" + totalMemory);
        HeaderModel footer = new HeaderModel((new ComponentBuilder()).setItems(NamedKey.create(BuildInfo.COPYRIGHT_FULL, TypeTag.PLAIN)).build(), null);
        return new DialogModel(StringTable.getString(715), footer, rows, null);
    }
}
