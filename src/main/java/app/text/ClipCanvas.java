/*
 * Presents a rectangular window of a delegate canvas as a canvas of its own, with coordinates
 * relative to the window origin plus any translate. Its clip is kept in delegate coordinates and
 * clamped to the window. Each drawing call installs that clip on the delegate, draws with
 * converted coordinates, then puts the delegate's previous clip back in a finally block. A clip
 * with no area skips drawing entirely. setDelegate rebinds the wrapper to another canvas or window
 * and resets clip and translation, so one instance can be reused.
 */
package app.text;

public class ClipCanvas implements Canvas2 {
    private Canvas2 delegate;
    /**
     * maxX and maxY are the window's exclusive right and bottom edges; clipX and clipY are
     * absolute, clipW and clipH are sizes.
     */
    private int originX, originY, originW, originH, maxX, maxY, translateX, translateY, clipX, clipY, clipW, clipH;
    /**
     * The delegate's clip, captured by applyClip and put back by restoreClip; meaningful only
     * between those two calls.
     */
    private int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

    public ClipCanvas(Canvas2 delegate, int originX, int originY, int originW, int originH) {
        setDelegate(delegate, originX, originY, originW, originH);
    }

    /**
     * Returns false without touching the delegate when the clip width or height is zero or less,
     * and callers then draw nothing.
     */
    private boolean applyClip() {
        if (clipW <= 0 || clipH <= 0) {
            return false;
        }
        savedClipX = delegate.getClipX();
        savedClipY = delegate.getClipY();
        savedClipWidth = delegate.getClipWidth();
        savedClipHeight = delegate.getClipHeight();
        delegate.setClip(clipX, clipY, clipW, clipH);
        return true;
    }

    /**
     * With origin 10 and translate 5, relative x 3 maps to 18, and toRelX(18) maps back to 3.
     */
    private int toAbsX(int x) {
        return originX + x + translateX;
    }

    private int toAbsY(int y) {
        return originY + y + translateY;
    }

    private int toRelX(int x) {
        return x - originX - translateX;
    }

    private int toRelY(int y) {
        return y - originY - translateY;
    }

