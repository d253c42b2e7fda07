/*
 * Wizard step for choosing an address. buildList turns the current state and flag bits into a
 * dialog of action entries. showInputBox opens EnterAddressActivity through
 * ActivityResultDispatcher. onResult intercepts command 806 to launch an address picker through
 * dataSource. The result handlers call onResult back with 809 or 807 and the address string, which
 * then reach LocationWizard's handling.
 */
package com.google.googlenav.ui.wizard.android;

import app.settings.LocationManager2;

import android.content.Intent;

import com.google.googlenav.android.IntentLauncher;
import com.google.googlenav.android.AndroidState;
import com.google.googlenav.android.ActivityResultDispatcher;

import app.ui3.LocationWizard;
import app.ui3.MainController;

import app.model.ExternalServices;
import app.model.StringTable;

import app.map.MapView;

import app.ui4.ComponentBuilder;
import app.ui4.LocationOverlay;
import app.ui4.NamedKey;
import app.ui4.TypeTag;

import callbacks.MapCallbacks;

import app.dialog.DialogModel;

import java.util.Vector;

/**
 * Address search wizard step.
 */
public class AddressStep extends LocationWizard {


  /**
   * Constructor for an AddressStep object
   */
  public AddressStep(final MainController controller, final MapCallbacks step, MapView mapView,
      LocationManager2 locationManager, ExternalServices dataSource, app.model.MainController mc, LocationOverlay ao, AndroidState activity) {
    // dataSource is later cast to IntentLauncher for command 806, so any other ExternalServices
    // there throws ClassCastException.
    super(controller, step, mapView, locationManager, mc, ao);
    // dataSource is kept only for the picker launch in onResult.
    this.dataSource = dataSource;
    this.activity = activity;
  }
  
  /**
   * Package-visible so UriResultHandler can reach the hosting activity to query the returned URI.
   */
  final AndroidState activity ;
  
  @Override
  protected void showInputBox(String textBoxCode) {
    Intent intent = new Intent();
    intent.setClass(activity.getActivity(), EnterAddressActivity.class);
    // The typed address arrives later through AddressResultHandler, which calls onResult(809, -1,
    // address) on this step.
    ActivityResultDispatcher.getInstance().startForResult(intent, new AddressResultHandler(this));
  }

  private final ExternalServices dataSource ;
  
  @Override
  public boolean onResult(int commandId, int index, Object response) {
    boolean handled = false;
    if (commandId == 806) {
      IntentLauncher android = (IntentLauncher) dataSource;
      android.pickAddress(new UriResultHandler(this));
      handled = true;
    } else {
      // Every other id, including 807 and 809 from the result handlers, goes to LocationWizard's
      // onResult.
      handled = super.onResult(commandId, index, response);
    }
    return handled;
  }

  @Override
  protected DialogModel buildList() {
    Vector components = new Vector();
    defaultIndex = -1;
    // In state 5 the list holds one entry per previous label, but only when flag 2 is set. Each
    // entry uses action 804 with its index as action data. In any other state, each entry depends
    // on its own flag bit.
    if (state == 5) {
      if (hasFlag(2)) {
        String[] lastAddresses = itemList.getAllLabels();
        for (int i = 0; i < lastAddresses.length; ++i) {
          Object badToTheBone =new ComponentBuilder().setItems(NamedKey.create(lastAddresses[i],TypeTag.TEXT)).setActionId(804).setActionData(i).build();
          components.addElement(badToTheBone);
        }
      }
    } else {
      // Flag 8 alone is not enough: the entry also needs locationSource.isBestRunning to be true.
      if (hasFlag(8)  && locationSource.isBestRunning()) {
         Object badToTheBone =new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(733),TypeTag.TEXT)).setActionId(800).build();
        components.addElement(badToTheBone);
      }
      if (hasFlag(16)) {
        Object badToTheBone =new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(179),TypeTag.TEXT)).setActionId(801).build();
        components.addElement(badToTheBone);
      }
      if (hasFlag(32)) {
        // This entry's action 806 is the one onResult intercepts to open the address picker.
        Object badToTheBone =new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(732),TypeTag.TEXT)).setActionId(806).build();
        components.addElement(badToTheBone);
      }
      if (hasFlag(1)) {
        Object badToTheBone =new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(734),TypeTag.TEXT)).setActionId(802).build();
        components.addElement(badToTheBone);
      }
      // This entry depends on gpsEnabled, not on any flag bit.
      if (gpsEnabled) {
        Object badToTheBone =new ComponentBuilder().setItems(NamedKey.create( StringTable.getString(755),TypeTag.TEXT)).setActionId(811).build();
        components.addElement(badToTheBone);
      }
    }    
    DialogModel model= new DialogModel(2, title,
        null,
        components,
        null,
        null);
    // colorMode 4 maps to style 3 and colorMode 5 to style 4; other modes keep the style set by
    // the DialogModel constructor.
    if (colorMode == 4) {
      model.style = 3;
    } else if (colorMode == 5) {
      model.style = 4;
    }
    return model;
  }
}
