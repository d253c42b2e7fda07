/*
 * Abstract factory for the app's dialogs and its location wizard, reached through one static slot.
 * A concrete subclass must be installed with setInstance before any caller uses getInstance,
 * because the slot starts null and getInstance returns whatever was last stored. Each dialog
 * method pairs a model object with a Callback and returns a MenuDialog. Only the loading dialog
 * variant declares ItemException.
 */
package app.factory;

import app.model.LoadMode;

import app.locationhistory.MessageItem;
import app.map.MapView;
import app.model.ExternalServices;
import app.settings.LocationManager2;
import app.ui3.LocationWizard;
import app.ui3.MainController;
import app.ui4.Callback;
import app.ui4.LocationOverlay;

import app.dialog.DialogModel;
import app.input.ItemException;
import app.panel.MenuGroup;
import app.dialog.ListScreenModel;
import app.dialog.LoadingModel;
import app.dialog.MenuDialog;
import app.dialog.MessageModel;
import app.dialog.OptionsDialog;
import app.panel.PanelModel;

public abstract class ComponentFactory {

    /**
     * Holds the factory last passed to setInstance. It is null until then, and a later call
     * replaces it.
     */
    private static ComponentFactory instance;

    public abstract MenuDialog createDialog(DialogModel model, MessageItem message, Callback callback);

    public abstract MenuDialog createMenuGroupDialog(MenuGroup group, int size, int[] indices, Callback callback);

    public abstract MenuDialog createOptionsDialog(OptionsDialog dialog, Callback callback);

    public abstract MenuDialog createDialog(DialogModel model, Callback callback);

    public abstract MenuDialog createPanelDialog(PanelModel panel);

    public abstract MenuDialog createPanelDialog(PanelModel panel, Callback callback);

    public abstract MenuDialog createMessageDialog(MessageModel messageModel, Callback callback);

    public abstract MenuDialog createListScreenDialog(ListScreenModel listScreenModel, Callback callback);

    /**
     * The LoadMode picks how loading proceeds, and implementations may signal failure with
     * ItemException instead of returning a dialog.
     */
    public abstract MenuDialog createLoadingDialog(LoadingModel loadingModel, Callback callback, LoadMode mode) throws ItemException;

    public abstract LocationWizard createLocationWizard(MainController controller, callbacks.MapCallbacks callback, MapView mapView, LocationManager2 manager, ExternalServices sink, app.model.MainController appModel, LocationOverlay overlay);

    public static ComponentFactory getInstance() {
        return instance;
    }

    /**
     * There is no null check, so passing null empties the slot again.
     */
    public static void setInstance(ComponentFactory factory) {
        instance = factory;
    }
}
