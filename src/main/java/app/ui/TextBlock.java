/*
 * Lays out text segments, each with its own font and optional color, as rows of TextWidget
 * children that wrap to the block's width and are aligned row by row. setContent, setAlign and
 * width changes all rebuild through layoutLines, which puts every font on the largest ascent's
 * baseline and sets the block height. alignLine shifts one finished row and keeps the largest
 * right edge seen in contentHeight.
 */
package app.ui;

import app.text.Font;
import html.TextUtil;

public class TextBlock extends WidgetContainer
{
    private Font fonts[];
    private String lines[];
    private int[] colors;
    private boolean wrapEnabled;
    private int contentHeight, alignment;
    
    private void layoutLines() {
        int maxWidth = getWidth();
        int maxLineHeight, ascent, yPos; 
        // Children are rebuilt from scratch, because alignLine addresses them by the order in
        // which they are added here.
        removeAll(); 
        if (this.lines == null) {
            setHeight(0);
            return;
        } else {
            maxLineHeight = ascent = 0;
            for(int j = 0; j < this.fonts.length; j++) {
                maxLineHeight = Math.max(maxLineHeight, this.fonts[j].getHeight());
                ascent = Math.max(ascent, this.fonts[j].getAscent());
            }
        }
        int lineHeight, y = 0, x = 0, prevWidth = 0;
        int color = 0xFF000000, partIdx, index = 0, lastLineStartIdx = -1;
        String lineParts[];
        contentHeight = 0; partIdx = 1;
        for(int i = 0; i < this.lines.length; i++) {
            // A segment ending in a newline closes its row; the emptiness check keeps charAt off
            // empty strings. fonts, and colors when given, need an entry for every segment.
            boolean flag = !TextUtil.isEmpty(this.lines[i]) && 
                            this.lines[i].charAt(this.lines[i].length() - 1) == '\n';
            if(this.wrapEnabled)
                lineParts = WidgetPainter.wrapLines(maxWidth, 0x7fffffff, 
                                       this.fonts[i], this.lines[i], x, true);
            else
                lineParts = new String[]{
                                WidgetPainter.wrapText(
                                        this.lines[i], this.fonts[i], maxWidth, true) };
            if(this.colors != null) color = this.colors[i];
            // A row-closing segment that also began its row gets a tighter line height: font 12
            // where the tallest font is 20 gives 12 + (8 >> 2) = 14, while continuation segments
            // use the full 20.
            lineHeight = ((flag || i == this.lines.length - 1) && partIdx != 0)? 
                     (this.fonts[i].getHeight() + 
                                        ((maxLineHeight - this.fonts[i].getHeight()) >> 2)):maxLineHeight;
            for(int k = 0; k < lineParts.length; k++)
            {
                // Moves each part down by the gap between the largest ascent and this font's
                // ascent, so mixed fonts share a baseline: 12 against 9 drops the part 3 pixels.
                int f = (y + k * lineHeight + ascent) - this.fonts[i].getAscent();
                TextWidget textWidget = new TextWidget(x, f, this.fonts[i], lineParts[k]);
                textWidget.setColor(color); addChild(textWidget);
                
                // A part at column 0 starts a new row, so the pending row before it is aligned
                // now.
                if(x == 0) {
                    if(lastLineStartIdx != -1)
                        alignLine(lastLineStartIdx, index - 1);
                    else {
                        int tmp_w = textWidget.getWidth() + textWidget.getX();
                        if(tmp_w > contentHeight) 
                            contentHeight = tmp_w;
                    }
                    lastLineStartIdx = index;
                }
                index++;
                // Records where a following segment continues: after this part plus a 4-pixel gap,
                // or at column 0 after an empty wrapped part.
                if(k == 0)
                    prevWidth = textWidget.getWidth() + x + 4;
                else 
                    prevWidth = lineParts[k].length() != 0? textWidget.getWidth() + 4:0;
                x = 0;
            }
            
            if(flag) {
                if(lastLineStartIdx != -1)
                    alignLine(lastLineStartIdx, index - 1);
                // y advances by parts times lineHeight plus the gap up to the full height, so one
                // part at 14 with a maximum of 20 moves y by 20.
                y += lineParts.length * lineHeight + (maxLineHeight - lineHeight);
                x = 0; lastLineStartIdx = -1; partIdx = 1;
            } else {
                y += (lineParts.length - 1) * lineHeight;
                // Without a newline, the next segment continues on the last row reached, at
                // prevWidth.
                x = prevWidth; partIdx = 0;
            }
        }
        if(lastLineStartIdx != -1)
            alignLine(lastLineStartIdx, index - 1);
        setHeight(y + maxLineHeight);
    }
    
    /**
     * The row's last child marks its right edge: alignment 1 centers the row, 2 pushes it right,
     * others leave it. Width 200 with a row ending at 150 and centering adds 25 to each child's x.
     */
    private void alignLine(int index1, int index2) {
        Widget widget = getChild(index2);
        int i = 0;
        switch(this.alignment)
        {
        case 1:
            i = (getWidth() - widget.getX() - widget.getWidth()) / 2;
            break;
        case 2:
            i = getWidth() - widget.getX() - widget.getWidth();
            break;
        default:
            break;
        }
        if(i != 0)
            for(; index1 <= index2; index1++)
            {
                Widget widget1 = getChild(index1);
                widget1.setX(widget1.getX() + i);
            }
        int j = widget.getWidth() + widget.getX();
        contentHeight = j <= this.contentHeight ? this.contentHeight:j;
    }
    
    public int getContentHeight() { return this.contentHeight; }

    public void setContent(Font fonts[], String lines[], int[] colors, boolean wrapEnabled) {
        this.fonts = fonts; this.lines = lines;
        this.colors = colors; this.wrapEnabled = wrapEnabled;
        if(this.fonts != null);
        layoutLines();
    }
    
    @Override
    protected void onResized(int prevX, int prevY, int prevWidth, int prevHeight) {
        // The height set inside layoutLines keeps the width, so it does not start another layout.
        if(prevWidth != getWidth()) layoutLines();
    }
    
    public void setAlign(int pos) {
        if(pos != alignment) { alignment = pos; layoutLines(); }
    }
    
    public TextBlock(int i, int j, int k, Font fonts[], String lines[], int colors[]) {
        this(i, j, k, fonts, lines, colors, true);
    }
    
    public TextBlock(int i, int j, int k, Font fonts[], String lines[]) { 
        this(i, j, k, fonts, lines, null, true);
    }
    
    public TextBlock(int i, int j, int k, Font fonts[], String lines[], int colors[], boolean flag) {
        // Starts at height 0; setContent then builds the children and sets the real height.
        super(i, j, k, 0);
        this.wrapEnabled = true; 
        setContent(fonts, lines, colors, flag);
    }
   
    public TextBlock(int i, int j, int k, Font fonts[], String lines[], boolean flag) {
        this(i, j, k, fonts, lines, null, flag);
    }

}
