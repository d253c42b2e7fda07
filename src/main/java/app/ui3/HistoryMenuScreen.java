/*
 * Shows a menu of help pages. Three fixed rows open the terms, privacy and legal notices pages in
 * a panel dialog. A fourth row, added only when the capability is enabled, opens the history page
 * through the listener settings' URI viewer. Opening a panel page sets state 1, which ends this
 * screen.
 */
package app.ui3;

import logging.Logger;
import app.panel.XmlDoc;
import app.dialog.DialogModel;
import app.panel.TextModel;
import app.input.KeyPress;
import app.input.MotionSample;
import app.model.Capabilities;
import app.model.StringTable;
import app.ui4.NamedKey;
import app.ui4.ComponentBuilder;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;

import java.io.IOException;
import java.util.Vector;

public class HistoryMenuScreen extends BaseNavState {
    /**
     * 3 keeps the screen running, 1 or 2 mean finished, and 4 comes from unmatched pointer
     * results.
     */
    private int state = 3;

    protected HistoryMenuScreen(MainController mainController) {
        super(mainController);
    }

    /**
     * Builds a document for the URL with titles from strings 903 and 557, shows it in a new panel
     * dialog, and marks this screen finished.
     */
    private void showHistoryPage(String url) {
        XmlDoc entry = XmlDoc.create(url, null, StringTable.getString(903), StringTable.getString(557), 1, false);
        TextModel text = new TextModel(null, 0, entry, null);
        ComponentFactory.getInstance().createPanelDialog(text).setSelectedIndex(-1);
        this.state = 1;
    }

    /**
     * Each row carries an action id from 120 to 123, and onResult turns that id into a page.
     */
    private DialogModel buildModel() {
        Vector rows = new Vector();
        rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(801), TypeTag.ACTION)).setActionId(120).build());
        rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(610), TypeTag.ACTION)).setActionId(121).build());
        rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(493), TypeTag.ACTION)).setActionId(122).build());
        if (Capabilities.getInstance().isEnabled()) {
            rows.addElement((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(914), TypeTag.ACTION)).setActionId(123).build());
        }

        return new DialogModel(2, StringTable.getString(600), null, rows, null, null);
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        // Repeat count 8 ends the screen. Other keys go to the dialog, and a page they open ends it.
        if (key.getRepeatCount() == 8) {
            this.state = 1;
            return this.state;
        } else {
            // State is reset before forwarding, so if the forwarded key opens a page (state 1),
            // that is the value returned.
            this.state = 3;
            this.currentScreen.handleKeyEvent(key);
            return this.state;
        }
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        // Dialog result -3 is handled as the key KeyPress.of(7), whose result becomes the state;
        // -2 keeps 3; other results set 4.
        switch(this.currentScreen.handlePointerEvent(sample)) {
            case -3:
                this.state = this.handleKeyEvent(KeyPress.of(7));
                break;
            case -2:
                this.state = 3;
                break;
            default:
                this.state = 4;
        }

        return this.state;
    }

    @Override
    protected void start4() {
        this.state = 3;
        this.currentScreen = ComponentFactory.getInstance().createDialog(this.buildModel(), this);
        this.currentScreen.setSelectedIndex(-1);
    }

    @Override
    public boolean onResult(int action, int index, Object data) {
        boolean handled;
        // Labeled breaks choose the page: 120 leaves the switch and reaches the terms page, 121
        // breaks privacy and reaches the privacy page, 122 breaks legal and reaches legal notices.
        // Action 123 and unknown actions leave through done directly.
        done: {
            privacy: {
                legal: {
                    switch(action) {
                        case 120:
                            break;
                        case 121:
                            break privacy;
                        case 122:
                            break legal;
                        case 123:
                            // The history URL opens outside this screen. An IOException is only
                            // logged, the action still counts as handled, and state is left
                            // unchanged.
                            try {
                                this.controller.getListenerSettings().viewUri(HelpPageController.getHistoryUrl());
                            } catch (IOException e) {
                                Logger.log("webHistoryUrl", e);
                            }

                            handled = true;
                            break done;
                        default:
                            handled = false;
                            break done;
                    }

                    this.showHistoryPage(HelpPageController.getTermsUrl());
                    handled = true;
                    break done;
                }

                this.showHistoryPage(HelpPageController.getLegalNoticesUrl());
                handled = true;
                break done;
            }

            this.showHistoryPage(HelpPageController.getPrivacyUrl());
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean isFinished() {
        return this.state == 1 || this.state == 2;
    }
}
