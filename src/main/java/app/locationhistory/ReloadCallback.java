/*
 * Commits the owning setting on any reload result, but only while
 * AbstractLocationSetting.inProgress is set.
 */
package app.locationhistory;

public class ReloadCallback implements ModeCallback {
    private final AbstractLocationSetting owner;

    public ReloadCallback(AbstractLocationSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onReload(int result) {
        if (AbstractLocationSetting.inProgress) {
            this.owner.commit();
        }
    }
}
