package app.overlay;

/**
 * An item of a map overlay that can be tapped; taps reach the overlay's ItemTapListener.
 */
public interface OverlayItem extends Overlay {
}
