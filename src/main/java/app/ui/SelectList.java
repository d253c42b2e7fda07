/*
 * An abstract vertical list whose items come from subclasses through getItemCount, getItemText,
 * isItemEnabled, selectItem and setPressed. Its position comes from an anchor point and alignment
 * bits and is reapplied whenever the width or height changes. Each added item grows the height by
 * one font line plus itemHeight and widens the list to its widest item. Keys move the selection
 * with wrap-around over disabled items or choose the selected item, touches map a y coordinate to
 * an item index, and painting runs from the bottom up with the title, if any, above the first
 * item.
 */
package app.ui;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;

/**
 * Виджет списка вариантов.
 * Рисует и управляет списком вариантов с подсветкой выбранного элемента и обработкой навигационных/сенсорных событий.
 */

public abstract class SelectList extends Widget {

    // Обычный фон, граница и цвета текста
    protected int backgroundColor = 0xFFFFFF;
    protected int borderColor = 0xFF4B4B4B;
    protected int textColor = 0xFF000000; // цвет неподсвеченного текста
    protected int highlightColor = 0xFFFFFFFF; // цвет подсветки
    private int disabledColor = 0xFFC8C8C8; // цвет отключенного текста

    private int arrowColor = 0xFFB5D5F9; // цвет рамки курсора

    private Font titleFont; // шрифт заголовка списка
    private String title;
    protected Font itemFont;
    protected Font selectedFont;

    private int selectedIndex; // текущий выбранный элемент
    private int anchorY;
    private int anchorX;
    private int alignment;
    /**
     * Vertical padding per row, added to each item's font height and once more at construction.
     */
    private final int itemHeight;

    private boolean showBorder = true;

    public SelectList(Font titleFont, String title, Font itemFont, int anchor, int x, int y, int itemHeight) {
        this.titleFont = titleFont;
        this.title = title;
        this.itemFont = itemFont;
        this.selectedFont = itemFont;
        this.anchorY = y;
        this.alignment = anchor;
        this.anchorX = x;
        this.itemHeight = itemHeight;

        // The list starts one padding row tall; a title adds its font line plus another padding
        // row, and its text width sets the initial width.
        this.setHeight(itemHeight);

        if (title != null) {
            setWidth(textWidth(title));
            setHeight(getHeight() + titleFont.getHeight() + this.itemHeight);
        }

        layoutX();
        layoutY();

    }

    protected void onItemAdded(int index) {
        // Keeps the same item selected when an item is inserted above it.
        if (index < selectedIndex && this.getItemCount() > 0) {
            ++selectedIndex;
        }

        // Each item adds one font line plus itemHeight, so a 14 px font with itemHeight 6 adds 20
        // px.
        setHeight(itemFont.getHeight() + itemHeight + getHeight()); //получаем новую высоту
        // y is recomputed because a bottom or centre anchor depends on the height.
        layoutY();

        // расширяем список, если новый элемент шире
        int lastW = measureItem(index);
        if (getWidth() < lastW) {
            setWidth(lastW);
            layoutX();
        }
    }


    private void layoutX() {
        // Bit 4 aligns the right edge to anchorX, bit 2 centres on it, otherwise the left edge
        // sits at anchorX; width 100 and anchorX 240 with bit 4 give x 140.
        if ((alignment & 4) != 0) {
            setX(anchorX - getWidth());
        } else if ((alignment & 2) != 0) {
            setX(anchorX - (getWidth() >> 1));
        } else {
            setX(anchorX);
        }
    }

    private void layoutY() {
        // Bit 0x20 puts the bottom at anchorY, bit 0x10 centres on it, otherwise the top is at
        // anchorY.
        if ((alignment & 0x20) != 0) {
            setY(anchorY - getHeight());
        } else if ((alignment & 0x10) != 0) {
            setY(anchorY - (getHeight() >> 1));
        } else {
            setY(anchorY);
        }
    }


    private void drawCursor(Canvas2 g, int offsetX, int offsetY) {
        if (showBorder) {
            // The cursor spans one row, starting half an itemHeight above the text y and 3 px left
            // of the text x.
            WidgetPainter.drawFaceFrame(g, offsetX - 4 + 1, offsetY - (itemHeight >> 1), getWidth() - 2, itemFont.getHeight() + itemHeight);
        } else {
            g.setColor(arrowColor);
            // Without a border the cursor is a filled rectangle that is 1 px shorter at the top
            // and at the bottom.
            g.fillRect(offsetX - 4 + 1, offsetY - (itemHeight >> 1) + 1, getWidth() - 2, itemFont.getHeight() + itemHeight - 2);
        }
    }

    private void drawBackground(Canvas2 g, int offsetX, int offsetY) {
        g.setColor(backgroundColor);
        g.fillRect(offsetX, offsetY, getWidth(), getHeight());

        g.setColor(borderColor);
        g.drawRect(offsetX, offsetY, getWidth() - 1, getHeight() - 1);
    }

    public abstract int getItemCount();

    /**
     * По y координате - возвращает индекс элемента, на который указывает точка
     */
    private int indexAt(int y) {
        int c = getHeight();

        if (title != null) {
            // The title row is taken off both the total height and the point before indexing.
            int adds = titleFont.getHeight() + itemHeight;
            c -= adds;
            y -= adds;
        }

        // если точка в пределах высоты списка, вычисляем индекс элемента
        if (y >= 0 && y < c) {
            // Integer division that assumes equal rows: the row size is scaled by 256 and y is
            // scaled to match; with c 100 and 5 items, (100<<16)/(5<<8) = 5120, and y 45 gives
            // 11520/5120 = 2.
            return (y << 8) / ((c << 16) / (getItemCount() << 8));
        }
        return -1;
    }

