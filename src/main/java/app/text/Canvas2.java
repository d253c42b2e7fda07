package app.text;

/**
 * As ClipCanvas implements it, setClip replaces the clip, while getClipX/Y and
 * getClipWidth/Height report the clip's position and size. Marquee saves and restores the clip
 * through these.
 */
public interface Canvas2 {
    void setColor(int c);
    void translate(int dx, int dy);
    void setClip(int x, int y, int width, int height);
    void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
    void drawString(String str, int x, int y);
    void drawImage(Image image, int x, int y);
    boolean drawImageClipped(Image image, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight);
    boolean setAntiAlias(boolean antiAlias);
    void setFont(Font f);
    boolean setColorWithAlpha(int argb);
    int getClipX();
    void clipRect(int x, int y, int w, int h);
    void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
    int getClipY();
    void fillRect(int x, int y, int width, int height);
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
    int getClipWidth();
    void drawRect(int x, int y, int w, int h);
    void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);
    int getClipHeight();
    void drawLine(int x1, int y1, int x2, int y2);
    void fillArc(int x, int y, int w, int h, int start, int sweep);
    int getColor();
    Font getFont();
}
