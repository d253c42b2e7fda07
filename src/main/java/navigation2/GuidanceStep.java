/*
 * A guidance step read from a tagged message, then attached to a route segment and optionally to a
 * parent step. parse returns null for an action id outside ACTION_NAMES. getText and toString read
 * the segment, so setSegment must run before either is called.
 */
package navigation2;

import app.tags.ProtoMessage;
import app.tags.TagIo;

public class GuidanceStep {

    /**
     * Indexed by the action id, and parse accepts only ids inside this array; the names are padded
     * to one width for toString.
     */
    private static final String[] ACTION_NAMES = new String[] { "PREPARE",
            "ACT    ", "SUCCESS", "NOTE   " };

    private final int type;
    private final int duration;
    private final int endOffset;
    private final int length;
    private boolean active;
    private RouteStep segment;
    private GuidanceStep parent;
    private final String text;
    private final int textIndex;

    public GuidanceStep(int actionId, int endOffset,
                        int duration, int length, boolean active,
                        String text, int textId) {
        type = actionId;
        this.endOffset = endOffset;
        this.duration = duration;
        this.length = length;
        this.active = active;  
        this.text = text;
        textIndex = textId;
    }

    public int getType() {
        return type;
    }
    /**
     * Clearing the parent also clears the active flag; a non-null parent leaves the flag
     * unchanged.
     */
    void setParent(GuidanceStep step) {
        parent = step;
        if (step == null) {
            active = false;
        }
    }

    void setSegment(RouteStep step) {
        segment = step;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getLength() {
        return length;
    }

    public int getDuration() {
        return duration;
    }

    public RouteStep getSegment() {
        return segment;
    }

    public boolean isActive() {
        return active;
    }

    public GuidanceStep getParent() {
        return parent;
    }

    /**
     * Order of choice: the explicit text, then the segment's entry at textIndex when that index is
     * in range, then the segment's own text. For example, textIndex 2 with three segment entries
     * yields entry 2, while textIndex 5 falls back to the segment text.
     */
    public CharSequence getText() {
        return text != null ? text
                : textIndex >= 0 && textIndex < segment.getSegments().size() ?
                (CharSequence) segment.getSegments().get(textIndex)
                : segment.getText();
    }

    public boolean hasText() {
        return text != null || textIndex >= 0;
    }

    public static GuidanceStep parse(ProtoMessage msg, double lengthScale) {
        GuidanceStep ret;
        int actionId = msg.getInt(1);
        if (actionId < 0 || actionId >= ACTION_NAMES.length) {
            ret = null;
        }
        else {
            // Offsets and lengths are scaled and then truncated toward zero, so 150 at scale 0.5
            // becomes 75; the duration is not scaled.
            int endOffset = (int) (TagIo.getInt(msg, 2) * lengthScale);
            int duration = TagIo.getInt(msg, 3);
            int length = (int) (TagIo.getInt(msg, 4) * lengthScale);
            boolean active = msg.has(5) && msg.getBool(5);
            String text = msg.getString(6);
            // -1 when field 7 is absent, which hasText treats as having no index.
            int textId = TagIo.getIntOr(msg, 7, -1);
            ret = new GuidanceStep(actionId, endOffset, duration, length,
                    active, text, textId);
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ACTION_NAMES[type]);
        sb.append(" end:").append(endOffset);
        sb.append(" length: ").append(length);
        sb.append(" duration: ").append(duration);
        sb.append(" text: ").append(getText());
        sb.append(" step:").append(segment.toString());
        sb.append("]");
        return sb.toString();
    }

}
