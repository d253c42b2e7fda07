package app.factory;

import core.LoadMode;

import app.locationhistory.MessageItem;
import app.map.MapView;
import model.AppModel;
import app.model.ContentSink;
import app.settings.LocationManager2;
import app.ui3.LocationWizard;
import ui.MainController;
import view.DirectRoute;
import app.ui4.LocationOverlay;

import dialog.DialogModel;
import dialog.DrawSource;
import dialog.ListScreenModel;
import dialog.LoadingModel;
import dialog.MenuDialog;
import dialog.MessageModel;
import dialog.OptionsDialog;
import dialog.ProgramSource;
import dialog.QuerySource;
import dialog.ShaderSource;
import dialog.TargetSource;

/**
 * Abstract factory for dialogs and the location widget. One process-wide instance is held
 * statically.
 */
public abstract class ComponentFactory {

    private static ComponentFactory instance;

    public abstract MenuDialog createBuffer(DialogModel model, MessageItem message, DirectRoute callback);

    public abstract MenuDialog createDrawCall(DrawSource drawSource, int size, int[] indices, DirectRoute callback);

    public abstract MenuDialog createFrame(OptionsDialog dialog, DirectRoute callback);

    public abstract MenuDialog createMesh(DialogModel model, DirectRoute callback);

    public abstract MenuDialog createProgram(ProgramSource programSource, DirectRoute callback);

    public abstract MenuDialog createQuery(QuerySource querySource);

    public abstract MenuDialog createShader(ShaderSource shaderSource, DirectRoute callback);

    public abstract MenuDialog createState(MessageModel messageModel, DirectRoute callback);

    public abstract MenuDialog createTarget(TargetSource targetSource, DirectRoute callback);

    public abstract MenuDialog createTexture(ListScreenModel listScreenModel, DirectRoute callback);

    public abstract MenuDialog createCommand(LoadingModel loadingModel, DirectRoute callback, LoadMode mode);

    public abstract LocationWizard createWidget(MainController controller, callbacks.MapCallbacks callback, MapView mapView, LocationManager2 manager, ContentSink sink, AppModel appModel, LocationOverlay overlay);

    /**
     * Returns null until setInstance has been called.
     */
    public static ComponentFactory getInstance() {
        return instance;
    }

    /**
     * Replaces the instance for all later callers. There is no synchronization, so the instance
     * should be set before other threads call getInstance.
     */
    public static void setInstance(ComponentFactory factory) {
        instance = factory;
    }
}
