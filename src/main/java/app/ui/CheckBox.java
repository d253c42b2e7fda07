/*
 * A labelled check box, with a TextWidget child holding the text and the box painted beside it.
 * layoutLabel runs on resize and on layout changes; it places the label right of the box or at the
 * left edge, and sets this widget's size from the box, the label height and the margins. A key
 * event with repeat count 7 or an active primary motion flips the checked state, then reports the
 * change action to the listener when both are set. The label colour is recomputed from the enabled
 * and focus state on every paint.
 */
package app.ui;

import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;

public class CheckBox extends WidgetContainer {

    /**
     * The only child, added by the constructor; its font height also sets the box size.
     */
    private final TextWidget label;

    private boolean checked = false;
    private boolean enabled = true;
    private boolean labelOnRight = true;

    private MenuItem2 changeAction;
    private ItemListener listener;
    /**
     * Label colour used when enabled and unfocused; focus and disabled state override it in
     * getCheckColor.
     */
    private int checkColor;

    /**
     * Extra space above and below the box-and-label row, added to the height in both layout and
     * preferred height.
     */
    private int marginTop = 2;
    private int marginBottom = 2;

    public CheckBox(Font font, String labelText) {
        label = new TextWidget(font, labelText);
        addChild(label);
        checkColor = 0xFF000000;
    }

    private int getCheckColor() {
        // Disabled is tested first, so a disabled box that has focus still gets the disabled
        // colour.
        return isEnabled() ? (hasFocus() ? 0xFF5691F0 : checkColor) : 0xFFC8C8C8;
    }

    private void toggle() {
        // The state changes before the listener is called, so onItemChanged already sees the new
        // isChecked value.
        setChecked(!isChecked());
        notifyAction(changeAction);
    }

    private void notifyAction(MenuItem2 action) {
        // Nothing is reported unless both a change action and a listener are set.
        if (action != null && listener != null) {
            listener.onItemChanged(action, this);
        }
    }

    private void layoutLabel(int contentWidth) {
        int boxSize = getBoxSize();
        // Width left for the label after the box and 12 px of padding, clamped at 0; contentWidth
        // 100 with a 12 px box leaves 76.
        int availWidth = Math.max(0, contentWidth - boxSize - 12);

        int labelWidth;
        int labelX;
        if (labelOnRight) {
            // The label starts 4 px in, past the box and a 4 px gap; a 12 px box gives x = 20.
            labelX = 4 + (boxSize + 4);
            labelWidth = availWidth;
        } else {
            // With the label on the left it asks for its preferred width, which is capped to
            // availWidth further down.
            labelWidth = label.getPreferredWidth();
            labelX = 4;
        }

        int height = Math.max(boxSize, label.getHeight());
        // The label is centred in a row of height max(box, label) and shifted down by the top
        // margin; box 12 and label 16 give a 16 px row and labelY = 0 + marginTop.
        int labelY = (height - label.getHeight()) / 2 + marginTop;
        label.setPosition(labelX, labelY);
        label.setWidth(Math.min(labelWidth, availWidth));

        // Own height is the row plus both margins.
        setSize(contentWidth, height + marginTop + marginBottom);
    }


    @Override
    public int getPreferredWidth() {
        int labelW = label.getPreferredWidth();
        // An unbounded label width is passed through as is, so the padding added below cannot
        // overflow it.
        if (labelW == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // Label width plus box, gap and 4 px on each side; a 50 px label with a 12 px box gives 50
        // + 20 + 4 = 74.
        return labelW + (getBoxSize() + 4 + 4) + 4;
    }

    @Override
    public int getPreferredHeight() {
        int labelH = label.getPreferredHeight();
        if (labelH == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return marginTop + Math.max(getBoxSize(), labelH) + marginBottom;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return label.getText();
    }

    protected int getBoxSize() {
        // The box is 4 px shorter than the label font's height, so a 16 px font gives a 12 px box.
        return label.getFont().getHeight() - 4;
    }

    public int getEventIndex(KeyPress event) {
        // The event is consumed with -2 after the toggle; any other event goes to the container's
        // handling.
        if (isEnabled() && event.getRepeatCount() == 7) {
            toggle();
            return -2;
        }
        return super.getEventIndex(event);
    }

    protected int hitTestPrimary(MotionSample event, int deviceX, int deviceY) {
        if (isEnabled() && event.isMotionActive()) {
            toggle();
            return -2;
        }
        return -1;
    }

    public void setChangeAction(MenuItem2 changeAction) {
        this.changeAction = changeAction;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    protected void paintContent(Canvas2 g, int offsetX, int offsetY) {
        int childX = offsetX + 4;
        // With the label on the left, the box follows the label's laid-out width plus a 4 px gap;
        // otherwise it sits at the 4 px left padding.
        int boxX = !labelOnRight ? childX + (label.getWidth() + 4) : childX;

        int boxSize = getBoxSize();
        int height = Math.max(boxSize, label.getHeight());
        // Centred in the same row height that layoutLabel uses, so box and label share one centre
        // line.
        int boxY = (height - boxSize) / 2 + (marginTop + offsetY);
        paintBox(g, boxX, boxY);

        // Set before the container paints the label child, so the colour reflects the current
        // focus and enabled state.
        label.setColor(getCheckColor());
        super.paintContent(g, offsetX, offsetY);
    }

    public void setLabelOnRight(boolean labelOnRight) {
        this.labelOnRight = labelOnRight;
        refresh();
    }

    protected void paintBox(Canvas2 g, int boxX, int boxY) {
        int size = getBoxSize();
        WidgetPainter.drawGlossyTile(g, boxX, boxY, size, checked, enabled);
        if (hasFocus()) {
            WidgetPainter.drawShadowBox(g, boxX, boxY, size, size);
        }
    }

    protected void onResized(int x, int y, int w, int h) {
        layoutLabel(getWidth());
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public void onLayoutChanged(int width, int height) {
        layoutLabel(width);
    }

    public void setMarginTop(int marginTop) {
        // Unlike the other setters this does not call refresh; the new margin applies at the next
        // layout.
        this.marginTop = marginTop;
    }

    public boolean isFocusable() {
        // A disabled check box cannot take focus.
        return enabled;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
        refresh();
    }
}
