/*
 * Wraps one child component in a container that is 4 pixels larger on every side, paints a focus
 * frame around it while focused, and reports selection through its key and pointer results.
 * Editing can be switched off, which blocks movement into the field; an optional model supplies
 * the text that getText returns.
 */
package ui;

import app.input.KeyPress;
import app.input.MotionSample;
import app.mapview.SuggestMovementMethod;
import app.mapview.Theme;
import geometry.Rect2;
import app.text.Canvas2;
import ui.widget.Component;
import ui.widget.Container;
import app.ui.WidgetPainter;

/**
 * Input field that wraps a {@link Component} to provide input focus features.
 */
public class InputField extends Container {
    private boolean editable = true;
    private SuggestMovementMethod model = null;

    public InputField(int x, int y, int width, Component input) {
        // The 8 extra pixels give a 4-pixel inset above and below the child, matching the child
        // origin set next.
        super(x, y, width, 8 + input.getInnerHeight());
        input.setOriginX(4);
        input.setOriginY(4);
        addChild(input);
    }

    public SuggestMovementMethod getModel() {
        return model;
    }    

    @Override
    public int handleKey(KeyPress e) {
        int result = super.handleKey(e);

        // Only keys the container returned -1 for are examined, and only while focused; key code 7
        // then gives -3.
        if (result == -1) {
            if (!hasFocus())
                return -1;

            switch (e.getKeyCode()) {
                case 7:
                    return -3;
            }
        }

        return result;
    }

    public void setModel(SuggestMovementMethod model) {
        this.model = model;
    }

    @Override
    protected boolean onMove(int dir, Rect2 moveDelta, boolean topmost) {
        // A non-editable field refuses every move, so focus navigation passes over it.
        if (!isInteractive()) {
            return false;
        } else {
            return super.onMove(dir, moveDelta, topmost);
        }
    }

    @Override
    protected int handlePointerChild(MotionSample e, int screenX, int screenY) {
        return e.isInside() ? -3 : -1;
    }

    public String getText() {
        if (model == null || model.lines == null) {
            return null;
        } else {
            // Model lines are joined with no separator, so lines "ab" and "cd" yield "abcd".
            StringBuffer result = new StringBuffer();
            String[] lines = Theme.splitLines(model.lines);
            for (int i = 0; i < lines.length; i++) {
                result.append(lines[i]);
            }
            return result.toString();
        }
    }

    @Override
    protected void onPaint(Canvas2 g, int screenX, int screenY) {
        if (hasFocus()) {
            WidgetPainter.paintFocus(g, screenX, screenY, this);
        }

        super.onPaint(g, screenX, screenY);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isInteractive() {
        return editable;
    }
}
