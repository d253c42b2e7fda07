package policy;

import app.layers.LayerModel;

/**
 * The feedback card a results page asks for: its title, the layer whose icon it shows, and how
 * long after the page appears it is offered, in milliseconds.
 */
public class RefreshPolicy {
    private final String title;
    private final LayerModel icon;
    private final int delay;

    public RefreshPolicy(String title, LayerModel icon, int delay) {
        this.title = title;
        this.icon = icon;
        this.delay = delay;
    }

    public String getTitle() {
        return title;
    }

    public LayerModel getIcon() {
        return icon;
    }

    public int getDelay() {
        return delay;
    }
}
