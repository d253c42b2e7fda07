package com.google.googlenav.android.widget.gohome;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.apps.maps.R;
import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.ui.view.android.SuggestionCursorAdapter;

import app.model.NavSettings;
import app.model.StringTable;

import app.ui3.DirectionsWizard;

@SuppressWarnings("deprecation")
public class GoHomeCreateShortcutActivity extends Activity {

  TextView nameView;
  AutoCompleteTextView destinationView;
  private CheckBox navigationCheckBox;
  Gallery iconGallery;
  IconAdapter iconAdapter;
  private NavSettings settings;

  /**
   * Returns 0 for driving, 1 for transit, 2 for walking and 3 for bicycling.
   */
  private int getSelectedMode() {
    // Transit, walking and bicycling are checked in that order. Driving, 0, is the fallback even
    // when no button is checked.
    return ((RadioButton) findViewById(R.id.mode_transit)).isChecked() ?
        1 : ((RadioButton)
        findViewById(R.id.mode_walking)).isChecked() ?
        2 : ((RadioButton)
        findViewById(R.id.mode_bicycling)).isChecked() ?
        3 : 0;
  }

  /**
   * Converts the selected mode into the directions flag of the maps URI.
   *
   * @return the dirflg value
   */
  private String getDirectionsFlag() {
    // Any mode outside 0 to 3 keeps "d".
    String flag = "d";
    switch (getSelectedMode()) {
      case 0:
        flag = "d";
        break;
      case 1:
        flag = "r";
        break;
      case 2:
        flag = "w";
        break;
      case 3:
        flag = "b";
        break;
    }
    return flag;
  }

