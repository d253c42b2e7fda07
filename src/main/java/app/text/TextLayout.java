package app.text;

import app.core.AppContext;
import photocache.LruCache;
import java.util.Vector;
import text.WordBreak;
import html.TextUtil;

public class TextLayout {
    public static final GlyphProvider EMOJI_PROVIDER = null;
    public static final FontProvider FONT_PROVIDER = null;
    private static LruCache cache = new LruCache(32);

    private TextLayout() {
    }

    private static int findBreakIndex(String text) {
        int i = 1;
        while (i < text.length()) {
            if (WordBreak.canBreakBetween(text.charAt(i - 1), text.charAt(i))) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private static int findBreakIndexBefore(String text, char c) {
        if (WordBreak.canBreakBetween(text.charAt(text.length() - 1), c)) {
            return text.length();
        }
        int i = text.length() - 1;
        while (i >= 1) {
            if (WordBreak.canBreakBetween(text.charAt(i - 1), text.charAt(i))) {
                return i;
            }
            i--;
        }
        return -1;
    }

    public static int fitLength(String str, Font font, int maxWidth) {
        if (maxWidth <= 0) {
            return 0;
        }
        int len = str.length();
        int w;
        if ((w = font.stringWidth(str)) <= maxWidth) {
            return len;
        }
        if (w > maxWidth * 2) {
            int i = 0;
            while (i < len) {
                w = font.substringWidth(str, 0, i);
                if (w < maxWidth) {
                    i++;
                } else if (w == maxWidth) {
                    return i;
                } else {
                    return i - 1;
                }
            }
            return i;
        } else {
            while (len > 0 && font.substringWidth(str, 0, len) > maxWidth) {
                len--;
            }
        }
        return len;
    }

    public static String truncateWithSuffix(String str, Font font, int maxWidth, String suffix) {
        if (font.stringWidth(str) <= maxWidth) {
            return str;
        }
        return str.substring(0, fitLengthWithSuffix(str, font, maxWidth, suffix)) + suffix;
    }

    public static void drawText(Canvas2 dest, Font font, String text, int start, int count, int x, int y, int[] tsize,
            GlyphProvider glyphProvider, FontProvider fontProvider) {
        int maxHeight = font.getHeight();
        Font currentFont = font;
        boolean swapLines = AppContext.isRightToLeft();
        if (dest != null) {
            dest.setFont(font);
        }
        int offsetX = 0;
        String[] chunks = splitLines(text, start, count);
        if (swapLines) {
            int len = chunks.length;
            for (int j = 0; j < len / 2; j++) {
                int k = len - j - 1;
                String tmp = chunks[j];
                chunks[j] = chunks[k];
                chunks[k] = tmp;
            }
        }
        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i].indexOf('\u0001') < 0) {
                if (dest != null) {
                    dest.drawString(chunks[i], x + offsetX, y);
                }
                offsetX += currentFont.stringWidth(chunks[i]);
            } else {
                char ch = chunks[i].charAt(1);
                if (ch < '\uff00') {
                    if (glyphProvider != null && glyphProvider.hasGlyph(ch)) {
                        maxHeight = Math.max(maxHeight, glyphProvider.getGlyphHeight(ch));
                        if (dest != null) {
                            glyphProvider.drawGlyph(ch, dest, x + offsetX, y + (maxHeight - glyphProvider.getGlyphHeight(ch)) / 2);
                        }
                        offsetX += glyphProvider.getGlyphWidth(ch);
                    }
                } else {
                    char ch2 = (char) (ch - 65280);
                    if (fontProvider != null && fontProvider.hasFont(ch2)) {
                        currentFont = fontProvider.getFontFor(ch2);
                        maxHeight = Math.max(maxHeight, currentFont.getHeight());
                        if (dest != null) {
                            dest.setFont(currentFont);
                        }
                    }
                }
            }
        }
        if (tsize != null) {
            tsize[0] = offsetX;
            tsize[1] = maxHeight;
        }
    }

    public static void drawTextFull(Canvas2 dest, Font font, String text, int x, int y, int[] tsize,
            GlyphProvider glyphProvider, FontProvider fontProvider) {
        drawText(dest, font, text, 0, text.length(), x, y, tsize, glyphProvider, fontProvider);
    }

    private static boolean isSpace(char ch) {
        return ch == ' ';
    }

    public static boolean intersects(Canvas2 gfx, int x, int y, int w, int h) {
        int clipY = gfx.getClipY();
        if (clipY < y + h && y < clipY + gfx.getClipHeight()) {
            int clipX = gfx.getClipX();
            return clipX < x + w && x < clipX + gfx.getClipWidth();
        }
        return false;
    }

    public static int[] measureText(Font font, String text, GlyphProvider glyphProvider, FontProvider fontProvider) {
        int len = text.length();
        int[] res = new int[len + 2];
        int width = 0;
        int height = font.getHeight();
        Font currentFont = font;
        int i = 0;
        while (i < len) {
            char ch = text.charAt(i);
            if (ch == '\u0001') {
                if (i + 1 >= len) {
                    res[i + 2] = 0;
                    i++;
                } else {
                    char ch2 = text.charAt(i + 1);
                    if (ch2 >= '\uff00') {
                        if (fontProvider != null) {
                            currentFont = fontProvider.getFontFor((char) (ch2 - 65280));
                            height = Math.max(height, currentFont.getHeight());
                        }
                        res[i + 2] = 0;
                    } else if (glyphProvider != null) {
                        res[i + 2] = glyphProvider.getGlyphWidth(ch2);
                        height = Math.max(height, glyphProvider.getGlyphHeight(ch2));
                    } else {
                        res[i + 2] = currentFont.stringWidth(text.substring(i, i + 2));
                    }
                    width += res[i + 2];
                    res[i + 3] = 0;
                    i += 2;
                }
            } else {
                res[i + 2] = currentFont.charWidth(ch);
                width += res[i + 2];
                i++;
            }
        }
        res[0] = width;
        res[1] = height;
        return res;
    }

    public static String[] splitLines(String text, int start, int len) {
        int end = start + len;
        Vector vec = new Vector();
        int index = text.indexOf(1, start);
        while (index >= 0 && index < end) {
            String line = text.substring(start, index);
            vec.addElement(line);
            if (index + 1 < end) {
                vec.addElement(text.substring(index, index + 2));
            }
            start = index + 2;
            index = text.indexOf(1, start);
        }
        if (start < end) {
            vec.addElement(start == 0 && end == text.length() ? text : text.substring(start, end));
        }
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    public static String[] wrapText(Font font, String str, int maxWidth, int maxLines, GlyphProvider glyphProvider,
            FontProvider fontProvider, boolean respectNewlines) {
        String[] lines;
        int direction;
        if (font == null || str == null || maxWidth <= 0 || str.length() == 0) {
            lines = new String[0];
        } else {
            if (maxLines <= 0) {
                maxLines = Integer.MAX_VALUE;
            }
            int[] textSizes = measureText(font, str, glyphProvider, fontProvider);
            if (!respectNewlines && textSizes[0] <= maxWidth) {
                lines = new String[]{str};
            } else {
                Vector linesVec = new Vector();
                int len = str.length();
                int breakIdx = findBreakIndex(str);
                if (respectNewlines || (breakIdx >= 0 && linesVec.size() <= maxLines)) {
                    int start = 0;
                    int end = 2;
                    while (end < textSizes.length) {
                        int nextWidth = 0;
                        direction = 0;
                        int end2 = end;
                        while (end2 < textSizes.length && (nextWidth + textSizes[end2] <= maxWidth || ((respectNewlines && str.charAt(end2 - 2) == '\n') || end2 - 2 == start))) {
                            if (respectNewlines && str.charAt(end2 - 2) == '\n') {
                                direction = 1;
                                end2++;
                                break;
                            }
                            nextWidth += textSizes[end2];
                            end2++;
                        }
                        int lineEnd = end2 - 2;
                        String lineStr = str.substring(start, (direction == 0 || lineEnd <= start) ? lineEnd : lineEnd - 1);
                        while (lineEnd < len && isSpace(str.charAt(lineEnd))) {
                            lineEnd++;
                        }
                        int breakBefore;
                        if (direction == 0 && lineEnd == end2 - 2 && end2 < textSizes.length && (breakBefore = findBreakIndexBefore(lineStr, str.charAt(lineEnd))) >= 0) {
                            lineStr = str.substring(start, breakBefore + start);
                            start += breakBefore;
                        } else {
                            start = lineEnd;
                        }
                        while (lineStr.length() > 0 && isSpace(lineStr.charAt(lineStr.length() - 1))) {
                            lineStr = lineStr.substring(0, lineStr.length() - 1);
                        }
                        linesVec.addElement(lineStr);
                        end = start + 2;
                    }
                }
                if (!respectNewlines && (breakIdx < 0 || linesVec.size() > maxLines)) {
                    linesVec.removeAllElements();
                    int start2 = 0;
                    direction = 2;
                    while (direction < textSizes.length) {
                        int end3 = direction;
                        int nextWidth2 = 0;
                        while (end3 < textSizes.length && (nextWidth2 + textSizes[end3] <= maxWidth || end3 - 2 == start2)) {
                            nextWidth2 += textSizes[end3];
                            end3++;
                        }
                        direction = end3 - 2;
                        String lineStr2 = str.substring(start2, direction);
                        start2 = direction;
                        while (start2 < len && isSpace(str.charAt(start2))) {
                            start2++;
                        }
                        linesVec.addElement(lineStr2);
                        direction = start2 + 2;
                    }
                }
                lines = new String[linesVec.size()];
                linesVec.copyInto(lines);
            }
        }
        return lines;
    }

    private static int fitLengthWithSuffix(String str, Font font, int maxWidth, String suffix) {
        int length = fitLength(str, font, maxWidth - font.stringWidth(suffix));
        while (length > 0 && TextUtil.isWhitespace(str.charAt(length - 1))) {
            length--;
        }
        return length;
    }
}
