package html2;

import css.RenderContext;

/**
 * Lays out table cells in a grid. Row elements are kept first in children, and cells follow in
 * document order.
 */
public class TableElement extends BaseElement {
    /* Number of row elements kept at the front of children */
    private int skipCount;
    /* Largest colspan and rowspan honoured, as in the HTML table model */
    private static final int MAX_COLSPAN = 1000;
    /**
     * Row spans are stored as chars in rowState, and this bound keeps them within a char.
     */
    private static final int MAX_ROWSPAN = 65534;

    public TableElement(HtmlNode source) {
	super(source, false);
	collectCells(source);
    }

    /**
     * Positions the cells that end in the current row.  rowState holds,
     * for each column, the number of rows the cell there still spans; a
     * count of 1 means the cell ends in this row.  cellData holds the
     * cells being placed; placed cells are set to null.  sumPoint holds,
     * for each column, the height of the rows the cell has spanned so far.
     * result is the height of the row.
     */
    private int flushRow(BaseElement[] cellData, StringBuffer rowState,
				int[] sumPoint) {
	int x, y1, y2;
	int result=0;
	for (x = 0; x < cellData.length; ++x) {
	    y1 = rowState.charAt(x);
	    y2 = sumPoint[x];
	    BaseElement cell = cellData[x];
	    if (y1 != 1 || cell == null)
		continue;
	    // Row height is the most any ending cell needs beyond the rows it already spans. A cell of
	    // height 50 whose first row was 20 needs 30 here.
	    result = Math.max(result, cell.pos - y2);
	}
	for (x = 0; x < cellData.length; ++x) {
	    y1 = rowState.charAt(x);
	    y2 = sumPoint[x];
	    BaseElement cell = cellData[x];
	    // Ending cells are shifted and stretched so their bottoms all meet at the row's bottom.
	    if (y1 == 1 && cell != null) {
		int x1 = cell.pos;
		cell.pos = y2 + result;
		cell.shiftContent(cell.pos - x1);
		cell.setHeight(cell.getHeight() + cell.pos - x1);
		cellData[x] = null;
	    }
	    // Every column still spanned moves down one row and adds this row's height.
	    if (y1 > 0) {
		rowState.setCharAt(x, (char) (y1 - 1));
		sumPoint[x] += result;
	    }
	}
	return result;
    }

