/*
 * Builds a fixed help list: a heading, an intro line and four numbered text blocks in mixed
 * emphasis and plain styles. populate builds the list again each time the screen is shown or the
 * base tick finds it due. The numbered blocks are added only once the list has a width above zero,
 * because each TextBlock is sized from that width. Showing the screen calls
 * WhatsNewScreen.markSeen after populating. A key with display index 8 returns 1; any other key
 * goes to the list and returns 4.
 */
package app.ui;

import app.input.KeyPress;
import app.input.MenuItem2;
import app.mapview.ItemKey;
import app.mapview.Layout;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.mapview.TextFormatter;
import app.mapview.WidgetFactory;
import app.strings.ResourceStrings;
import html.TextUtil;
import ui.widget.ListWidget;
import ui.widget.TextBlock;

import java.util.Vector;

/**
 * Help screen with numbered text items.
 */
public class HelpPageState extends BaseDialogState {
    /**
     * Creates help screen.
     *
     * @param host owner
     */
    public HelpPageState(ScreenHost host) {
        super(host);
    }

    /**
     * Sizes a block to the list's current width and to the width and height the text keys need;
     * the messages are converted to keys once for each measurement.
     */
    private TextBlock buildTextBlock(Vector messages) {
        return new TextBlock(0, 0, WidgetFactory.getWidth(this.listView),
                Layout.getTextWidth(TextFormatter.toKeys(messages)),
                Layout.getTextHeight(TextFormatter.toKeys(messages)));
    }

    /**
     * Makes the wrapped emphasis prefix of a numbered row; for example, 3 gives the text "3. ".
     */
    private static Vector numbered(int number) {
        return TextFormatter.wrap(heading(number + ". "));
    }

    private static ItemKey heading(String text) {
        return ItemKey.create(text, StyleConstants.HELP_EMPHASIS);
    }

    private static ItemKey body(String text) {
        return ItemKey.create(text, StyleConstants.HELP_TEXT);
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        int result;
        if (key.getDisplayIndex() == 8) {
            result = 1;
        } else {
            this.listView.handleKey(key);
            result = 4;
        }

        return result;
    }

    @Override
    protected void onShow() {
        super.onShow();

        WhatsNewScreen.markSeen();
    }

    @Override
    public MenuItem2 getTheme() {
        return (MenuItems.menuEntry02);
    }

    @Override
    public MenuItem2 getMenuTheme() {
        return (null);
    }

    /**
     * Builds the help text.
     */
    @Override
    protected void populate() {
        // Post-incremented once per numbered row, so the four rows are numbered 1 to 4.
        int datum = 1;

        // A new list replaces the old one on every call, so rows from earlier calls never pile up.
        this.statusView = WidgetFactory.createList(false, false);
        this.listView = (ListWidget) this.statusView.getContent();

        WidgetFactory.addLabel(this.listView, ResourceStrings.getString(865),
                this.staticText).setStyle(1);

        WidgetFactory.addSpacer(this.listView, 5);
        WidgetFactory.addLabel(this.listView, TextUtil.format(
                ResourceStrings.getString(854),
                Integer.toString(4)));

        WidgetFactory.addSpacer(this.listView, 5);

        // On a pass where the list has no width yet, only the heading and intro are added, and the
        // numbered rows wait for a later populate.
        if (WidgetFactory.getWidth(this.listView) > 0
            /*already laid out*/) {
            Vector row1 = numbered(datum++);
            TextFormatter.append(row1, TextFormatter.join(body(
                ResourceStrings.getString(858)), heading(
                ResourceStrings.getString(859))));

            this.listView.add(this.buildTextBlock(row1));
            WidgetFactory.addSpacer(this.listView, 5);

            Vector row2 = numbered(datum++);
            TextFormatter.append(row2, TextFormatter.join(
                    body(ResourceStrings.getString(856)),
                    heading(ResourceStrings.getString(589)),
                    heading(ResourceStrings.getString(857))));

            // Plain text appended after the joined parts, with a leading space and a closing
            // period.
            TextFormatter.append(row2, body(" " +
                                            ResourceStrings.getString(107) +
                                            "."));

            this.listView.add(this.buildTextBlock(row2));
            WidgetFactory.addSpacer(this.listView, 5);

            Vector row3 = numbered(datum++);
            TextFormatter.append(row3, TextFormatter.join(
                    body(ResourceStrings.getString(863)),
                    heading(ResourceStrings.getString(683))));

            TextFormatter.append(row3, body(" " +
                                            ResourceStrings.getString(864)));

            this.listView.add(this.buildTextBlock(row3));
            WidgetFactory.addSpacer(this.listView, 5);

            Vector row4 = numbered(datum++);
            TextFormatter.append(row4, TextFormatter.join(
                    body(ResourceStrings.getString(860)),
                    heading(ResourceStrings.getString(862))));

            TextFormatter.append(row4, body(" " +
                                            ResourceStrings.getString(861)));

            this.listView.add(this.buildTextBlock(row4));
            WidgetFactory.addSpacer(this.listView, 5);
            WidgetFactory.addLabel(this.listView, TextUtil.format(
                    ResourceStrings.getString(855),
                    ResourceStrings.getString(426)));
        }
    }
}