  /**
   * Retrieve the small icon to draw on top of the customized icon.
   *
   * @return the icon to be drawn on top
   */
  private Bitmap getModeIcon() {
    Bitmap modeIcon = null;
    switch (getSelectedMode()) {
      case 0:
        // Without navigation, driving falls through to the default icon below.
        if (isNavigationEnabled()) {
          modeIcon = BitmapFactory.decodeResource(getResources(),
              R.drawable.ic_menu_mylocation);
          break;
        }
        // without navigation, driving uses the default icon
      default:
        modeIcon = BitmapFactory.decodeResource(getResources(), 2130837752);
        break;
      case 1:
        modeIcon = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_maps_indicator_mylocation_nav_puck_tilt_smoothed_large);
        break;
      case 2:
        modeIcon = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_maps_indicator_mylocation);
        break;
      case 3:
        modeIcon = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_menu_back);
        break;
    }
    return modeIcon;
  }

  /**
   * Draws the selected gallery icon and the mode icon on top of it
   * into a custom Bitmap to be used for the Shortcut's icon
   *
   * @return Bitmap containing the new icon
   */
  private Bitmap createShortcutIcon() {

    Resources res = getResources();

    Bitmap overlayIcon = (Bitmap) iconAdapter
        .getItem(iconGallery.getSelectedItemPosition());
    // The chosen icon is scaled to fill this square, and the mode icon is drawn as a badge in
    // its bottom-right corner.
    int dimen = (int) res.getDimension(android.R.dimen.app_icon_size);

    // Create an empty bitmap and a canvas to draw on
    Bitmap icon = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(icon);

    // Draw the selected icon
    Paint paint = new Paint();
    paint.setDither(true);
    paint.setFilterBitmap(true);

    Rect src = new Rect(0, 0, overlayIcon.getWidth(), overlayIcon.getHeight());
    Rect dst = new Rect(0, 0, dimen, dimen);
    canvas.drawBitmap(overlayIcon, src, dst, paint);

    // Draw the mode icon if available
    Bitmap modeOverlay = getModeIcon();
    if (modeOverlay != null) {
      src.set(0, 0, modeOverlay.getWidth(), modeOverlay.getHeight());
      dst.set(dimen / 2, dimen / 2, dimen, dimen);
      canvas.drawBitmap(modeOverlay, src, dst, paint);
    }

    return icon;
  }

  /**
   * @return true only if the navigation box is checked and navigation is
   *         available in the settings
   */
  private boolean isNavigationEnabled() {
    // Both must be true. A checked box alone does not enable navigation when settings do not offer
    // it.
    return navigationCheckBox.isChecked() && settings.isSupported();
  }

  /**
   * Navigation option is only available when driving mode is selected.
   */
  private boolean isDrivingMode() {
    return getSelectedMode() == 0;
  }

  final void updateNavigationCheck() {
    // Only enables or disables the box. Its checked state is kept when the mode changes.
    navigationCheckBox.setEnabled(isDrivingMode());
  }

  /**
   * Create a shortcut on the home screen.
   */
  final void createShortcut() {

    String name = nameView
        .getText().toString();
    String address = destinationView
        .getText().toString();

    String directionFlag = getDirectionsFlag();

    Uri.Builder directionsUri = Uri.parse("http://maps.google.com/maps").buildUpon()
        .appendQueryParameter("myl", "saddr")
        .appendQueryParameter("daddr", address)
        .appendQueryParameter("dirflg", directionFlag);

    // nav=1 and the navigation activity are used only for driving with navigation enabled. Every
    // other case opens the map activity.
    boolean launchNavigation = isNavigationEnabled() && isDrivingMode();

    if (launchNavigation) {
      directionsUri.appendQueryParameter("nav", "1");
    }

    Uri mixareUri = directionsUri.build();
    Intent navigation = new Intent(Intent.ACTION_VIEW, mixareUri);

    if (launchNavigation) {
      navigation.setClassName("com.google.android.apps.maps",
          "com.google.android.maps.driveabout.app.NavigationActivity");
    } else {
      navigation.setClassName("com.google.android.apps.maps",
          "com.google.android.maps.MapsActivity");
    }

    // Prepare and return the shortcut.
    Intent shortcut = new Intent();
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, navigation);
    // The name is trimmed; the destination address is used as typed.
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name.trim());

    // Set the shortcut icon.
    Bitmap icon = createShortcutIcon();
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

    // The shortcut is returned to the caller through the result, and the activity closes.
    setResult(RESULT_OK, shortcut);
    finish();
  }

  // Fills the name and destination from the intent's extras
  public void prefillFromIntent(Intent dataIntent) {
    // A null intent or missing extras leaves both fields unchanged, and so does each missing key.
    if (dataIntent != null && dataIntent.getExtras() != null) {

      String label = dataIntent.getExtras().getString("name");
      if (label != null) {
        nameView.setText(label);
      }

      String destinationAddress = dataIntent.getExtras().getString(
          "destination");
      if (destinationAddress != null) {
        destinationView.setText(destinationAddress);
      }
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.starsshortcut_create);

    AndroidGmmDelegate.initServices(this);
    AndroidGmmDelegate.createSession();
    
    settings = NavSettings.getInstance();
    ((TextView) findViewById(R.id.shortcut_create_directions_modes_label))
        .setText(StringTable.getString(399));
    ((TextView) findViewById(R.id.shortcut_create_name_label))
        .setText(StringTable.getString(835));
    ((TextView) findViewById(R.id.shortcut_create_directions_destination_label))
        .setText(StringTable.getString(400));
    ((TextView) findViewById(R.id.shortcut_create_label))
        .setText(StringTable.getString(397));

    Button createButton = ((Button) findViewById(R.id.create_shortcut));
    createButton.setText(StringTable.getString(398));

    nameView = ((TextView) findViewById(R.id.shortcut_create_name_textview));

    destinationView = ((AutoCompleteTextView) findViewById(R.id.shortcut_create_directions_destination_textview));
    destinationView.setHint(StringTable.getString(396));

    navigationCheckBox = ((CheckBox) findViewById(R.id.shortcut_create_navigation_checkbox));
    navigationCheckBox.setText(StringTable.getString(401));
    // Checked by default. It takes effect only when driving is selected and settings offer
    // navigation.
    navigationCheckBox.setChecked(true);
    updateNavigationCheck();
    // visibility depends on the state of navigation option in Settings
    if (!settings.isSupported()) {
      navigationCheckBox.setVisibility(View.GONE);
    }

    ((RadioGroup) findViewById(R.id.mode_choices))
        .setOnCheckedChangeListener(new CheckedChangeListener(this));

    // the bicycling option stays hidden
    ((RadioButton) findViewById(R.id.mode_bicycling)).setVisibility(View.GONE);

    final SuggestionCursorAdapter contactsAdapter = SuggestionCursorAdapter.createForQuery(this);
    
    // Attach the Adapter to the AutoCompleteTextView
    destinationView.setAdapter(contactsAdapter);

    // Update the Mode selector with the stored travel mode
    int mode = DirectionsWizard.loadTravelMode();
    switch (mode) {
      case 0:
        ((RadioButton) findViewById(R.id.mode_driving)).setChecked(true);
        break;
      case 1:
        ((RadioButton) findViewById(R.id.mode_transit)).setChecked(true);
        break;
      case 2:
        ((RadioButton) findViewById(R.id.mode_walking)).setChecked(true);
        break;
      // The bicycling button is hidden, but a stored mode 3 still checks it, and getSelectedMode
      // then returns 3.
      case 3:
        ((RadioButton) findViewById(R.id.mode_bicycling)).setChecked(true);
        break;
    }

    destinationView.setOnItemClickListener(new
        ItemClickListener(this, contactsAdapter));

    // Watch for edits to the destination and name fields so that we can
    // update the
    // 'Create' button
    ShortcutTextWatcher watcher= new ShortcutTextWatcher(this);
    destinationView.addTextChangedListener(watcher);
    nameView.addTextChangedListener(watcher);

    // Create an Icon picker
    iconAdapter = new IconAdapter(this);
    iconGallery = (Gallery) findViewById(R.id.shortcut_create_icon_gallery);
    iconGallery.setAdapter(iconAdapter);
    // Selects the destination pin, or the first icon if it is absent.
    iconGallery.setSelection(iconAdapter.getDefaultIconIndex());

    // Initialize the create button's state
    createButton.setEnabled(false);
    createButton.setOnClickListener(new ShortcutClickListener(this));

    // If an intent was passed in, pre-fill the name and destination
    prefillFromIntent(getIntent());

  }


}
