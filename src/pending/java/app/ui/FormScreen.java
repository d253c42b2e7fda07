/*
 * Runs a multi-page search form as a sequence of dialogs chosen by step: 1 is the type options
 * list, 2 is text entry, and 0 is the summary form with a toggle and a submit button; step 3
 * removes the dialog. setup stores the search parameters and shows the screen, and activate resets
 * the form fields and opens the options page. Every page change goes through setStep, which
 * rebuilds the dialog. Submitting builds a SearchRequest from the form fields and the setup
 * parameters, then hands it to ContentLoadCallback when the toggle is enabled, or posts it on the
 * EventBus otherwise.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.ui4.ToggleColorPicker;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.ui4.ToggleState;
import app.ui4.TextSpan;
import app.strings.LoadHandler;
import app.strings.ResourceStrings;
import dialog.ButtonBar;
import app.dialog.DialogModel;
import app.menu.MenuHeader;
import dialog.SelectionDialog;
import app.geo.GeoPoint;
import input.SearchListener;
import input.UpdateException;
import logging.Logger;
import app.net.BaseRequest;
import app.net.EventBus;
import search.SearchRequest;
import html.TextUtil;
import view.ViewContext;

import java.util.Vector;

public class FormScreen extends BaseScreen implements ItemListener
{
    private SearchListener sink;

    /**
     * Type code chosen on the options page (0 to 4), or -1 after activate; it becomes the first
     * SearchRequest argument.
     */
    private int index;

    /**
     * Returned by handleKey and handlePointer: 3 after activate, and 1 after a posted submit,
     * deactivate, or back from the options page.
     */
    private int state;

    /**
     * Created lazily by buildToggleRow and reset to null by activate, so each showing starts
     * disabled; its enabled flag chooses the submit path.
     */
    ToggleState toggle;

    private int pageCount;

    private String title;

    private GeoPoint target;

    private int mode;

    private int flags;

    private GeoPoint source;

    private String filter;

    /**
     * While true, key and pointer input is ignored; activate and onItemChanged clear it.
     */
    private boolean busy;

    private ContentLoadCallback helper;

    private int step;

    /**
     * Display text of the chosen type, shown on the first row of the form page.
     */
    private String label;

    public FormScreen(ScreenContext context, ViewContext screen)
    {
        super(context, screen);
        helper = new ContentLoadCallback(context, this);
    }

    /**
     * Five rows carry commands 1502 to 1506 and row indexes 0 to 4, and handleCommand maps each
     * command to a type code. Rows 3 and 4 hold 1506 and 1505, so the command order does not
     * follow the row order; for example, 1506 yields type 4 and 1505 yields type 0.
     */
    private DialogModel buildOptionsModel()
    {
        Vector options = new Vector(4);

        int n = 0;
        addRow(ResourceStrings.getString(645), 1502, options, n++);
        addRow(ResourceStrings.getString(641), 1503, options, n++);
        addRow(ResourceStrings.getString(644), 1504, options, n++);
        addRow(ResourceStrings.getString(642), 1506, options, n++);
        addRow(ResourceStrings.getString(643), 1505, options, n++);

        MenuHeader textSection = new MenuHeader(new MenuItemBuilder().setLabel(ItemKey.create(ResourceStrings.getString(646), StyleConstants.TITLE)).build(), null);

        return new DialogModel(0, title, textSection, options, null, null);
    }

    /**
     * The new dialog for the current step is built before the old one is disposed, and the old one
     * is disposed in both branches. Step 3 leaves no dialog at all.
     */
    private void refreshView() {
        SelectionDialog old = dialog;

        if (step == 3)
        {
            // dismiss
            dialog = null;
        }
        else
        {
            dialog = ComponentFactory.getInstance().createDialog(buildModel(), this);
            dialog.setSelectedIndex(-1);
        }

        if (old != null) {
            old.dispose();
        }
    }

    /**
     * Builds a bar with a single button that sends 501; handleCommand decides the meaning of 501
     * from the current step.
     */
    private static ButtonBar buildButton(Vector view, String text)
    {
        return new ButtonBar(new MenuItemBuilder().setLabel(ItemKey.create(text, StyleConstants.BUTTON)).setCommand(501).build(), null, null,
                        null);
    }

    /**
     * Logs the old and new step, then rebuilds the dialog for the new page.
     */
    private void setStep(int s)
    {
        Logger.log((short) 74, "m", "o="+step+",n="+s);

        step = s;
        refreshView();
    }

    /**
     * Records the type code and its label, then moves to the text entry page.
     */
    private void selectOption(String title, int ty) {
        index = ty;
        label = title;
        Logger.log((short) 74, "s", "t="+index);
        setStep(2);
    }

    private static void addRow(String ms1, int cmd, Vector model, int row) {
        model.addElement(new MenuItemBuilder().setLabel(ItemKey.create(ms1, StyleConstants.NORMAL)).setCommand(cmd).setIndex(row).build());
    }

    /**
     * Empty text is stored as null, so the later emptiness checks treat it as unset; repaint moves
     * to the form page.
     */
    private void setFilter(String value, boolean repaint) {
        if (TextUtil.isEmpty(value))
        {
            filter = null;
        }
        else
        {
            filter = value;
        }

        if (repaint)
        {
            setStep(0);
        }
    }

    /**
     * Setting state to 1 finishes the screen; it is closed and message 696 is shown before the
     * request is posted.
     */
    private void submitRequest(BaseRequest request)
    {
        state = 1;

        close();
        navigator.getStatusBar().showMessage(ResourceStrings.getString(696));
        EventBus.getInstance().post(request);
    }

    /**
     * With no filter text, message 635 is shown and the user is sent back to text entry, and no
     * request is built. Otherwise the request is dispatched and step 3 drops the dialog.
     */
    private void submit() {
        if (TextUtil.isEmpty(filter))
        {
            navigator.getStatusBar().showMessage(ResourceStrings.getString(635));

            Logger.log((short) 74, "nt");
            setStep(2);
            return;
        }

        SearchRequest request = new SearchRequest(index, filter, source, toggle.isEnabled(), target, pageCount, mode, flags, host, new SearchResultHandler(this));

        // Only the posting path sets state to 1 here; the helper path leaves state unchanged.
        if (toggle.isEnabled())
        {
            helper.start(request);
        }
        else
        {
            submitRequest(request);
        }

        setStep(3);
    }

    /**
     * Steps 0 and 3 both fall to the form model, but refreshView never asks for a model at step 3.
     */
    private DialogModel buildModel()
    {
        switch (step) {
            case 1:
            {
                return buildOptionsModel();
            }
            case 2:
            {
                return buildResultModel();
            }
            default:
                return buildFormModel();
        }
    }

    /**
     * Builds the text entry page: the header holds an editable input prefilled with the filter,
     * whose commands (1507) store the typed text. The item list stays empty, and the button (501)
     * returns to the form at step 2.
     */
    private DialogModel buildResultModel() {
        Vector buttons = new Vector();

        String label = (TextUtil.isEmpty(filter) ? "" : filter);

        MenuItem heading = new MenuItemBuilder().setLabel(ItemKey.create(ResourceStrings.getString(634), StyleConstants.TITLE)).build();
        MenuItem editRow = new MenuItemBuilder().setLabel(ItemKey.create(label, StyleConstants.INPUT)).setEditCommand(1507)
                        .setCommand(1507).setFlags(15).setLines(3).build();

        MenuHeader section = new MenuHeader(heading, editRow);

        ButtonBar buttonBar = buildButton(buttons, ResourceStrings.getString(130));

        return new DialogModel(15, title, section, buttons, buttonBar, null);
    }

    /**
     * Builds three rows: the type row (1501, back to options) showing the chosen label, the filter
     * row (1509, to text entry) showing prompt 633 or string 632 with the filter, and the toggle
     * row. The button sends 501, which submits.
     */
    private DialogModel buildFormModel() {
        Vector model = new Vector();

        MenuItemBuilder rowLayout = new MenuItemBuilder().setCommand(1501);

        ItemKey optionLabel = ItemKey.createBold(ResourceStrings.getString(646), StyleConstants.NORMAL);

        if (!TextUtil.isEmpty(label))
        {
            StyleConstants v = StyleConstants.SECONDARY;

            rowLayout.setLabel(new ItemKey[] { optionLabel, ItemKey.createBold(label, v) });
        }
        else
        {
            rowLayout.setLabel(optionLabel);
        }

        model.addElement(rowLayout.build());

        MenuItemBuilder labelRow = new MenuItemBuilder().setCommand(1509).setFlags(15);

        if (TextUtil.isEmpty(filter))
        {
            labelRow.setLabel(ItemKey.create(ResourceStrings.getString(633), StyleConstants.NORMAL));
        }
        else
        {
            labelRow.setLabel(new ItemKey[] { ItemKey.createBold(ResourceStrings.getString(632), StyleConstants.NORMAL),
                            ItemKey.createBold(filter, StyleConstants.SECONDARY) });
        }

        model.addElement(labelRow.build());
        model.addElement(buildToggleRow());

        ButtonBar buttonBar = buildButton(model, ResourceStrings.getString(637));

        MenuHeader textSection = new MenuHeader(new MenuItemBuilder().setLabel(
                        ItemKey.create(ResourceStrings.getString(636), StyleConstants.TITLE)).build(), null);

        return new DialogModel(0, title, textSection, model, buttonBar, null);
    }

    /**
     * The row's command 1508 flips the shared toggle, which is drawn through a TextSpan widget.
     */
    private MenuItem buildToggleRow() {
        String text = ResourceStrings.getString(638);

        if (toggle == null) {
            toggle = new ToggleState(false);
        }

        return new MenuItemBuilder().setLabel(ItemKey.create(text, StyleConstants.NORMAL)).setCommand(1508).setFlags(4)
                        .setWidget(TextSpan.ofSource(toggle, new ToggleColorPicker())).build();
    }

    @Override
    public void rebuild() {
        refreshView();
    }

    @Override
    public int handleKey(KeyPress event) {

        if (busy) {
            return state;
        }

        if (event.getDisplayIndex() == 8) {
            onBack();
        }
        else if (dialog != null) {
            dialog.handleKey(event);
        }

        return state;
    }

    @Override
    public int handlePointer(MotionSample event)
    {
        if (busy)
        {
            return state;
        }

        if (dialog != null)
        {
            dialog.handlePointer(event);
        }

        return state;
    }



    /**
     * Resets the form for each showing and starts on the options page, so a type is picked first;
     * setup values are kept.
     */
    @Override
    protected void activate() {
        state = 3;

        index = -1;
        label = null;
        filter = null;
        toggle = null;
        step = 1;
        busy = false;
        refreshView();
    }

    /**
     * These values are not touched by activate and are copied into the SearchRequest on each
     * submit.
     */
    public void setup(GeoPoint source, String x, GeoPoint target, int pageCount,
                    int mode, int flags) {

        this.source = source;
        this.title = x;
        this.target = target;
        this.pageCount = pageCount;
        this.mode = mode;
        this.flags = flags;
        show();
    }

    /**
     * menuEntry09 reapplies the current filter and moves to the form page; any other item is
     * handled as back.
     */
    @Override
    public void onItemChanged(MenuItem2 item, Object data) {
        if (item.equals(MenuItems.menuEntry09)) {
            setFilter(filter, true);
        }
        else {
            onBack();
        }

        busy = false;
    }

    @Override
    public boolean handleCommand(int cmd, int ty, Object data) {
        switch (cmd) {
            // On the text entry page, 501 returns to the form; on any other page it submits.
            case 501: {
                switch (step) {
                    case 2:
                    {
                        setStep(0);
                        return true;
                    }
                    default:
                    {
                        submit();
                        return true;
                    }
                }
            }

            case 502: {
                onBack();
                return true;
            }

            case 1501: {
                setStep(1);
                return true;
            }

            case 1502: {
                selectOption(ResourceStrings.getString(645), 1);
                return true;
            }

            case 1503: {
                selectOption(ResourceStrings.getString(641), 2);
                return true;
            }

            case 1504: {
                selectOption(ResourceStrings.getString(644), 3);
                return true;
            }

            case 1505: {
                selectOption(ResourceStrings.getString(643), 0);
                return true;
            }

            case 1506: {
                selectOption(ResourceStrings.getString(642), 4);
                return true;
            }

            // Stores the raw text without repainting; an empty string is caught later by the
            // isEmpty checks.
            case 1507: {
                filter = (String) data;
                return true;
            }

            // The toggle exists here because the 1508 row is produced only by buildToggleRow. The
            // existing dialog is refreshed in place, and UpdateException is ignored.
            case 1508: {
                toggle.setEnabled(!toggle.isEnabled());

                try
                {
                    dialog.refresh();
                }
                catch (UpdateException e)
                {
                    // ignore
                }

                return true;
            }

            case 1509: {
                setStep(2);
                return true;
            }

            default: {
                return super.handleCommand(cmd, ty, data);
            }
        }
    }

    @Override
    protected void deactivate() {
        state = 1;
        super.deactivate();
    }

    @Override
    public MenuItem2 getLeftItem() {
        return MenuItems.menuEntry07;
    }

    /**
     * Back from the form goes to text entry, and back from text entry goes to options. Back from
     * options logs the cancellation, sets state 1 and then runs the base handler, as any other
     * step does. Case 2 still matches even though it is listed after default.
     */
    @Override
    public void onBack() {
        switch (step)
        {
            case 0: {
                setStep(2);
                break;
            }

            case 1: {
                Logger.log((short) 74, "c");
                state = 1;
                // falls through to the default handling
            }

            default:
            {
                super.onBack();
                break;
            }

            case 2: {
                setStep(1);
                break;
            }
        }
    }

    /**
     * The screen is finished when state is 1 or 2.
     */
    @Override
    public boolean isFinished() {
        return state == 1 || state == 2;
    }

    /**
     * Exposes the ContentLoadCallback created in the constructor, which receives toggled
     * submissions.
     */
    public LoadHandler getLoadHandler() {
        return helper;
    }

}
