package ui.dialog;

/**
 * A single query for whether voice search is offered.
 */
public interface VoiceSearchGate {
   boolean isEnabled();
}
