package app.dialogs;

/**
 * What an action came from: the view handle, span target or action reference that a click hands
 * to an ActionHandler. Handlers tell them apart by identity or by type.
 */
public interface ActionArgs {
}
