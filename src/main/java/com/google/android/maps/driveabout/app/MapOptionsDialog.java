/*
 * Dialog listing map layers: traffic, then satellite, then the MapLayer children of the server and
 * vendor nodes. List clicks return through CheckedItemAdapter to onItemClicked, and the confirm
 * button returns through ButtonClickListener to onConfirm. Both paths dismiss the dialog. The
 * satellite toggle is reported via onFollowChanged, traffic via onMuteChanged, and other layers
 * via onSelect.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

public class MapOptionsDialog extends Dialog {

  private final CheckedItemAdapter adapter;
  private final NavigationStateListener listener;

  public MapOptionsDialog(Context context, NamedTreeNode serverLayers,
      NamedTreeNode vendorLayers, boolean isSatellite,
      boolean isTraffic, NavigationStateListener listener) {
    super(context);
    // requestWindowFeature must run before setContentView, or Android throws.
    getWindow().setBackgroundDrawableResource(R.drawable.map_options_bg);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.map_options);

    MapLayer[] options = buildOptions(context, serverLayers, vendorLayers,
        isSatellite, isTraffic);
    ListView view = (ListView) findViewById(R.id.options);
    adapter = new CheckedItemAdapter(this, context, options);
    view.setAdapter(adapter);
    view.setOnItemClickListener(adapter);

    this.listener = listener;
    View confirmButton = findViewById(R.id.confirm_button);
    confirmButton.setOnClickListener(new ButtonClickListener(this));
    // The confirm button's enabled state is computed once here from whether any option is visible.
    boolean oneVisible = false;
    for (MapLayer option : options) {
      if (option.isVisible()) {
        oneVisible = true;
        break;
      }
    }
    confirmButton.setEnabled(oneVisible);
  }

  /* package */ final void onConfirm() {
    // Confirm reports both toggles as off and then calls onReset. With no listener it only
    // dismisses.
    if (listener != null) {
      listener.onFollowChanged(false);
      listener.onMuteChanged(false);
      listener.onReset();
    }
    dismiss();
  }

  /* package */ final void onItemClicked(MapLayer item) {
    if (listener != null) {
      // The state reported is the one after the flip; a visible satellite layer reports false.
      if (item instanceof SatelliteLayer) {
        item.setVisible(!item.isVisible());
        listener.onFollowChanged(item.isVisible());
      } else if (item instanceof TrafficViewLayer) {
        item.setVisible(!item.isVisible());
        listener.onMuteChanged(item.isVisible());
      } else {
        listener.onSelect(item);
      }
    }
    dismiss();
  }

  /**
   * Only direct children are added, without recursion, and children that are not MapLayer are
   * skipped.
   */
  private static void collectOptions(ArrayList list, NamedTreeNode node) {
    for (int i = 0; i < node.getChildCount(); i++) {
      NamedTreeNode child = node.getChild(i);
      if (child instanceof MapLayer) {
        list.add((MapLayer) child);
      }
    }
  }

  private static MapLayer[] buildOptions(Context context,
      NamedTreeNode serverLayers, NamedTreeNode vendorLayers,
      boolean isSatellite, boolean isTraffic) {
    ArrayList list = new ArrayList();
    TrafficViewLayer trafficView = new TrafficViewLayer(context);
    trafficView.setVisible(isTraffic);
    list.add(trafficView);
    SatelliteLayer satellite = new SatelliteLayer(context);
    satellite.setVisible(isSatellite);
    list.add(satellite);

    collectOptions(list, serverLayers);
    collectOptions(list, vendorLayers);

    MapLayer[] result = new MapLayer[list.size()];
    result = (MapLayer[]) list.toArray(result);
    return result;
  }
}