    private void restoreClip() {
        delegate.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Colour and font go straight to the delegate and stay set on it after drawing, unlike the
     * clip.
     */
    @Override
    public void setColor(int c) {
        delegate.setColor(c);
    }

    @Override
    public void translate(int dx, int dy) {
        // Only shifts later coordinates; the stored clip does not move, so getClipX/Y report
        // it at a new relative position.
        translateX += dx;
        translateY += dy;
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        // Replaces the clip rather than intersecting, clamped to the window. With origin 10, width
        // 100 and no translate, setClip(-5, 0, 50, h) gives clipX 10 and clipW 45. A rectangle
        // wholly outside leaves a width or height of at most zero.
        clipX = toAbsX(x);
        clipY = toAbsY(y);
        clipW = width;
        clipH = height;
        if (originX > clipX) {
            clipW -= originX - clipX;
            clipX = originX;
        }
        if (originY > clipY) {
            clipH -= originY - clipY;
            clipY = originY;
        }
        if (clipX + clipW > maxX) {
            clipW = maxX - clipX;
        }
        if (clipY + clipH > maxY) {
            clipH = maxY - clipY;
        }
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (applyClip()) {
            try {
                delegate.drawRoundRect(toAbsX(x), toAbsY(y), width, height, arcWidth, arcHeight);
            } finally {
                // The finally block puts the delegate's clip back even if the draw throws, so the
                // caller's clip is not left replaced.
                restoreClip();
            }
        }
    }

    @Override
    public void drawString(String s, int x, int y) {
        if (applyClip()) {
            try {
                delegate.drawString(s, toAbsX(x), toAbsY(y));
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public void drawImage(Image img, int x, int y) {
        if (applyClip()) {
            try {
                // A null image still costs a clip save and restore but draws nothing.
                if (img != null) {
                    delegate.drawImage(img, toAbsX(x), toAbsY(y));
                }
            } finally {
                restoreClip();
            }
        }
    }

    public void setDelegate(Canvas2 delegate, int originX, int originY, int originW, int originH) {
        this.delegate = delegate;
        this.originX = originX;
        this.originY = originY;
        this.originW = originW;
        this.originH = originH;
        // The window rectangle is both the initial clip and the bounds that setClip clamps
        // against.
        maxX = (originX + originW);
        maxY = (originY + originH);
        clipX = (originX);
        clipY = (originY);
        clipW = originW;
        clipH = originH;
        // Translation is reset so offsets from a previous use do not carry over.
        translateX = 0;
        translateY = 0;
    }

    @Override
    public void setFont(Font font) {
        delegate.setFont(font);
    }

    @Override
    public boolean drawImageClipped(Image img, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight) {
        // When the clip is empty nothing is drawn and true is returned.
        boolean result = true;
        if (applyClip()) {
            try {
                result = delegate.drawImageClipped(img, toAbsX(x), toAbsY(y), width, height, srcX, srcY, srcWidth, srcHeight);
            } finally {
                restoreClip();
            }
        }
        return result;
    }

    @Override
    public boolean setAntiAlias(boolean s) {
        return delegate.setAntiAlias(s);
    }

    @Override
    public int getClipX() {
        // The position is reported relative, but getClipWidth and getClipHeight return the stored
        // sizes, which may be zero or negative.
        return toRelX(clipX);
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        // Intersects with the current clip; disjoint rectangles leave a non-positive size that
        // suppresses drawing until setClip or setDelegate.
        int mx = toAbsX(x);
        int my = toAbsY(y);
        // A clip at 10 with width 100, intersected with a rectangle at absolute 50 with width 100,
        // gives clipX 50 and clipW min(110, 150) - 50 = 60.
        int maxcx = clipX + clipW;
        int maxcy = clipY + clipH;
        clipX = Math.max(clipX, mx);
        clipY = Math.max(clipY, my);
        clipW = Math.min(maxcx, mx + width) - clipX;
        clipH = Math.min(maxcy, my + height) - clipY;
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (applyClip()) {
            try {
                delegate.fillRoundRect(toAbsX(x), toAbsY(y), width, height, arcWidth, arcHeight);
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public boolean setColorWithAlpha(int argb) {
        return delegate.setColorWithAlpha(argb);
    }

    @Override
    public int getClipY() {
        return toRelY(clipY);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        if (applyClip()) {
            try {
                delegate.fillRect(toAbsX(x), toAbsY(y), width, height);
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (applyClip()) {
            try {
                // Each vertex is converted separately, so translate moves the whole triangle.
                delegate.fillTriangle(toAbsX(x1), toAbsY(y1), toAbsX(x2), toAbsY(y2), toAbsX(x3), toAbsY(y3));
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public int getClipWidth() {
        return clipW;
    }

    @Override
    public void drawRect(int x, int y, int w, int h) {
        if (applyClip()) {
            try {
                delegate.drawRect(toAbsX(x), toAbsY(y), w, h);
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (applyClip()) {
            try {
                delegate.drawArc(toAbsX(x), toAbsY(y), width, height, startAngle, arcAngle);
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public int getClipHeight() {
        return clipH;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (applyClip()) {
            try {
                delegate.drawLine(toAbsX(x1), toAbsY(y1), toAbsX(x2), toAbsY(y2));
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public void fillArc(int x, int y, int w, int h, int start, int sweep) {
        if (applyClip()) {
            try {
                delegate.fillArc(toAbsX(x), toAbsY(y), w, h, start, sweep);
            } finally {
                restoreClip();
            }
        }
    }

    @Override
    public int getColor() {
        return delegate.getColor();
    }

    @Override
    public Font getFont() {
        return delegate.getFont();
    }
}
