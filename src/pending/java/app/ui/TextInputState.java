package app.ui;

import app.core.AppContext;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import logging.Logger;
import app.input.Command;
import app.mapview.Layout;
import app.mapview.MenuItems;
import app.mapview.WidgetFactory;
import app.quota.Quota;
import app.strings.HistoryItem;
import app.strings.InputSettings;
import app.strings.Pinned;
import app.strings.ResourceStrings;
import ui.LabelField;
import ui.TextBox;
import ui.widget.ListWidget;

/**
 * Lists history entries and collects text input.
 */
public class TextInputState extends BaseDialogState implements
        ItemListener {
    private int inputMode;
    private String errorText;
    private int resultCode;
    private String prompt = ResourceStrings.getString(669);
    /**
     * Number of labels above the first selectable row.
     */
    private int promptOffset = 1;
    private InputSettings settings = InputSettings.instance();
    private Quota history = this.settings.quota();
    private Command in =
            AppContext.getInstance().getItemFactory()
                    .createItem(this,
                            ResourceStrings.getString(867),
                            MenuItems
                                    .menuEntry09,
                            MenuItems.menuEntry01);

    public TextInputState(ScreenHost screen) {
        super(screen);
    }

    private TextBox buildInputRow(String text, boolean pinned) {
        TextBox box = WidgetFactory.createTextBox(this.listView, text,
                this.inputMode == 0 /*writable*/, LabelField.getCharWidthHint(this.boldText));

        if (this.inputMode == 3 && pinned) {
            box.setEditable(false);
        }

        return box;
    }

    private String formatHistoryItem(int datum) {
        HistoryItem record = this.settings.getItem(datum, false);

        return ((record instanceof Pinned) ?
                "\u0001" + Layout.PIN_MARKER + " " + record.getText() :
                record.getText());
    }

    private boolean isPinned(int datum) {
        return this.settings.getItem(datum, false) instanceof Pinned;
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        int result;
        if (key.getDisplayIndex() == 8) {
            result = 2;
        } else {
            int command = this.listView.handleKey(key);

            TextBox box = (TextBox) this.listView.getFocused();
            if (box == null) {
                result = -1;
            } else {
                this.currentKey = box.getText();
                this.currentIndex = this.listView.indexOf(box) - promptOffset;

                switch (command) {
                    case -4:
                        this.settings.select(this.currentIndex);
                        this.resetRows();

                        this.startSearchInput();
                        break;

                    case -3:
                        if (this.inputMode == 1) {
                            if (this.currentKey
                                    .equals(ResourceStrings.getString(197))) {
                                if (this.history.check(this.settings.getPosition())
                                        ) {
                                    this.errorText = ResourceStrings.getString(198);

                                    this.settings.select(-1);
                                }

                                this.setResult(1);
                            } else if (this.currentKey.equals(
                                    ResourceStrings.getString(208))) {
                                this.in.setLabel(this.settings.current().getText());
                                this.in.run();
                            } else if (this.currentKey.equals(
                                    ResourceStrings.getString(204))) {
                                this.resetRows();
                                this.resetToSearch();
                            } else {
                                //nop
                            }
                        } else if (this.inputMode == 2) {
                            if (this.history.check(this.settings.getPosition(),
                                    this.currentIndex)) {
                                this.settings.select(this.currentIndex);

                                this.errorText = ResourceStrings.getString(205);
                            }

                            this.setResult(1);
                        } else {
                            if (this.settings.getLast() != null) {
                                Logger.log((short) 9,
                                        this
                                                .settings
                                                .getLast().
                                                        getKey()
                                                .toString(),
                                        String
                                                .valueOf(this.settings.getPosition()
                                                ));
                            }

                            this.history
                                    .record("v",
                                            this.currentIndex);
                            this.settings.select(this.currentIndex);
                            this.setResult(1);
                        }

                        break;
                    default:
                        //nop
                        break;
                }

                result = this.resultCode;
            }
        }

        return result;
    }

    @Override
    protected void onShow() {
        super.onShow();

        this.errorText = null;
        this.setResult(3);
    }

    @Override
    public void onItemChanged(MenuItem2 item, Object trigger) {
        if (item.equals(MenuItems.menuEntry09)) {
            String text = this.in.getLabel().trim();

            if (text.length() > 0) {
                this.settings.current().setValue(text);

                if (this.history.check(text, this.settings.getPosition())) {
                    this.errorText = ResourceStrings.getString(209);
                }

                this.setResult(1);
            }
        }
    }

    private void resetToSearch() {
        this.inputMode = 2;
        this.prompt = ResourceStrings.getString(541);

        this.promptOffset = 2;
        this.reloadDialog();
    }

    private void setResult(int result) {
        this.resultCode = result;
    }

    /**
     * Configures view to receive edit input.
     *
     * @param title label text
     */
    public void startEditInput(String title) {
        this.inputMode = 3;
        this.prompt = title;
        this.promptOffset = 1;
        this.reloadDialog();
    }

    /**
     * Configures view for new input.
     */
    public void startNewInput() {
        this.inputMode = 0;
        this.prompt = ResourceStrings.getString(669);

        this.promptOffset = 1;
        this.reloadDialog();
    }

    /**
     * Gets error text (if any) from prior operation.
     *
     * @return message, or {@code null} if no information is available
     */
    public String getErrorText() {
        return (this.errorText);
    }

    @Override
    public MenuItem2 getMenuTheme() {
        return ((this.history.size() == 0) ? null : super.getMenuTheme());
    }

    /**
     * Add input prompts and/or values.
     */
    @Override
    protected void populate() {
        this.statusView = WidgetFactory.createList(true, true);
        this.listView = (ListWidget) this.statusView.getContent();

        WidgetFactory.addLabel(this.listView, this.prompt, this.staticText);

        if (this.inputMode == 1) {
            HistoryItem current = this.settings.current();
            WidgetFactory.addLabel(this.listView, current.getText(), this
                    .boldText);

            this.createRow(ResourceStrings.getString(208), 4);
            this.createRow(ResourceStrings.getString(204), 4);
            this.createRow(ResourceStrings.getString(197), 4);
        } else {
            if (this.inputMode == 2) {
                WidgetFactory.addLabel(this.listView, ResourceStrings.getString(114),
                        this.boldText);
            }

            if (this.history.size() == 0) {
                WidgetFactory.addLabel(this.listView, ResourceStrings.getString(7),
                        this.boldText);

                WidgetFactory.addLabel(this.listView, "", this.boldText);

                if (AppContext.getInstance().isTouchUi()) {
                    WidgetFactory.addLabel(this.listView,
                            ResourceStrings.getString(196),
                            this.boldText);
                } else {
                    WidgetFactory.addLabel(this.listView,
                            ResourceStrings.getString(195),
                            this.boldText);
                }
            } else {
                for (int datum = 0; datum < this.history.size(); ++datum) {
                    this.buildInputRow(this.formatHistoryItem(datum),
                            this.isPinned(datum));
                }
            }
        }

        this.listView.refreshLayout();
        this.listView.repaint();
    }

    /**
     * Configures view to act on the current entry.
     */
    public void startSearchInput() {
        this.inputMode = 1;
        this.prompt = ResourceStrings.getString(207);

        this.promptOffset = 2;
        this.reloadDialog();
    }

    @Override
    public boolean isDone() {
        return (this.resultCode == 1);
    }

    /**
     * Asks whether ready for new input.
     *
     * @return ready
     */
    public boolean isReadyForInput() {
        return (this.isDone() && this.inputMode == 0);
    }
}
