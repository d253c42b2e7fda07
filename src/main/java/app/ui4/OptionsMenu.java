/*
 * Builds the options menu. The constructor adds settings commands in groups numbered 0, 1 and 2,
 * some with a shortcut character; setting29 is added only when NavSettings reports an enabled
 * feature, and setting42 only outside compact mode. Boolean flags, each changed through a setter
 * that calls invalidate only on an actual change, decide which command of each pair accepts allows
 * and whether setting38 is enabled. Commands not named in accepts or isEnabled are always accepted
 * and enabled.
 */
package app.ui4;

import app.core.AppContext;
import app.input.MenuItem2;
import app.model.NavSettings;

public class OptionsMenu
        extends MenuCommandSet {

    /**
     * Shortcut characters passed to add alongside a command.
     */
    private static final Character KEY_ZERO;
    private static final Character KEY_STAR;
    private static final Character KEY_SEVEN;
    private static final Character KEY_TWO;
    private static final Character KEY_FIVE;
    private boolean outline;
    private boolean loading;
    private boolean clustering;
    private boolean selected;
    private boolean zoomed;
    private boolean live;

    static {
        KEY_ZERO = new Character('0');
        KEY_STAR = new Character('*');
        KEY_SEVEN = new Character('7');
        KEY_TWO = new Character('2');
        KEY_FIVE = new Character('5');
    }
    public OptionsMenu(boolean isCompact, boolean wasCompact) {
        // The second argument seeds selected, which chooses between setting35 and setting36 in
        // accepts.
        selected = wasCompact;
        boolean in = NavSettings.isAnyFeatureEnabled();
        if (in) {
            add(SettingsKeys.setting29,
                    0);
        }
        AppContext.getInstance().isCompactMode();
        add(SettingsKeys.setting30,
                0,
                KEY_ZERO);
        add(SettingsKeys.setting37,
                0,
                KEY_TWO);
        // i2 = 1 and i3 = 2 are the group numbers given to add.
        int i2 = 0 + 1;
        add(SettingsKeys.setting32,
                i2);
        add(SettingsKeys.setting31,
                i2);
        int i3 = i2 + 1;
        add(SettingsKeys.setting38,
                i3);
        add(SettingsKeys.setting57,
                i3);
        add(SettingsKeys.setting58,
                i3);
        add(SettingsKeys.setting40,
                i3,
                KEY_STAR);
        add(SettingsKeys.setting41,
                i3);
        boolean in3 = AppContext.getInstance().isCompactMode();
        if (!in3) {
            add(SettingsKeys.setting42,
                    i3);
        }
        add(SettingsKeys.setting45,
                i3);
    }

    /**
     * Each setter compares first, so repeating the same value never calls invalidate.
     */
    public void setPinned(boolean isPinned) {
        if (this.outline != isPinned) {
            this.outline = isPinned;
            this.invalidate();
        }
    }

    @Override
    protected boolean accepts(MenuItem2 id) {
        boolean enabled = true;
        if (SettingsKeys.setting30.equals(id)) {
            if (!this.outline) {
                enabled = true;
            }
        } else if (SettingsKeys.setting35.equals(id)) {
            enabled = this.selected != true;
        } else if (SettingsKeys.setting36.equals(id)) {
            enabled = this.selected;
        } else if (SettingsKeys.setting33.equals(id)) {
            enabled = this.clustering != true;
        } else if (SettingsKeys.setting34.equals(id)) {
            enabled = this.clustering;
        } else if (SettingsKeys.setting32.equals(id)) {
            boolean hbl = NavSettings.getInstance().hasLayerB();
            enabled = hbl && this.loading;
        } else if (SettingsKeys.setting31.equals(id)) {
            boolean hbl = NavSettings.getInstance().hasLayerB();
            enabled = hbl && !this.loading;
        } else if (SettingsKeys.setting49.equals(id)) {
            enabled = this.live != true;
        } else if (SettingsKeys.setting50.equals(id)) {
            enabled = this.live;
        }

        return enabled;
    }

    public void setCompact(boolean isCompactWidth) {
        if (this.zoomed != isCompactWidth) {
            this.zoomed = isCompactWidth;
            this.invalidate();
        }
    }

    @Override
    public boolean isEnabled(MenuItem2 id) {
        boolean visible = true;
        if (SettingsKeys.setting38.equals(id)) {
            visible = this.zoomed;
        }

        return visible;
    }

    public void setMuted(boolean isMuted) {
        if (this.clustering != isMuted) {
            this.clustering = isMuted;
            this.invalidate();
        }
    }

    public void setShowTitle(boolean show) {
        if (this.selected != show) {
            this.selected = show;
            this.invalidate();
        }
    }

    public void setSecondary(boolean isAlternate) {
        if (this.loading != isAlternate) {
            this.loading = isAlternate;
            this.invalidate();
        }
    }

    public void setFocused(boolean isFocused) {
        if (this.live != isFocused) {
            this.live = isFocused;
            this.invalidate();
        }
    }
}