    protected abstract int selectItem(int index);

    public int getEventIndex(KeyPress event) {

        int n = event.getRepeatCount();

        switch (n) {

            case 1:
            case 9:
                // Moves up, wrapping to the last item and skipping disabled items, and stops on
                // returning to the start so a list with every item disabled does not loop forever.
                final int origin = selectedIndex;
                do {
                    setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : getItemCount() - 1);
                } while (!isItemEnabled(selectedIndex) && selectedIndex != origin);
                return -2;
            case 2:
            case 10:
                final int last = selectedIndex;
                do {
                    // Moves down, wrapping to 0, with the same stop at the starting item.
                    setSelectedIndex(selectedIndex < getItemCount() - 1 ? selectedIndex + 1 : 0);
                } while (!isItemEnabled(selectedIndex) && selectedIndex != last);
                return -2;

            case 7:
                // A disabled selected item consumes the key without being chosen.
                if (isItemEnabled(selectedIndex)) {
                    setPressed(true);
                    return selectItem(selectedIndex);
                }
                return -2;

            case 8:
                setPressed(false);
                return -2;
            default: {
                // Subclasses may map a key straight to an item, which is then selected and chosen
                // at once.
                int i = findKeyIndex(event);
                if (i != -1) {
                    setSelectedIndex(i);
                    return selectItem(selectedIndex);
                }
                return super.getEventIndex(event);
            }
        }
    }

    protected int hitTestPrimary(MotionSample event, int deviceX, int deviceY) {
        if (!this.isVisible()) {
            return -1;
        }
        // Points outside the width miss; the y test is left to indexAt.
        if (deviceX < 0 || deviceX >= getWidth()) {
            return -1;
        }

        //Формулой получаем новое значение - индекс выбранного элемента
        int i = indexAt(deviceY);
        if (i < 0 || !isItemEnabled(i)) {
            return -1;
        }

        setSelectedIndex(i);
        // An inactive motion only moves the selection; an active one also presses and chooses the
        // item.
        if (event.isMotionActive()) {
            setPressed(true);
            return selectItem(i);
        }
        return -2;
    }

    public int textWidth(String text) {
        // 4 px padding on each side, the same 8 px as measureItem.
        return titleFont.stringWidth(text) + 8;
    }

    public void setAnchor(int anchor, int x, int y) {

        this.alignment = anchor;
        this.anchorX = x;
        this.anchorY = y;

        layoutX();
        layoutY();
    }

    protected void drawItemExtras(Canvas2 g, int rightX, int y, int itemIndex) {
    }

    protected int getExtraWidth() {
        return 0;
    }

    protected int findKeyIndex(KeyPress event) {
        return -1;
    }

    protected abstract String getItemText(int index);

    protected void paintContent(Canvas2 g, int offsetX, int offsetY) {

        // сохраняем исходные шрифт и цвет, чтобы восстановить их в конце
        Font oldFont = g.getFont();
        int oldColor = g.getColor();
        // When true, texts are right-aligned and extras are drawn at the left.
        boolean isModernSkin = AppContext.isRightToLeft();

        drawBackground(g, offsetX, offsetY);

        //рисуем текст
        int x = offsetX + 4;
        // Drawing starts at the bottom edge and moves up one row per item, last item first.
        int y = getHeight() + offsetY;
        int i = getItemCount();
        String itemText;

        Font font;
        boolean selected;
        while (i-- != 0) {
            // selected holds whether the item is enabled.
            selected = isItemEnabled(i);
            itemText = getItemText(i);

            // The selected row may use its own font, and the row height follows the font used.
            font = i != selectedIndex ? itemFont : selectedFont;

            y -= (font.getHeight() + itemHeight);

            // если курсор на выбранном элементе, рисуем рамку
            if (selected && i == selectedIndex) {
                // The cursor and highlight apply only when the selected item is enabled; a
                // disabled selected item gets the disabled colour.
                drawCursor(g, x, y);
                g.setColor(highlightColor);
            } else {
                g.setColor(selected ? textColor : disabledColor);
            }
            g.setFont(font);

            if (!isModernSkin) {
                g.drawString(itemText, x, y);
                // Extras begin their own width plus 4 px in from the right edge.
                drawItemExtras(g, getWidth() + x - 8 - getExtraWidth(), y, i);
            } else {
                g.drawString(itemText, x + getWidth() - 8 - g.getFont().stringWidth(itemText), y);
                drawItemExtras(g, x, y, i);
            }
        }

        if (title != null) {
            // The title takes one more row above the first item.
            y -= titleFont.getHeight() + itemHeight;
            g.setColor(textColor);
            g.setFont(titleFont);
            if (!isModernSkin) {
                g.drawString(title, x, y);
            } else {
                g.drawString(title, x + getWidth() - 8 - g.getFont().stringWidth(title), y);
            }
        }

        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    protected abstract void setPressed(boolean pressed);

    protected abstract boolean isItemEnabled(int index);

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int measureItem(int i) {
        return itemFont.stringWidth(getItemText(i)) + getExtraWidth() + 8; // ширина текста, доп. место и отступы
    }

    public void setSelectedIndex(int index) {
        // The same index does not trigger a refresh.
        if (selectedIndex != index) {
            selectedIndex = index;
            refresh();
        }
    }

    public boolean isFocusable() {
        return true;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

}
