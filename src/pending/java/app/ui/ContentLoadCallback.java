/*
 * Links content delivery and sign-in for a FormScreen: onContentReady always stores the content,
 * shows it at once when an account is signed in, and otherwise asks the host for a progress
 * display with this object as its listener. Later callbacks act only while content is held:
 * onLoaded hides the progress display and shows the content, and onUnloaded hides it, drops the
 * content and resets the form to step 0.
 */
package app.ui;

import app.content.Content;
import app.strings.Accounts;
import app.strings.LoadListener;
import app.strings.Progress;
import app.strings.ResourceStrings;

public class ContentLoadCallback implements LoadListener {
    private Content loadedContent;
    private final FormScreen outer;
    private final ScreenHost host;

    public ContentLoadCallback(ScreenHost host, FormScreen outer) {
        this.outer = outer;
        this.host = host;
    }

    @Override
    public void onLoaded() {
        if (loadedContent != null) {
            host.hideProgress();
            FormScreen.showContent(outer, loadedContent);
        }
    }

    @Override
    public void onUnloaded() {
        if (loadedContent != null) {
            host.hideProgress();

            loadedContent = null;
            FormScreen.resetStep(outer, 0);
        }
    }

    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void requestLoad() {
        host.showProgress(ResourceStrings.getString(639),
                ResourceStrings.getString(640),
                this, new OwnerRef(this));
    }

    @Override
    public boolean shouldReload() {
        return false;
    }

    public void onContentReady(Content c) {
        loadedContent = c;

        if (Accounts.get().isSignedIn()) {
            FormScreen.showContent(outer, loadedContent);
        } else {
            requestLoad();
        }
    }

    @Override
    public void onProgress(Progress progress) {
        // nop
    }

    @Override
    public void onTimeout() {
        // A timeout keeps any stored content and only disables the form's toggle, if the form has
        // one.
        if (outer.toggle != null) {
            outer.toggle.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
    }
}