    private void layoutCells(int width, boolean vertical, boolean query) {
	int x, y;
	StringBuffer rowState = new StringBuffer();
	int x_adj, y_adj;
	RenderContext style = node.getContext();

	// x_adj and y_adj are added to every cell's left and top. beb and bb are added to the width
	// and height at the end.
	x_adj = style.getLength(41, width) +
	    style.getLength(46, width);
	x_adj += style.getLength(27,
			      width);
	int beb = style.getLength(39, width) +
	    style.getLength(44, width);
	beb += style.getLength(25,
				   width);
	y_adj = style.getLength(38, width) +
	    style.getLength(43, width);
	y_adj += style.getLength(24,
			width);
	int bb = style.getLength(40, width) +
	    style.getLength(45, width);
	bb += style.getLength(26, width);

	/* Width available to the columns */
	int new_width;
	/* Fixed table width, 0 if there is none */
	int bee;
	if (vertical) {
	    new_width = getMaxWidth(width);
	    bee = 0;
	} else if (style.isSet(52, true)) {
	    new_width = bee = style.getLength(52, width);
	} else {
	    new_width = width - x_adj - beb;
	    bee = 0;
	}

	int nc = children.size()-skipCount;

	/* Column where each cell starts */
	int[] colstart_ar = new int[nc];

	/* Index of the row of each cell */
	int[] rowindex_ar = new int[nc];

	/* Column span of each cell */
	int[] colspan_ar = new int[nc];

	/* Row span of each cell */
	int[] rowspan_ar = new int[nc];

	HtmlNode last_row = null;
	int rowcount = 0;
	int colstart = 0;
	for (x = 0; x<nc; ++x) {
	    BaseElement cell = (BaseElement) children.elementAt(skipCount+x);
	    HtmlNode cn;
	    cn = cell.getNode();
	    // A new row starts whenever a cell's parent differs from the previous cell's, so cells of
	    // one row must be adjacent in children.
	    if (last_row == null) {
		last_row = cn.getParent();
	    } else if (last_row != cn.getParent()) {
		last_row = cn.getParent();
		++rowcount;
		int off;
		for (off = 0; off < rowState.length(); ++off) {
		    char val = rowState.charAt(off);
		    if (val > 0)
			rowState.setCharAt(off, (char) (val - 1));
		}
		colstart = 0;
	    }
	    /* Skip columns still taken by cells of the rows above */
	    while (colstart < rowState.length() &&
		   rowState.charAt(colstart) > 0)
		++colstart;
	    int rs = Math.min(Math.max(cn.getIntAttribute("rowspan", 1), 1),
			      MAX_ROWSPAN);
	    int cs = Math.min(Math.max(cn.getIntAttribute("colspan", 1), 1),
			      MAX_COLSPAN);
	    colstart_ar[x] = colstart;
	    rowindex_ar[x] = rowcount;
	    colspan_ar[x] = cs;
	    rowspan_ar[x] = rs;
	    // Columns are created as needed, so the column count is the widest row counting colspans.
	    while (rowState.length() < colstart + cs)
		rowState.append(1);
	    int off = 0;
	    while (off < cs) {
		rowState.setCharAt(colstart, (char) rs);
		++off;
		++colstart;
	    }
	}

	/* We maintain some information about each column. */
	int[] span1min = new int[rowState.length()];
	int[] span1pref = new int[rowState.length()];
	int[] span1max = new int[rowState.length()];
	boolean[] fixed = new boolean[rowState.length()];
	for (y = 0; y < nc; ++y) {
	    if (colspan_ar[y] != 1) continue;
	    BaseElement cell = (BaseElement) children.elementAt(skipCount+y);

	    colstart = colstart_ar[y];
	    span1min[colstart] = Math.max(span1min[colstart],
					  cell.getMinWidth(new_width));
	    span1pref[colstart] = Math.max(span1pref[colstart],
					   cell.getPreferredWidth(new_width));
	    span1max[colstart] = Math.max(span1max[colstart],
					  cell.getMaxWidth(new_width));
	    RenderContext cell_style =
		(cell.getNode()).getContext();
	    boolean e = fixed[colstart];
	    fixed[colstart] = cell_style.isSet(52, false) | e;
	}

	/* Spreads what spanning cells need over the columns they span */
	for (x = 0; x < nc; ++x) {
	    BaseElement cell = (BaseElement) children.elementAt(skipCount+x);
	    if (colspan_ar[x] > 1) {
		int first = colstart_ar[x];
		int span = colspan_ar[x];
		int spanmin = 0;
		int notfixed = 0;
		int spanmax = 0;
		int ext;
		for (ext = 0; ext < span; ++ext) {
		    spanmin += span1min[first + ext];
		    spanmax += span1max[first + ext];
		    if (!fixed[first + ext])
			++notfixed;
		}
		if (notfixed == 0)
		    notfixed = span;

		// A spanning cell's shortfall is shared evenly over its non-fixed columns, or over all of
		// them if every column is fixed, and rounded up. A min of 100 over columns of 30 and 30
		// gives (40+1)/2 = 20 each. Cells are handled in order, so later cells see earlier
		// increases.
		int diff = Math.max(
		    (cell.getMinWidth(new_width) -
		     spanmin +
		     notfixed - 1) / notfixed, 0);
		int diff2 = Math.max(
		    (cell.getMaxWidth(new_width) -
		     spanmax +
		     notfixed - 1) / notfixed, 0);

		for (y = 0; y < span; ++y) {
		    if (notfixed == span ||
			!fixed[first + y]) {
			span1min[first + y] += diff;
			span1max[first + y] += diff2;
		    }
		}
	    }
	}

	int summin = 0;
	int sumpref = 0;
	int summax = 0;

	for (x = 0; x < span1min.length; ++x) {
	    summin += span1min[x];
	    span1pref[x] = Math.max(span1min[x], span1pref[x]);
	    sumpref += span1pref[x];
	    // A fixed column never grows beyond its preferred width.
	    span1max[x] = fixed[x] ? span1pref[x] : span1max[x];
	    summax += span1max[x];
	}

	// The query pass stops here after storing the sums and places nothing.
	if (query) {
	    minWidth = Math.max(summin, bee);
	    maxWidth = summax;
	    return;
	}

	// When every maximum fits, the maxima become the starting widths.
	if (summax < new_width) {
	    System.arraycopy(span1max, 0, span1min, 0, span1min.length);
	    summin = summax;
	}
	int total;
	if (new_width > summin &&
	    sumpref > summin) {
	    int diff = Math.min(new_width, sumpref) - summin;
	    total = summin;

	    /* Shares out extra space */
	    for (x = 0; x < span1min.length; ++x) {
		// Extra space goes to columns in proportion to pref minus min. Integer division can leave
		// total a little short of new_width.
		int diff2 = (span1pref[x] - span1min[x]) *
		    diff / (sumpref - summin);
		span1min[x] += diff2;
		total += diff2;
	    }
	} else {
	    total = summin;
	}

	if (new_width > sumpref &&
	    summax > summin) {
	    int diff = new_width - sumpref;
	    for (x = 0; x < span1min.length; ++x) {
		if (fixed[x])
		    continue;
		// Space beyond the preferred sum goes to non-fixed columns in proportion to their maximum.
		int diff2 = (span1max[x] * diff) / summax;
		span1min[x] += diff2;
		total += diff2;
	    }
	}

	// summax > 0 implies at least one column, so the division below never divides by zero. Its
	// remainder stays unassigned.
	if (style.isSet(52, true) &&
	    summax > 0) {
	    if (new_width > total) {
		int diff = (new_width - total) / span1min.length;
		for (x = 0; x < span1min.length; ++x) {
		    span1min[x] += diff;
		    total += diff;
		}
	    }
	}
	// contentHeight is passed to setWidth below.
	contentHeight = total + x_adj + beb;


	this.marginLeft = style.getLength(41,
				     width);
	marginRight = style.getLength(39,
						width);

	/* Centres the table when both sides are 1001 */
	if (!vertical &&
	    style.getKeyword(41) == 1001 &&
	    style.getKeyword(39) == 1001) {
	    marginRight = (width - x_adj - beb - total)/2;
	    this.marginLeft = marginRight;
	    contentHeight += this.marginLeft + marginRight;
	}

	int extend = this.marginLeft;
	BaseElement[] cellData = new BaseElement[span1min.length];
	int[] sumPoint = new int[span1min.length];
	// rowState is reused during placement to count the rows each column is still spanned.
	for (x = 0; x < rowState.length(); ++x)
	    rowState.setCharAt(x, (char) 0);

	clearBoxes();

	StringBuffer summary = new StringBuffer();
	int columndone = 0;
	int cp=0;
	int row = 0;
	for (x = 0; x < nc; ++x) {
	    BaseElement cell = (BaseElement) children.elementAt(skipCount+x);
	    addBox(cell);

	    /* If we've finished the row, flush all of the cells,
	     * and start again. */
	    if (row != rowindex_ar[x]) {
		int rs1 = flushRow(cellData, rowState, sumPoint);
		cp += rs1;
		summary.append((char) rs1);
		extend = this.marginLeft;
		row = rowindex_ar[x];
		columndone = 0;
	    }

	    for (; colstart_ar[x] > columndone; ++columndone) {
		extend += span1min[columndone];
	    }
	    /* Start point of cell */
	    cellData[columndone] = cell;
	    sumPoint[columndone] = 0;

	    cell.setX(x_adj + extend);
	    cell.setY(y_adj + cp);

	    /* Width */
	    int tw = 0;
	    for (y = 0; y < colspan_ar[x]; ++y) {
		tw += span1min[columndone+y];
		rowState.setCharAt(columndone+y, (char) rowspan_ar[x]);
	    }
	    cell.layout(tw, null, false);
	    extend += tw;
	    columndone += colspan_ar[x];
	}
	// The last row has no following cell to trigger its flush.
	summary.append((char) flushRow(cellData, rowState, sumPoint));

	/* Row elements get the full table width and their row's height */
	int cy = 0;
	// Row heights are kept as chars, so each must stay below 65536. The n-th row element gets the
	// n-th row's height and the full table width.
	for (x=0; x < summary.length(); ++x) {
	    int l = summary.charAt(x);
	    if (x < skipCount) {
		BaseElement cell =
		    (BaseElement) children.elementAt(x);
		cell.offsetX = 0;
		cell.offsetY = 0;
		cell.contentHeight = total;
		cell.pos = l;
		cell.setBounds(0, cy, total, l);
		insertBox(cell, x);
	    }
	    cy += l;
	}
	pos = y_adj + cy + bb;
	setWidth(contentHeight);
	setHeight(pos);
    }

