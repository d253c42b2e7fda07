package ui.dialog;

/**
 * A screen that offers the user a choice of options, such as the options screen. A voice search
 * reports its failure to the screen it was started from.
 */
public interface ChoiceListener {
}
