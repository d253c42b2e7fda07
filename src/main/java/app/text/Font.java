/*
 * Contract for measuring text and drawing it onto a Canvas2, with the drawing colour held by the
 * font itself.
 */
package app.text;

public interface Font {
    int getHeight();
    int stringWidth(String text);
    int substringWidth(String text, int offset, int len);
    int charWidth(char ch);
    void drawString(Canvas2 dest, String text, int x, int y);
    void drawSubstring(Canvas2 dest, String text, int offset, int length, int x, int y);
    void setColor(int color);
    int getColor();
    int getAscent();
}
