/*
 * A Drawable that wraps the icon resource named by an IconRule and draws it flipped horizontally
 * when the rule is mirrored. Bounds, alpha and color filter are passed to the wrapped icon.
 * Equality and hash code come from the rule alone, so two instances built from equal rules compare
 * equal.
 */
package navigation2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class MirroredDrawable extends Drawable {

    private final IconRule spec;

    private final Drawable icon;

    public MirroredDrawable(Context context, IconRule spec) {
        this.spec = spec;
        Resources res = context.getResources();
        icon = res.getDrawable(spec.iconRes);
    }

    @Override
    public void draw(Canvas canvas) {
        if (spec.mirrored) {
            canvas.save();
            // Translating by the icon's width and then scaling x by -1 maps each x to width minus
            // x; save and restore keep the flip from affecting later drawing on the canvas.
            canvas.translate(icon.getBounds().width(), 0);
            canvas.scale(-1, 1);
            icon.draw(canvas);
            canvas.restore();
        }
        else {
            icon.draw(canvas);
        }
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof MirroredDrawable
                && ((MirroredDrawable) object).spec.equals(spec);
    }

    @Override
    public int getOpacity() {
        return icon.getOpacity();
    }

    @Override
    public int hashCode() {
        return spec.hashCode();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        icon.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        icon.setColorFilter(cf);
    }

}
