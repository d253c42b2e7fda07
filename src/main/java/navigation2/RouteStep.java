/*
 * Turns one route step message into display-ready guidance. Fields are read by tag number, and
 * when the tag 19 sub-message is present, the type, side, exit number, spans, segment names and
 * guidance listeners are parsed from it. Spans are grouped by type into primary, secondary,
 * alternate and ramp texts, and buildText then attaches each span to its first uncovered
 * occurrence in the step text. Steps are chained only through setPrevious and setNext, which the
 * caller must invoke.
 */
package navigation2;

import android.text.SpannableString;
import android.text.Spanned;

import app.geo.proj.Vector2;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import brut.Static;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RouteStep {
	private final Vector2 location;
	private RouteStep previous;
	private RouteStep next;
	private final int index;
	private final Spanned text;
	/**
	 * Maps each span type number to its StepText list, kept in message order; the map is empty
	 * when tag 19 is absent.
	 */
	private final Map spansByType;
	private final List secondary;
	private final List primary;
	// Alternate text if preferred is desired
	private final List alternate;
	/**
	 * Holds the first type 3 span, or null when there is none.
	 */
	private final StepText ramp;
	private final int point;
	private final float distance;
	private final float time;
	private final String instruction;
	private final int type;
	private final int side;
	private final int speed;
	private final int heading;
	private final int exitNumber;
	private final List segments;
	private final List listeners;
	private final String name;
	
	public RouteStep(ProtoMessage step, Vector2 location, int index, int speed, int heading, float distance, float time, String name) {

		this.location = location;
		this.index = index;
		this.speed = speed;
		this.heading = heading;
		this.distance = distance;
		this.time = time;
		this.instruction = step.getString(16);
		this.point = TagIo.getInt(step,5);
		this.name = step.getString(20);
		primary = new ArrayList();
		secondary = new ArrayList();
		alternate = new ArrayList();
		String txt = TagIo.getString(step, 2);
		StepText destination;
		if (step.has(19)) {
			ProtoMessage ramp = step.getMessage(19);
			type = parseType(ramp);
			side = parseSide(ramp);
			// The exit number is read only for type 12; every other type gets -1.
			if (type == 12)
				exitNumber = TagIo.getIntOr(ramp, 7, -1);
			else
				exitNumber = -1;
			spansByType = parseSpans(this, ramp);
			// Type 0 spans feed primary, types 1 then 2 feed secondary, and type 4 feeds
			// alternate; missing types add nothing.
			addAll((List)spansByType.get(Integer.valueOf(0)), primary);
			addAll((List)spansByType.get(Integer.valueOf(1)), secondary);
			addAll((List)spansByType.get(Integer.valueOf(2)), secondary);
			addAll((List)spansByType.get(Integer.valueOf(4)), alternate);
			List l = (List)spansByType.get(Integer.valueOf(3));
			if((l == null) || l.isEmpty())
				this.ramp = null;
			else
				this.ramp = (StepText)l.get(0);
			segments = parseSegments(ramp);

			listeners = parseListeners(ramp, location);
			
			// Type 16 takes its destination and sign texts from type 6 and 7 spans when either
			// exists, otherwise from the tag 7 string compared with name. For example, name "Main
			// St North" with tag 7 "Main St" gives destination "Main St North" and no sign, while
			// the reverse gives only the sign "Main St North".
			if (type == 16) {
				destination = null;
				StepText destSign = null;
				StepText exitSign = null;
				List dest = (List)spansByType.get(Integer.valueOf(6));
				List exit = (List)spansByType.get(Integer.valueOf(7));
				
				if ((dest != null) || (exit != null)) {
					// Only the first type 6 span is used; the first type 7 span becomes the sign,
					// and a second type 7 span, if present, becomes the exit sign.
					if (dest != null) destination = (StepText)dest.get(0);
					if (exit != null) {
						destSign = (StepText)exit.get(0);
						if (exit.size() > 1) exitSign = (StepText)exit.get(1);
					}
				} else {
					String destTxt = TagIo.getString(step, 7);
					if ((name != null) && (!destTxt.contains(name))) destination = new StepText(name);
					if ((destTxt.length() != 0) && ((name == null) || (!name.contains(destTxt)) || (name.equals(destTxt)))) {
						destSign = new StepText(destTxt);
						exitSign = null;
					}
				}
				// A destination leads primary with the sign as secondary; without a destination,
				// the sign itself becomes primary.
				if (destination != null) {
					primary.add(destination);
					if (destSign != null) secondary.add(destSign);
				} else if (destSign != null) {
					primary.add(destSign);
				}
				if (exitSign != null) secondary.add(exitSign);
				// When the tag 2 text is empty, the text is rebuilt from these parts, one per
				// line; the exit sign line is added only when there is no destination.
				if (txt.length()==0) {
					if (destination != null) {
						txt = destination.getText();
					}
					if (destSign != null) {
						if (txt.length() != 0) {
							txt = txt + "\n";
						}
						txt = txt + destSign.getText();
					}
					if ((destination == null) && (exitSign != null)) {
						txt = txt + "\n";
						txt = txt + exitSign.getText();
					}
				}
			}
		} else {
			// Without tag 19, every parsed value takes its default and no spans exist, so
			// buildText leaves the text unmarked.
			spansByType = new HashMap();
			type = 0;
			side = 0;
			exitNumber = -1;
			ramp = null;
			segments = new ArrayList();
			listeners = Static.createDefaultGuidanceSteps();
		}
		this.text = buildText(txt, spansByType);
		// Listeners are bound last, once every field of this step is assigned.
		if(listeners != null) {
			for(int i = 0; i < listeners.size(); i++)
				((GuidanceStep)listeners.get(i)).setSegment(this);
		}
	}
	
	/**
	 * Missing or out-of-range values (outside 0 to 16) fall back to 0.
	 */
	static int parseType(ProtoMessage step) {
		int type = 0;
		if (step.has(1)) {
			type = step.getInt(1);
			if ((type < 0) || (type >= 17)) {
				type = 0;
			}
		}
		return type;
	}
	
	/**
	 * Collects the spans of every type, orders them with NameLengthComparator, and for each
	 * non-empty span searches successive occurrences until it finds one whose range has no earlier
	 * span. For example, in "A to A" two spans with text "A" land at positions 0 and 5. A span
	 * whose text never appears uncovered is left unset.
	 */
	protected static Spanned buildText(String txt, Map spansByType) {
		SpannableString ss = new SpannableString(txt);
		List spans = new ArrayList();
		for (List byType : (Collection<List>)spansByType.values()) {
			spans.addAll(byType);
		}
		Collections.sort(spans, new NameLengthComparator());
		int size = spans.size();
		for (int i = 0; i < size; i++) {
			StepText span = (StepText)spans.get(i);
			String candidate = span.getText();
			if (candidate.length() != 0) {
				// Find the first occurrence in the text not already covered by a span
				int pos = -1;
				do {
					pos = txt.indexOf(span.getText(), pos + 1);
				} while ((pos >= 0) && (ss.getSpans(pos, pos + candidate.length(), Object.class).length != 0));
				
				if (pos >= 0) {
					int end = candidate.length() + pos;
					ss.setSpan(span, pos, end, 33);
				}
			}
		}
		return ss;
	}
	
	/**
	 * Parses each tag 6 entry with the scale at the step location's y; entries that parse to null
	 * are dropped.
	 */
	static List parseListeners(ProtoMessage step, Vector2 location) {
		List listeners = new ArrayList();
		int count = step.getCount(6);
		double scaleFactor = Vector2.scaleAt(location.getY());
		for (int i = 0; i < count; i++) {
			GuidanceStep g = GuidanceStep.parse(step.getMessageAt(6, i), scaleFactor);
			if(g != null)
				listeners.add(g);
		}
		return listeners;
	}
	
	/**
	 * Groups every tag 4 entry under the int in its tag 1, creating each list on first use and
	 * keeping message order.
	 */
	private static Map parseSpans(RouteStep parent, ProtoMessage step) {
		Map byType = new HashMap();
		
		int spanCount = step.getCount(4);
		for (int j = 0; j < spanCount; j++) {
			ProtoMessage span = step.getMessageAt(4, j);
			int type = span.getInt(1);
			List items = (List)byType.get(Integer.valueOf(type));
			if (items == null) {
				items = new ArrayList();
				byType.put(Integer.valueOf(type), items);
			}
			items.add(new StepText(parent, span));
		}
		return byType;
	}
	
	private static void addAll(List src, List target) {
		if (src != null)
			target.addAll(src);
	}
	
	public static boolean isTurnType(int type) {
		return (type == 5) || (type == 3) || (type == 4);
	}
	
	/**
	 * Missing or out-of-range values (outside 0 to 2) fall back to 0.
	 */
	static int parseSide(ProtoMessage step) {
		int side = 0;
		if (step.has(2)) {
			side = step.getInt(2);
			if ((side < 0) || (side >= 3)) {
				side = 0;
			}
		}
		return side;
	}
	
	static List parseSegments(ProtoMessage route) {
		List segments = new ArrayList();
		int segmentCount = route.getCount(5);
		for (int i = 0; i < segmentCount; i++) {
			ProtoMessage segment = route.getMessageAt(5, i);
			segments.add(segment.getString(2));
		}
		return segments;
	}
	
	public Vector2 getLocation() {
		return location;
	}
	
	void setPrevious(RouteStep step) {
		previous = step;
	}
	
	public int getType() {
		return type;
	}
	
	void setNext(RouteStep step) {
		next = step;
	}
	
	public int getSide() {
		return side;
	}
	
	public int getExitNumber() {
		return exitNumber;
	}
	
	public float getSpeed() {
		return speed;
	}
	
	public int getHeading() {
		return heading;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public float getTime() {
		return time;
	}
	
	public int getIndex() {
		return index;
	}
	
	public RouteStep getPrevious() {
		return previous;
	}
	
	public RouteStep getNext() {
		return next;
	}
	
	public String getInstruction() {
		return instruction;
	}
	
	public String getName() {
		return name;
	}
	
	public Spanned getText() {
		return text;
	}
	
	/**
	 * Primary, secondary and preferred return the internal lists, so changes made by callers
	 * affect this step.
	 */
	public List getPrimary() {
		return primary;
	}
	
	public List getSecondary() {
		return secondary;
	}
	
	public List getPreferred() {
		return alternate.isEmpty() ? primary : alternate;
	}
	
	public List getSegments() {
		return segments;
	}
	
	public List getListeners() {
		return listeners;
	}
	
	/**
	 * Returns the first preferred text, not the first secondary one, or null if that list is
	 * empty.
	 */
	public final StepText getFirstSecondary() {
		Iterator it = getPreferred().iterator();
		return it.hasNext() ? (StepText)it.next() : null;
	}
	
	@Override
	public String toString() {
		return "[idx:" + index + " loc:" + location + " point:" + point + " type:" + type + " side:" + side + " text:'" + getText() + "']";
	}
	
	public StepText getRamp() {
		return ramp;
	}
	
	public int getPoint() {
		return point;
	}
}
