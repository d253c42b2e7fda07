package app.browser;

import app.input.KeyPress;
import ui.widget.Container;
import ui.widget.Entry;
import ui.widget.Host;
import ui.widget.Panel;
import ui.widget.RadioGroup;
import ui.widget.TabEntry;
import ui.widget.TabbedPane;
import ui.widget.Widget;

import text.ChoiceMark;
import text.TextItem;

import app.strings.Decorations;
import app.strings.ResourceStrings;
import app.strings.Theme;

import java.util.Vector;

import document.Block;
import document.DocumentItem;
import document.EmbeddedItem;
import document.ItemGroup;
import document.ItemView;
import document.StyledText;
import document.Table;
import document.TableRow;
import document.TextNode;

import app.mapview.SuggestMovementMethod;
import app.mapview.MenuItemBuilder;
import app.mapview.Markup;
import app.mapview.WidgetUtils;

import app.text.Font;
import view.SelectionHolder;

/** Implements the compound item view of the document */
public class PageView extends BrowserScreen 
	implements SelectionHolder, ItemView {

	/** The item group shown by the tabs */
	private ItemGroup items;
	
	/** The saved focus index of each tab */
	private int[] savedSelection;
	/** The index of the selected item */
	private int selectedIndex;

	/**
	 * Creates a textual item.
	 * @param   widget     the widget
	 * @param   unit       the specification of the unit
	 * @param   clickable  the group of clickable elements
	 * @return  the textual item
	 **/
	private TextItem createTextItem(Panel widget,
			SuggestMovementMethod unit, RadioGroup clickable) {
		// fonts[0] is used as both the choice model's font and the item's base font.
		Font[] fonts = Markup.fontsFor(unit.lines);
		ChoiceMark pos = new ChoiceMark(fonts[0], clickable);
		/* construct a string representation */
		String s = "";
		// The lines are joined with "\n" between them and none after, so {"a","b"} gives "a\nb"
		// and an empty array gives "".
		for (int i = 0; i < unit.lines.length; i++) {
			s += unit.lines[i];
			if (i < unit.lines.length - 1)
				s += "\n";
		}
		int prop = 0;
		TextItem edit = new TextItem(prop, 0,
				WidgetUtils.getWidth(widget), fonts[0], s,
				fonts, pos, 1);
		WidgetUtils.bind(widget, edit).setSource(unit);
		return edit;
	}

	/**
	 * Builds a row layout.
	 * @param   row the specification of the table row
	 * @param   s   the widget, into which the items are inserted
	 **/
	private void buildRowLayout(TableRow row, Panel s) {
		addBlockInline(row.leading, s, true);
		// All cells of one row share a single group.
		RadioGroup pos = new RadioGroup();
		for (int j = 0; j < row.cells.length; j++) {
			TextItem item = createTextItem(s, row.cells[j], pos);
			// Only the cell whose index equals row.selected is selected, so an out-of-range value
			// selects none.
			if (j == row.selected)
				item.select();
		}
		addBlockItem(row.trailing, s, false);
	}
	
	/**
	 * Builds the tabbed list of the contained items.
	 * @param selectedIdx    the index of the tab to be selected
	 * @param savedSelection the focused widget index of each tab, or null
	 * @return the built list
	**/
	protected TabbedPane createModel(int selectedIdx, int[] savedSelection) {
		Font defaultFont = Theme.getDefaultFont();
		int width = display.getWidth(false);
		/* if the scroll bar occupies some space */
		if (Settings.isScrollBarVisible()) {
			// When the scroll bar is visible, the tabs get the display width minus the scroll
			// bar's width.
			width -= display.getScrollBarWidth();
		}
		TabbedPane l = new TabbedPane(Markup.TAB_COLOR, Markup.TAB_TEXT_COLOR,
				display.getLineHeight(), width, defaultFont, false);
		// With a single child, no tab strip is shown.
		if (this.items.children.length == 1)
			l.hideTabs();
		Vector widgets = new Vector();
		for (int i = 0; i < this.items.children.length; i++) {
			DocumentItem item = this.items.children[i];
			// Each child gets exactly one panel, so tab index equals child index. onKeyCode and
			// the saved selections rely on that.
			Panel s = WidgetUtils.createPanel((Host) l);
			// An unmatched kind leaves the panel empty but still adds a tab, which keeps the
			// indexes aligned.
			switch (item.kind) {
			case 1:
				switch (item.type) {
				case 8:
				case 10:
					handleSelectKey((EmbeddedItem) item, s);
					break;
				default:
					layoutNode((TextNode) item, s);
				}
				break;
			case 10:
				buildRowLayout((TableRow) item, s);
				break;
			case 5:
				addStyledText((StyledText) item, s);
				break;
			case 4:
				layoutTable((Table) item, s);
				break;
			case 3:
				layoutBlocks((Block) item, s);
				break;					
			}
			widgets.addElement(new TabEntry(s,
					item.title, defaultFont));
			// Policy 2 applies when this tab has no saved index: the array is null, too short, or
			// holds -1.
			if (savedSelection == null || i >= savedSelection.length || savedSelection[i] == -1) {
				s.setFocusPolicy(2);
			} else {
				Widget w = WidgetUtils.getWidgetAt((Container) s, savedSelection[i]);
				// A saved index that matches no widget leaves the focus unchanged.
				if (w != null) {
					s.setFocused(w);
				}
			}
		}
		/* insert the widgets into the model */
		l.setEntries(widgets);
		// Only an index at or past the end falls back to the first tab.
		if (selectedIdx < widgets.size()) {
			l.select(selectedIdx);
		} else {
			l.select(0);
		}
		/* append a navigation link to every tab */
		if (WidgetUtils.needsNavigation(l)) {
			for (int i = 0; i < widgets.size(); i++) {
				TabEntry item = (TabEntry) widgets.elementAt(i);
				Panel s = (Panel) item.getContent();
				String text = ResourceStrings.getString(800);
				// The link text is string 800 followed by " »".
				text += " \u00bb";
				addTextAt(text, s, 4, new MenuItemBuilder().setLayout(9).build());
			}
		}
		return l;
	}

	@Override
	public void buildPage() {
		if (this.items != null) {
			TabbedPane list = createModel(selectedIndex, savedSelection);
			this.container = list;
			// Drawing goes to the panel of the tab selected above.
			this.drawContext = (Panel) list.getSelectedContent();
			if (this.items.type == 1)
				this.container.setDecoration(Decorations.PRIMARY);
		}
	}

	/**
	 * Sets the selected index of the list to the given value.
	 * @param i the value to be set
	 **/
	@Override
	public void setSelectedIndex(int i) {
		((TabbedPane) this.container).select(i);
	}

	/** Stores the focused widget index of each tab into the given array */
	@Override
	public void saveSelection(int[] selection) {
		Vector v = ((TabbedPane) this.container).getEntries();
		// selection must have one slot per tab, or the store fails.
		for (int j = 0; j < v.size(); j++) {
		   	Container w = (Container) ((Entry) v.elementAt(j)).getContent();
			Widget item = w.getFocusedChild();
			selection[j] = WidgetUtils.indexOf(w, item);
		}
	}

	@Override
	protected boolean onKeyCode(KeyPress evt, int key) {
		// The key goes first to the selected panel together with its matching child. Only an
		// unhandled key reaches the superclass.
		if (!handleFocusKey(evt, (Panel) ((TabbedPane) container).getSelectedContent(), this.items.children[((TabbedPane) container).getSelectedIndex()]))
			return super.onKeyCode(evt, key);
		return true;
	}

	/** Restores the focused widget of each tab from the saved selection */
	@Override
	public void restoreSelection(int[] selection) {
		Vector boxes = ((TabbedPane) container).getEntries();
		for (int i = 0; i < boxes.size(); i++) {
			Panel panel = (Panel) ((Entry) boxes.elementAt(i)).getContent();
		   	// This reads the passed selection, so it must be non-null and hold an entry for
		   	// every tab.
		   	Widget item = WidgetUtils.getWidgetAt((Container) panel, selection[i]);
			if (item != null) {
				panel.setFocused(item);
			}
		}
	}

	@Override
	public DocumentItem getParent() {
		return this.items;
	}

	@Override
	public int getSelectedIndex() {
		return ((TabbedPane) this.container).getSelectedIndex();
	}

	/** Selects the next tab, wrapping around to the first one */
	@Override
	public void selectNext() {
		TabbedPane list = (TabbedPane) this.container;
		// Selection wraps around. For example, with 3 tabs, index 2 goes to 0.
		int index = (list.getSelectedIndex() + 1) % list.getEntries().size();
		setSelectedIndex(index);
	}

}