    /**
     * Lays out the table's cells at the given width, unless it was
     * already laid out at that width and no parent is given.
     */
    @Override
    public void layout(int width, LineState parent,
			      boolean vertical) {
	// A repeat layout at the same width is skipped only when no parent needs space consumed.
	if (laidOut && width == cachedWidth && parent == null)
	    return;
	laidOut = true;
	cachedWidth = width;
	layoutCells(width, vertical, false);
	if (parent != null)
	    parent.consume(pos);
    }

    /**
     * Collects the elements below the given node into children: elements
     * of display 1214 are added as cells, elements of display 1208 are
     * kept at the front of the list and searched further, and all other
     * elements are only searched further.
     */
    void collectCells(HtmlNode node) {
	int z;
	for (z = 0; z < node.getChildCount(); ++z) {
	    if (node.getChildType(z) != 1)
		continue;
	    HtmlNode child = node.getChild(z);
	    int displaystyle = child.getContext().getKeyword(5);

	    // Cells are not searched further. Row elements are inserted at skipCount, which keeps them
	    // in document order.
	    if (displaystyle == 1214)
		children.addElement(new BaseElement(child, new boolean[] {false,true}));
	    else {
		if (displaystyle == 1208)
		    children.insertElementAt(new BaseElement(child, false),
					     skipCount++);
		collectCells(child);
	    }
	}
    }

    @Override
    protected void measureWidth(int y) {
	// Runs the query pass, which stores minWidth and maxWidth and places no cells.
	needsLayout = true;
	layoutCells(y, false, true);
    }
}
