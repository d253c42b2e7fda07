/*
 * Shows a loading dialog for one request and hands the outcome to a ResultCallback. start() stores
 * the callback and the request code before starting the screen, and start4() builds the dialog
 * from dataSource. The key and pointer handlers return resultCode, which onResult and onDone set:
 * 1 on success, 2 on cancel or failure, 3 on command 12.
 */
package app.ui3;

import app.dialog.LoadingModel;
import app.model.LoadMode;
import app.factory.ComponentFactory;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.StringTable;
import app.ui4.SettingsKeys;

public class LoadingScreen extends BaseNavState {
    /**
     * Stays 0 until a command or onDone sets it.
     */
    private int resultCode;
    private LoadMode dataSource;
    private ResultCallback callback;
    private int requestCode;

    public LoadingScreen(MainController controller, LoadMode dataSource) {
        super(controller);
        this.dataSource = dataSource;
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        if (this.currentScreen != null) {
            this.currentScreen.handleKeyEvent(key);
        }

        return this.resultCode;
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        if (this.currentScreen != null) {
            this.currentScreen.handlePointerEvent(sample);
        }

        return this.resultCode;
    }

    @Override
    protected void start4() {
        LoadingModel model = new LoadingModel(4, StringTable.getString(370), this.requestCode);

        try {
            // If the factory throws ItemException, currentScreen is cleared and the load is
            // reported as cancelled.
            this.currentScreen = ComponentFactory.getInstance().createLoadingDialog(model, this, this.dataSource);
        } catch (ItemException e) {
            this.currentScreen = null;
            // Treats a failed dialog build like a cancel: resultCode becomes 2 and the screen
            // finishes.
            this.onDone();
            return;
        }

        this.currentScreen.setSelectedIndex(-1);
    }

    public void start(int requestCode, ResultCallback callback) {
        // Both fields are set before begin() because start4() reads requestCode.
        this.callback = callback;
        this.requestCode = requestCode;
        this.begin();
    }

    @Override
    public boolean onResult(int commandCode, int index, Object data) {
        switch(commandCode) {
            case 10:
                this.resultCode = 1;
                // The data must be a HelpContent. The callback runs before finish() so it receives the
                // result while the screen still exists.
                this.callback.onResult((HelpContent) data);
                this.finish();
                break;
            case 11:
                this.onDone();
                break;
            case 12:
                this.resultCode = 3;
                break;
            case 13:
                this.onDone();
        }

        return true;
    }

    @Override
    protected void clearScreen() {
        super.clearScreen();
        // Runs the callback's onDone on every clear, after success as well as cancel, so callback
        // must be set before the screen is cleared.
        this.callback.onDone();
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
    }

    @Override
    public void onDone() {
        this.resultCode = 2;
        this.finish();
    }
}
