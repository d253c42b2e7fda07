/*
 * Once the registry reports it is ready, applies layer type 14 on the manager, builds a
 * PublicUpdatesLayer from the manager's context, services, host, renderer and loader sources plus
 * a named registry resource and a new LocalStore, and adds the layer to the manager.
 */
package app.browser.layer;

import app.registry.ReadyListener;
import app.registry.Registry;
import app.registry.ResourceRef;
import app.services.LocalStore;

final class PublicUpdatesLayerFactory implements ReadyListener {
    final LayerManager manager;

    PublicUpdatesLayerFactory(LayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReady() {
        ResourceRef resourceref = Registry.getInstance().getResource("LatitudePublicUpdates");
        manager.applyType(14);
        PublicUpdatesLayer publicupdateslayer = new PublicUpdatesLayer(manager.context,
                manager.services, manager.layerHost,
                resourceref, new LocalStore(), manager.rendererSource, manager.loaderSource);
        manager.addLayer(publicupdateslayer);
    }
}
