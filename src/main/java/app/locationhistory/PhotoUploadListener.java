package app.locationhistory;

import app.model.StringTable;

/**
 * Answer of the upload of the user's own photo (command 316). PhotoManager has already put the
 * photo in its cache, or put the old one back, before this is told; only a failure is shown.
 */
final class PhotoUploadListener extends UnsupportedStringHandler {
    final ActionHandler owner;

    PhotoUploadListener(ActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCode(int code) {
        // Code 7 has its own message, as for the other location history requests.
        if (code == 7) {
            this.owner.requestQueue.showMessage(StringTable.getString(328));
        } else {
            this.owner.requestQueue.showMessage(StringTable.getString(276));
        }
    }

    @Override
    public void onBytes(byte[] data) {
    }
}
