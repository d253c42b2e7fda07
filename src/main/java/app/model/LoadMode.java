package app.model;

import java.io.IOException;

/**
 * What the platform does for the content being shown: open a URI in another application,
 * finish the current screen, and name the installed version.
 */
public interface LoadMode {
    void viewUri(String uri) throws IOException;

    void finishActivity();

    String getVersionName();
}
