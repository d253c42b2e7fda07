/*
 * Screen that shows details for a selected marker. onCreate builds the views, makes sure the
 * shared event bus exists and reads the intent. Reading the intent shows a progress dialog, stores
 * the layer and server ids, posts a MarkerDetailsState to the bus and records the location. A
 * later onDetailsReceived or showError removes the dialog. onDetailsReceived then picks a list or
 * an HTML layout from the message's status field. The package-private fields hold what the list
 * adapter and its row tasks read back when a row is clicked. Volume keys are sent to the running
 * navigation activity.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import app.geo.proj.Vector2;
import app.net.EventBus;
import navigation2.StopInfo;
import app.tags.ProtoMessage;
import app.tags.TagIo;

/**
 * Displays details for a selected marker, showing a progress dialog while
 * the details load.
 */
public class MarkerDetailsActivity extends Activity {

    private LinearLayout headerView;
    private ListView listView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView htmlText;
    private ScrollView contentScroll;

    /**
     * Package-private so the row tasks can read them through the adapter's activity.
     */
    String layerId;
    String serverId;
    private EventBus dataManager;

    String title;
    String phoneNumber;

    Vector2 location;
    String primaryText;
    String linkUrl;
    private DockEventMonitor lifecycleHelper;

    private static final int DIALOG_PROGRESS = 1;

    /**
     * Shows an error that detail loading failed.
     */
    final void showError() {
        // removeDialog dismisses and discards the dialog, so a later showDialog builds a fresh
        // one.
        removeDialog(DIALOG_PROGRESS);
        Toast.makeText(this, R.string.details_request_failed,
                Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Shows server data.
     */
    void onDetailsReceived(ProtoMessage message) {
        removeDialog(DIALOG_PROGRESS);

        this.title = TagIo.getString(message, 2);
        // Field 119 is a long and is stored as its decimal string. Without it phoneNumber is null.
        if (message.has(119)) {
            long value =
                    message.getLong(119);
            this.phoneNumber = String.valueOf(value);
        } else {
            this.phoneNumber = null;
        }
        // Cleared so values from an earlier response do not carry over. Only showList sets them
        // again.
        this.primaryText = null;
        this.linkUrl = null;

        // Choose the layout by the status field.
        switch (message.getInt(1)) {
        // Status 0 gives the list layout, 2 or 5 the HTML layout, and any other value, say 3, the
        // toast and finish of showError.
        case 0:
            showList(message);
            break;

        case 2:
        case 5:
            showHtml(message);
            break;

        default:
            showError();
            break;
        }
    }

    /**
     * Reads details associated with an intent.
     */
    private void readIntent(Intent intent) {
        // The dialog is shown before the request is posted, so it is on screen while the details
        // load.
        showDialog(DIALOG_PROGRESS);

        layerId = intent.getStringExtra("com.google.android.maps.driveabout.LAYER_ID");
        serverId = intent.getStringExtra("com.google.android.maps.driveabout.SERVER_ID");
        dataManager.post(new MarkerDetailsState(this));

        // Both int extras default to 0 when missing.
        location = Vector2.of(
                intent.getIntExtra("com.google.android.maps.driveabout.LAT_E6", 0),
                intent.getIntExtra("com.google.android.maps.driveabout.LNG_E6", 0));
    }

    /**
     * Places a call to the given number.
     */


    void dialPhone(String linkUrl) {
        // fromParts encodes the string as the tel: scheme-specific part. ACTION_CALL places the
        // call directly and needs the CALL_PHONE permission.
        Uri uri = Uri.fromParts("tel", linkUrl, null);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        startActivity(intent);
    }

    /**
     * Starts navigation to the given stop.
     */

    void openMap(StopInfo response) {
        // The intent targets NavigationActivity explicitly. NEW_TASK starts it in its own task.
        Uri uri = NavigationIntentUri.buildUri(response, 0);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(this, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows details in unformatted HTML.
     */
    private void showHtml(ProtoMessage message) {
        String html = null;

        // Fall back to the title if there is no HTML content.
        ProtoMessage htmlResponse =
                message.getMessage(90);
        // Field 90 may be absent, and so may its string 93. Either way the title is shown instead.
        if (htmlResponse != null) {
            html = htmlResponse.getString(93);
        }
        if (html == null) {
            html = title;
        }

        // Shows the scroll view and hides the list, the opposite of showList.
        listView.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
        htmlText.setText(Html.fromHtml(html));
    }

    /**
     * Shows details in a list form.
     */
    private void showList(ProtoMessage message) {
        StringBuilder subtitle = new StringBuilder();
        int size = message.getCount(4);
        this.primaryText = null;
        // Three descriptions "a", "b", "c" give the subtitle "a\nb\nc" and primaryText "a". With
        // none, the subtitle is empty and primaryText stays null.
        for (int i = 0; i < size; i++) {
            String description =
                    message.getStringAt(4, i);
            subtitle.append(description);
            if (i < size - 1) {
                subtitle.append('\n');
            }
            if (i == 0) {
                this.primaryText = description;
            }
        }

        this.linkUrl = message.getString(11);

        listView.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);

        // Built only after primaryText and linkUrl are set, since clicked rows read them from this
        // activity. It serves as both adapter and click listener.
        MarkerDetailsAdapter pa = new MarkerDetailsAdapter(this);
        listView.setAdapter(pa);
        listView.setOnItemClickListener(pa);
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Typing on this screen starts a local search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

        setContentView(R.layout.marker_details);
        this.contentScroll = (ScrollView) findViewById(R.id.html_scroll);
        this.htmlText = (TextView) findViewById(R.id.html_text);
        this.listView = (ListView) findViewById(R.id.list_view);
        this.headerView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.marker_details_header, null);
        // The header becomes list position 0, so adapter rows sit one position later in the
        // ListView.
        listView.addHeaderView(headerView);
        titleView = (TextView) headerView.findViewById(R.id.header_title);
        subtitleView = (TextView) headerView.findViewById(R.id.subtitle);
        // The bus of the screen that ran first; in a fresh process the navigation's globals and
        // its bus are set up here, as the navigation's other screens do.
        if (EventBus.getInstance() == null) {
            NavigationApplicationDelegate.install(getApplication());
        }
        dataManager = EventBus.getInstance();

        // Registered in onResume and unregistered in onPause, so it listens only while the
        // activity is in the foreground.
        lifecycleHelper = new DockEventMonitor(this);

        // Must follow the dataManager assignment, because readIntent posts to it.
        readIntent(getIntent());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the progress dialog is supported. Any other id throws.
        if (id != DIALOG_PROGRESS) {
            throw new IllegalArgumentException();
        }

        // Show a spinner with the progress message.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(RouteTextFormatter.styleTextMedium(
                this, R.string.details_request_progress));

        // On cancel, finish the activity.
        dialog.setOnCancelListener(new FinishOnCancelListener(this));

        return dialog;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume presses go to the navigation activity when one exists. They are consumed even
        // when none does, so the default volume handling never runs here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                NavigationActivity activity = NavigationApplicationDelegate.get(
                        getApplication()).getNavigationActivity();
                if (activity != null) {
                    activity.changeVolume(AudioManager.ADJUST_RAISE);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                activity = NavigationApplicationDelegate.get(
                        getApplication()).getNavigationActivity();
                if (activity != null) {
                    activity.changeVolume(AudioManager.ADJUST_LOWER);
                }
                return true;
        }

        // Let UI nav still work however.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases are consumed as well, to match the consumed presses.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Consume volume key releases.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Consume volume key releases.
                return true;
        }

        // Let UI nav still work however.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.register();
    }
}
