/*
 * Carries out the app's external actions as Android intents: viewing URIs, SMS, e-mail, phone
 * calls, chat, adding contacts, picking a postal address, and starting or stopping system search.
 * Most actions build an intent and hand it to launcher, which is this object, so they end in
 * startActivity on the host activity. pickAddress goes through the shared ActivityResultDispatcher
 * instead, so its result reaches the given listener. The class can also clear stored data and
 * close the activity, and it checks running services for one service class.
 */
package com.google.googlenav.android;

import app.core.AppContext;
import logging.Logger;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;

import app.io.Storage;
import app.model.ExternalServices;
import app.res.AndroidContext;

import java.util.Iterator;

public class IntentLauncher
implements IntentStarter,
ExternalServices {
    private AndroidState activityHost;
    private final IntentStarter launcher;

    public IntentLauncher(AndroidState host) {
        this.activityHost = host;
        this.launcher = this;
    }

    @Override
    public void finishActivity() {
        this.activityHost.getActivity().finish();
    }

    @Override
    public void launch(Intent intent) {
        this.activityHost.getActivity().startActivity(intent);
    }

    public void pickAddress(ActivityResultListener resultListener) {
        Intent intent = new Intent("android.intent.action.PICK");
        // SDK levels above 4 use the newer postal-address content type, and levels 4 and below use
        // the older one.
        if (Build.VERSION.SDK_INT > 4) {
            intent.setType("vnd.android.cursor.dir/postal-address_v2");
        } else {
            intent.setType("vnd.android.cursor.dir/postal-address");
        }
        // ActivityResultDispatcher.initialize must have run first, because getInstance returns
        // null before that.
        ActivityResultDispatcher.getInstance().startForResult(intent, resultListener);
    }

    @Override
    public void viewUri(String uri) {
        Uri geoUri = Uri.parse(uri);
        Intent intent = new Intent("android.intent.action.VIEW", geoUri);
        // Only URIs with this scheme prefix get the extra. It holds monotonic time in milliseconds
        // (nanoTime divided by 1,000,000), not wall-clock time.
        if (uri.startsWith("google.streetview:")) {
            intent.putExtra("instrumentation_entrance_time", System.nanoTime() / 1000000L);
        }
        this.launcher.launch(intent);
    }

    @Override
    public void sendSms(String phone, String body) {
        Uri smsUri = Uri.parse("sms:" + phone);
        Intent intent = new Intent("android.intent.action.SENDTO", smsUri);
        intent.putExtra("sms_body", body);
        this.launcher.launch(intent);
    }

    @Override
    public void addContact(String name, String postal, String phone) {
        Intent intent = new Intent("android.intent.action.INSERT", Contacts.People.CONTENT_URI);
        intent.putExtra("name", name);
        intent.putExtra("full_mode", true);
        intent.putExtra("postal", postal);
        intent.putExtra("postal_type", 2);
        intent.putExtra("phone", phone);
        intent.putExtra("phone_type", 3);
        this.launcher.launch(intent);
    }

    @Override
    public void sendEmail(String[] emails, String subject, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.EMAIL", emails);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", text);
        // Wraps the send intent in an untitled chooser, so the user picks which app sends the
        // mail.
        this.launcher.launch(Intent.createChooser(intent, null));
    }

    @Override
    public String getVersionName() {
        return AppContext.getInstance().getVersion();
    }

    @Override
    public void callPhone(String phone) {
        // fromParts encodes the number as the scheme-specific part, so a character such as '#'
        // stays in the number and does not become a URI fragment.
        Uri telUri = Uri.fromParts("tel", phone, null);
        Intent intent = new Intent("android.intent.action.CALL", telUri);
        this.launcher.launch(intent);
    }

    @Override
    public void hideOverlay() {
    }

    @Override
    public void reset() {
        Storage storage = AppContext.getInstance().getStorage();
        // The deletion is saved while storage is still open, and the activity finishes only after
        // storage has been closed.
        storage.deletePrefix("");
        storage.save();
        storage.close();
        this.finishActivity();
    }

    @Override
    public boolean startSearch(String query) {
        Bundle extra = null;
        // A null query starts search with no extras. Otherwise the text is passed under
        // searchNearBy. Either way the method returns true.
        if (query != null) {
            extra = new Bundle();
            extra.putString("searchNearBy", query);
        }
        this.activityHost.getActivity().startSearch(null, false, extra, false);
        return true;
    }

    @Override
    public void startChat(String url) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.addCategory("com.android.im.category.GTALK");
        intent.setData(Uri.parse("im:" + url));
        this.launcher.launch(intent);
    }

    @Override
    public void stopSearch() {
        // getSystemService can return null, and then there is nothing to stop.
        SearchManager searchManager = (SearchManager)this.activityHost.getApplication().getSystemService("search");
        if (searchManager != null) {
            searchManager.stopSearch();
        }
    }

    @Override
    public boolean isNavigationRunning() {
        ActivityManager manager = (ActivityManager)this.activityHost.getApplication().getSystemService("activity");
        try {
            // Integer.MAX_VALUE asks for every running service. The loop returns true at the first
            // service whose class name equals the fixed name.
            Iterator<ActivityManager.RunningServiceInfo> iterator = manager.getRunningServices(Integer.MAX_VALUE).iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo info = iterator.next();
                if (!"com.google.android.maps.driveabout.app.NavigationService".equals(info.service.getClassName())) continue;
                return true;
            }
        }
        catch (SecurityException e) {
            Logger.log("PERM", e);
        }
        return false;
    }
}
