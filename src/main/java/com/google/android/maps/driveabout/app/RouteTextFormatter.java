/*
 * Builds styled Spannable text for driving directions: distances, durations, road labels, step
 * lists and stop names. Most methods load a localized pattern with %1$s or %2$s placeholders,
 * shrink and gray its literal text, and splice in bold values or styled step text. StepText
 * objects embedded as spans mark route names and become bold text, route-number images from
 * ImageStore, or destination badges drawn from a sign layout. One instance built by init holds the
 * context, two word sets read from resources and a one-entry badge cache; getInstance returns null
 * until init has run.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import app.geo.GeoPoint;
import html.TextUtil;
import navigation2.RouteStep;
import navigation2.StepText;
import navigation2.StopInfo;
import navigation2.TransitIcons;
import tilecache.TileListener;
import tilecache.TileResult;
import tilecache.ImageStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Utility methods for formatting various bits of text.
 */
public class RouteTextFormatter {
  private final Context context;
  private final DistanceFormatter helper;
  /**
   * One-entry cache for renderStepBadge: the last step rendered, compared by identity, and its
   * drawable; both are read and written under the instance lock.
   */
  private StepText cachedStep;
  private Drawable cachedDrawable;
  /**
   * Created once by init; getInstance returns null before that.
   */
  private static RouteTextFormatter instance;
  /**
   * Word sets read from comma-separated string resources; formatWithBoldWords shrinks runs of
   * these words at the start and end of a text.
   */
  private final HashSet leadingWords;
  private final HashSet trailingWords;
  /**
   * First and last characters of the parentheticals resource; buildSpannedNumber treats them like
   * digits when finding the bold number.
   */
  private final char openChar;
  private final char closeChar;
  
  /**
   * Length of a positional placeholder such as %1$s, i.e. 4; each splice below replaces this many
   * characters at the placeholder's index.
   */
  private static final int placeholderLength = "%1$s".length();

  private RouteTextFormatter(Context context) {
    this.context = context;
    helper = new DistanceFormatter(context);
    leadingWords = loadWordSet(R.string.directions_leading_words);
    trailingWords = loadWordSet(R.string.directions_trailing_words);
    String parentheticals = context.getString(R.string.parentheticals);
    // charAt(0) needs a non-empty resource; a one-character resource makes openChar and closeChar
    // the same.
    openChar = parentheticals.charAt(0);
    closeChar = parentheticals.charAt(parentheticals.length() - 1);
  }

  private int skipLeadingWord(String text, int start) {
    int endOfWord = text.indexOf(' ', start);
    // Returns the index just past the space after a leading word, or -1. Without a following space
    // indexOf gives -1, so the last word never counts; endOfWord > start rejects an empty word at
    // a double space. Example: if the set holds "onto", "onto Main St" from 0 gives 5.
    if (endOfWord > 0 && endOfWord > start
        && leadingWords.contains(text.substring(start, endOfWord))) {
      return endOfWord + 1;
    } else {
      return -1;
    }
  }

  /**
   * Bolds the numeric part of a formatted distance and shrinks the text
   * before and after it.
   */
  private Spannable buildSpannedNumber(int meters, int flags, int digitFlags,
      float prescale) {
    // Bit 1 of digitFlags superscripts the small text and asks the formatter for smallDigit 2; bit
    // 2 grays it. The prefix, everything before the first digit or openChar, is always shrunk to
    // 0.6; the suffix after the last digit or closeChar uses prescale instead.
    int smallDigit = (digitFlags & 1) != 0 ? 2 : 1;
    String value = helper.format(meters, flags, true, smallDigit);
    SpannableStringBuilder result = new SpannableStringBuilder(value);
    // Stays at the full length when no digit or openChar occurs; suffixLen then equals it, so no
    // bold span is added.
    int prefixLen = value.length();
    for (int i = 0; i < value.length(); ++i) {
      char ch = value.charAt(i);
      if (ch == openChar || Character.isDigit(ch)) {
        prefixLen = i;
        if (prefixLen > 0) {
          if ((digitFlags & 1) != 0) {
            result.setSpan(new SuperscriptSpan(), 0, prefixLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          result.setSpan(new RelativeSizeSpan(0.6f), 0, prefixLen,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          if ((digitFlags & 2) != 0) {
            result.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.light_gray_text)), 0, prefixLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
        break;
      }
    }
    int suffixLen = prefixLen;
    // Scans backward but never into the prefix. Example: "12.5 km" has prefixLen 0 and stops at
    // '5', giving suffixLen 4, so "12.5" is bold and " km" is scaled.
    for (int i = value.length(); i > prefixLen; --i) {
      char ch = value.charAt(i - 1);
      if (Character.isDigit(ch) || ch == closeChar) {
        suffixLen = i;
        if (suffixLen < value.length()) {
          if ((digitFlags & 1) != 0) {
            result.setSpan(new SuperscriptSpan(), suffixLen, value.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          // A prescale of 1, as formatPrefixedDistance passes, leaves the suffix at full size.
          if (prescale != 1.0f) {
            result.setSpan(new RelativeSizeSpan(prescale), suffixLen, value.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          if ((digitFlags & 2) != 0) {
            result.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.light_gray_text)), suffixLen, value.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
        break;
      }
    }
    if (prefixLen < suffixLen) {
      result.setSpan(new StyleSpan(Typeface.BOLD), prefixLen, suffixLen,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return result;
  }

  /**
   * Applies the platform medium text appearance across the whole resource string.
   */
  public static Spannable styleTextMedium(Context context, int stringId) {
    SpannableString result = new SpannableString(context.getText(stringId));
    result.setSpan(new TextAppearanceSpan(context,
        android.R.style.TextAppearance_Medium), 0, result.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return result;
  }

  private Spannable fillTwoPlaceholders(String pattern, String firstPlaceholder,
      String secondPlaceholder, boolean expandParentheticals) {
    // Both placeholders must be present. A names whichever placeholder comes first in the pattern,
    // so the splices below can work from the end.
    int start1 = pattern.indexOf("%1$s"),
        end1 = start1 + placeholderLength;
    int start2 = pattern.indexOf("%2$s"),
        end2 = start2 + placeholderLength;
    SpannableStringBuilder result = new SpannableStringBuilder(pattern);
    String textA,
        textB;
    int startA,
        endA,
        startB,
        endB;
    if (start1 < start2) {
      startA = start1;
      endA = end1;
      textA = firstPlaceholder;
      startB = start2;
      endB = end2;
      textB = secondPlaceholder;
    } else {
      startA = start2;
      endA = end2;
      textA = secondPlaceholder;
      startB = start1;
      endB = end1;
      textB = firstPlaceholder;
    }
    
    // When expandParentheticals is true, the literal text before, between and after the
    // placeholders is shrunk to 0.6 and grayed. These spans are exclusive at both ends, so values
    // spliced in next to them stay full size.
    if (expandParentheticals) {
      if (startA > 0) {
        applyRelativeSize(result, 0, startA, 0.6f);
      }
      if (endA < startB) {
        applyRelativeSize(result, endA, startB, 0.6f);
      }
      if (endB < pattern.length()) {
        applyRelativeSize(result, endB, pattern.length(), 0.6f);
      }
    }
    // The later placeholder is replaced first so startA and endA still point at the earlier one;
    // the other order would shift them by the length difference.
    result.replace(startB, endB, textB);
    result.setSpan(new StyleSpan(Typeface.BOLD), startB,
        startB + textB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.replace(startA, endA, textA);
    result.setSpan(new StyleSpan(Typeface.BOLD), startA,
        startA + textA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return result;
  }

  private static Spannable buildStepTextWithIcon(StepText step,
      Drawable drawable) {
    // The IconSpan covers the whole step text; a route direction, if any, follows after a space,
    // upper-cased, bold and at 0.75 size.
    SpannableStringBuilder result = new SpannableStringBuilder(step.getText());
    result.setSpan(new IconSpan(drawable, 1.2f), 0, result.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    if (!TextUtil.isEmpty(step.getRouteDirection())) {
      result.append(" ");
      int start = result.length();
      result.append(step.getRouteDirection().toUpperCase());
      int end = result.length();
      result.setSpan(new RelativeSizeSpan(0.75f), start, end,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      result.setSpan(new StyleSpan(Typeface.BOLD), start, end,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return result;
  }

  
  private HashSet loadWordSet(int resid) {
    // Each entry is trimmed, so "a, b" yields "a" and "b".
    String[] words = context.getString(resid).split(",");
    HashSet set = new HashSet();
    for (String word : words) {
      set.add(word.trim());
    }
    
    return set;
  }

  public static void init(Context context) {
    // Only the first call builds the instance; contexts passed later are ignored.
    if (instance == null) {
      instance = new RouteTextFormatter(context);
    }
  }
  
  public static RouteTextFormatter getInstance() {
    return instance;
  }

  private void applyRelativeSize(Spannable spannable, int start, int end,
      float size) {
    // Marks a range as secondary text: the given relative size plus the light gray color.
    spannable.setSpan(new RelativeSizeSpan(size), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(
        R.color.light_gray_text)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  private void boldStepSpans(SpannableStringBuilder result) {
    // Each marked range becomes bold and its StepText marker is removed; no images are looked up
    // here.
    Object[] iconSpans = result.getSpans(0, result.length(), StepText.class);
    for (int i = 0; i < iconSpans.length; ++i) {
      StepText step = (StepText) iconSpans[i];
      result.setSpan(new StyleSpan(Typeface.BOLD), result.getSpanStart(step),
          result.getSpanEnd(step), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      result.removeSpan(step);
    }
  }

  private void insertIcon(SpannableStringBuilder result, RouteStep step,
      StepText firstSecondary, int position) {
    // Destination labels get no transit icon. Two spaces are inserted and the IconSpan covers only
    // the first, so the second stays as a gap before the text at position.
    if (!firstSecondary.isDestination()) {
      Drawable drawable = TransitIcons.getTransitDrawable(context, step);
      if (drawable != null) {
        result.insert(position, "  ");
        result.setSpan(new IconSpan(drawable, 1f),
            position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

  private void applyIconsOrBold(SpannableStringBuilder result,
      TileListener tileListener) {
    // Each marked range becomes icon text when ImageStore returns an available tile with status 2
    // for its route number, and is bolded otherwise. Span bounds are read after earlier
    // replacements, which the builder has already shifted.
    Object[] iconSpans = result.getSpans(0, result.length(), StepText.class);
    for (int i = 0; i < iconSpans.length; ++i) {
      StepText step = (StepText) iconSpans[i];
      Drawable drawable = null;
      if (step.getRouteNumber() != null) {
        ImageStore tiles = ImageStore.getInstance();
        if (tiles != null) {
          TileResult tileResult = tiles.fetch(step.getRouteNumber(),
              tileListener);
          if (tileResult != null && tileResult.isAvailable()
              && tileResult.getStatus() == 2) {
            drawable = tileResult.getDrawable();
          }
        }
      }
      if (drawable != null) {
        result.replace(result.getSpanStart(step), result.getSpanEnd(step),
            buildStepTextWithIcon(step, drawable));
      } else {
        result.setSpan(new StyleSpan(Typeface.BOLD), result.getSpanStart(step),
            result.getSpanEnd(step), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      result.removeSpan(step);
    }
  }

  private int findLeadingWordsEnd(String text) {
    // Chains skipLeadingWord from index 0 and returns where the last consecutive leading word
    // ends, or 0 when the text does not start with one.
    int previous = 0,
        next;
    while ((next = skipLeadingWord(text, previous)) >= 0) {
      previous = next;
    }
    
    return previous;
  }

  private int findTrailingWordStart(String maybeReverseWord, int beforeWord) {
    // Finds the space before the word ending at beforeWord and returns that space's index when the
    // word is in trailingWords, so the space joins the trailing part. Index 0 is rejected, so the
    // first word is never trailing, and an empty word between adjacent spaces is rejected too.
    // Example: if the set holds "north", "Main St north" with beforeWord 13 finds the space at 7
    // and returns 7.
    int candidateSpaceIndex = maybeReverseWord.lastIndexOf(' ', beforeWord - 1);
    if (candidateSpaceIndex > 0
        && candidateSpaceIndex < beforeWord - 1
        && trailingWords.contains(maybeReverseWord.substring(
            candidateSpaceIndex + 1, beforeWord))) {
      return candidateSpaceIndex;
    } else {
      return -1;
    }
  }

  /**
   * Returns the address of a stop as a secondary name when it differs from
   * the display name, the coordinates when both address and title are empty,
   * and null otherwise.
   */
  public static String getSecondaryName(Context context, StopInfo stop) {
    String text = null;
    if (!TextUtil.isEmpty(stop.getAddress())) {
      String displayName = getDisplayName(context, stop);
      // The address is available and a different display name has been used.
      if (!stop.getAddress().equals(displayName)) {
        text = stop.getAddress();
      }
    } else if (TextUtil.isEmpty(stop.getTitle())) {
      // No address and a blank title, so use the latitude/longitude pair.
      GeoPoint point = stop.getPoint();
      // Coordinates are used only when address and title are both empty; a titled stop without an
      // address yields null.
      text = TextUtil.formatCoordinate(point.getLatitude())
          + ", "
          + TextUtil.formatCoordinate(point.getLongitude());
    }
    return text;
  }

  private boolean hasIconOrFlag(StepText text) {
    // True for labels buildStepSpannable may draw with an image; buildStepList joins such labels
    // with a plain space.
    return text.getRouteNumber() != null || text.isDestination();
  }

  private int findTrailingWordsBoundary(String maybeReverseWord) {
    // Repeats findTrailingWordStart from the end, each returned space becoming the end of the next
    // word tested; returns the length when there is no trailing word. In the example above the
    // next test, "St", fails, so the boundary is 7.
    int previous = maybeReverseWord.length(),
        next;
    while ((next = findTrailingWordStart(maybeReverseWord, previous)) >= 0) {
      previous = next;
    }
    
    return previous;
  }
  
  Drawable renderStepBadge(StepText step) {
    synchronized (this) {
      // Hit only when the very same StepText object is requested again.
      if (cachedDrawable != null && cachedStep == step) {
        return cachedDrawable;
      }
    }

    // Rendering happens outside the lock, so two threads may render at once; whichever stores last
    // owns the cache.
    LayoutInflater factory =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    TextView view = (TextView) factory.inflate(R.layout.sign_post, null);
    view.setText(step.getText());
    // Side 1 selects the left-pointing sign background, side 2 the right one, any other value the
    // plain sign.
    if (step.getStep().getSide() == 1) {
      view.setBackgroundResource(R.drawable.sign_post_green_left);
    } else if (step.getStep().getSide() == 2) {
      view.setBackgroundResource(R.drawable.sign_post_green_right);
    } else {
      view.setBackgroundResource(R.drawable.sign_post_green);
    }
    
    // Unspecified specs let the view take its natural size, which then sizes the bitmap.
    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
        view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    // DENSITY_NONE keeps the bitmap from being rescaled for screen density, and erasing to 0 makes
    // untouched pixels transparent.
    bitmap.setDensity(Bitmap.DENSITY_NONE);
    bitmap.eraseColor(0);
    view.draw(new Canvas(bitmap));
    Drawable screenDrawable = new BitmapDrawable(bitmap);

    synchronized (this) {
      cachedDrawable = screenDrawable;
      cachedStep = step;
    }
    
    return screenDrawable;
  }

  /**
   * Return a formatted distance.
   *
   * @param meters the distance, in meters
   * @param flags flags for use with DistanceFormatter.
   */
  public Spannable formatPrefixedDistance(int meters, int flags) {
    // digitFlags 0 and prescale 1: the number is bold and only the text before it is shrunk, with
    // no gray or superscript. The resource must contain %1$s.
    String stepText = context
        .getString(R.string.directions_preposition_distance);
    SpannableStringBuilder result = new SpannableStringBuilder(stepText);
    Spannable distance = buildSpannedNumber(meters, flags, 0, 1);
    int index = stepText.indexOf("%1$s");
    result.replace(index, index + placeholderLength, distance);
    return result;
  }

  public Spannable formatDistanceRange(int fromMeters, int toMeters,
      int flags) {
    SpannableStringBuilder result = new SpannableStringBuilder();
    // A single space widened fivefold by ScaleXSpan separates the two parts.
    Spannable spaceWorkaround = new SpannableString(" ");
    spaceWorkaround.setSpan(new ScaleXSpan(5.0f), 0, 1,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.append(formatDistance(fromMeters, flags, false));
    result.append(spaceWorkaround);
    // The second part is formatDuration's non-detailed output for toMeters.
    result.append(formatDuration(toMeters, false));
    return result;
  }
  
  /**
   * Return a formatted distance.
   * 
   * @param meters the distance, in meters
   * @param flags flags for use with DistanceFormatter.
   * @param superscriptFirstSmallDigit if true, superscript the first small
   *        digit; otherwise gray the small text.
   */
  public Spannable formatDistance(int meters, int flags,
      boolean superscriptFirstSmallDigit) {
    // Superscript maps to flag 1 and gray to flag 2; the text after the number is scaled to 0.6.
    int smallDigitFlags = superscriptFirstSmallDigit
        ? 1
        : 2;
    return buildSpannedNumber(meters, flags, smallDigitFlags, 0.6f);
  }

  /**
   * Formats a step's text prefixed by the distance to it.  Without a positive
   * distance, only the step's text is formatted.
   */
  public Spannable formatStepWithDistance(int meters, RouteStep currentStep,
      int flags) {
    if (meters <= 0) {
      // Without a positive distance, the step text is formatted with no tile listener.
      return formatStepText(currentStep, null);
    } else {
      SpannableStringBuilder result = new SpannableStringBuilder(
          context.getString(R.string.drive_about_then_distance_then_direction));
      int index = result.toString().indexOf("%1$s");
      result.replace(index, index + "%1$s".length(),
          formatDistance(meters, flags, true));
      // Searched again after the first splice because the distance's length differs from the
      // placeholder's.
      index = result.toString().indexOf("%2$s");
      result.replace(index, index + "%2$s".length(), currentStep.getText());
      // Route markers in the step text are only bolded; no icons are fetched on this path.
      boldStepSpans(result);
      return result;
    }
  }

  /**
   * Return a formatted duration.
   * 
   * @param seconds the duration, in seconds.
   * @param detailed true to always show hours and zero-padded minutes.
   */
  public Spannable formatDuration(int seconds, boolean detailed) {
    // Round to the nearest minute.
    int days = (((seconds / 60) / 60) / 24);
    // Splits seconds into days, hours and minutes rounded to the nearest minute. Example: 7170
    // gives 1 hour and 60 minutes, which rolls to 2 hours and 0 minutes.
    seconds %= 86400;
    int hours = (seconds / 60) / 60;
    seconds %= 3600;
    int minutes = (seconds + 30) / 60;
    // With no hours and detailed false, 60 minutes is kept: 3599 seconds shows as 60 minutes only.
    if (minutes == 60 && (hours > 0 || detailed)) {
      hours++;
      minutes = 0;
    }
    Spannable result;
    // At a day or more the minutes round into hours: 88300 seconds is 1 day, 0 hours and 32
    // minutes, shown as 1 day 1 hour. A full 24 hours rolls into the next day.
    if (days > 0) {
      if (minutes > 30) {
        hours++;
      }
      if (hours == 24) {
        days++;
        hours = 0;
      }

      // The first placeholder of directions_days receives the day count and the second the hour
      // count.
      String hoursExpanded = String.valueOf(days),
          minutesExpanded = String.valueOf(hours);
      String pattern = context.getString(R.string.directions_days);
      result = fillTwoPlaceholders(pattern, hoursExpanded,
          minutesExpanded, true);
    } else if (hours > 0 || detailed) {
      int patternId = detailed ? R.string.hours_minutes_seconds : R.string.hours_minutes;
      String hoursExpanded = String.valueOf(hours),
          minutesExpanded = String.valueOf(minutes);
      String pattern = context.getString(patternId);

      // Detailed output pads minutes to two digits, e.g. 5 becomes "05", and is not shrunk, since
      // expandParentheticals is passed as !detailed.
      if (detailed && minutes < 10) {
        minutesExpanded = "0" + minutesExpanded;
      }

      result = fillTwoPlaceholders(pattern, hoursExpanded,
          minutesExpanded, !detailed);
    } else {
      // Minutes-only case: the resource must contain %1$s; the text around it is shrunk and grayed
      // and the number is bolded.
      String stepText = context.getString(R.string.only_minutes);
      int index = stepText.indexOf("%1$s"),
          afterIndex = index + placeholderLength;
      SpannableStringBuilder resultBuilder = new SpannableStringBuilder(stepText);
      if (index > 0) {
        applyRelativeSize(resultBuilder, 0, index, 0.6f);
      }
      if (afterIndex < stepText.length()) {
        applyRelativeSize(resultBuilder, afterIndex, stepText.length(), 0.6f);
      }
      String minutesExpanded = String.valueOf(minutes);
      resultBuilder.replace(index, afterIndex, minutesExpanded);
      resultBuilder.setSpan(new StyleSpan(Typeface.BOLD), index, index
          + minutesExpanded.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      result = resultBuilder;
    }

    return result;
  }

  /**
   * Shrinks and grays the leading and trailing words of the given string (see
   * R.string.directions_leading_words and R.string.directions_trailing_words),
   * and boldfaces the remaining text.
   */
  public Spannable formatWithBoldWords(String stepText) {
    Spannable result = new SpannableString(stepText);
    // Example: if "onto" is a leading word and "north" a trailing one, "onto Main St north" gets
    // prefixEnd 5 and suffixStart 12, so only "Main St" is bold.
    int prefixEnd = findLeadingWordsEnd(stepText),
        suffixStart = findTrailingWordsBoundary(stepText);
    // When the leading and trailing runs meet or overlap, the whole text is bolded instead.
    if (suffixStart <= prefixEnd) {
      prefixEnd = 0;
      suffixStart = stepText.length();
    }
    if (prefixEnd > 0) {
      applyRelativeSize(result, 0, prefixEnd, 0.6f);
    }
    if (suffixStart < stepText.length()) {
      applyRelativeSize(result, suffixStart, stepText.length(), 0.6f);
    }
    result.setSpan(new StyleSpan(Typeface.BOLD), prefixEnd, suffixStart,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return result;
  }

  /**
   * Return the formatted distance together with the step's ramp or first
   * secondary road name, with a transit icon where one applies.  If the step
   * has neither, only the distance is returned.
   */
  public Spannable formatRouteLabel(RouteStep step, int distance, int flags,
      TileListener tileListener) {
    Resources resources = context.getResources();
    // Relative sizes scale the size the label is drawn at, so in text drawn at the distance size
    // the small parts come out at 0.6 of the line-one size. Example: 20 over 40 gives 0.3.
    float smallRatio = resources.getDimension(R.dimen.directions_line_one_text_size)
        / resources.getDimension(R.dimen.directions_distance_text_size) * 0.6f;
    // Flag 2 grays the distance's unit text rather than superscripting it.
    Spannable arrivalTime = buildSpannedNumber(distance, flags,
        2, smallRatio);
    StepText firstSecondary = step.getFirstSecondary();
    StepText label;
    // A ramp is used unless the first secondary road has a route number; with neither label only
    // the distance is returned.
    if (step.getRamp() != null && (firstSecondary == null || firstSecondary.getRouteNumber() == null)) {
      label = step.getRamp();
    } else if (firstSecondary != null) {
      label = firstSecondary;
    } else {
      return arrivalTime;
    }
    Spannable roadName = buildStepSpannable(label, tileListener);
    String pattern2 = context.getString(R.string.directions_distance_to_road);
    // Both placeholders must be present; first and last order them so the literal text before,
    // between and after can be shrunk and grayed.
    int index0 = pattern2.indexOf("%1$s"),
        index1 = pattern2.indexOf("%2$s");

    SpannableStringBuilder result = new SpannableStringBuilder(pattern2);
    int first = Math.min(index0, index1),
        last = Math.max(index0, index1);
    int afterFirst = first + placeholderLength,
        afterLast = last + placeholderLength;
    if (first > 0) {
      result.setSpan(new RelativeSizeSpan(smallRatio), 0, first,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      result.setSpan(new ForegroundColorSpan(context.getResources().getColor(
          R.color.light_gray_text)), 0, first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (last > afterFirst) {
      result.setSpan(new RelativeSizeSpan(smallRatio), afterFirst, last,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      result.setSpan(new ForegroundColorSpan(context.getResources().getColor(
          R.color.light_gray_text)), afterFirst, last,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (afterLast < pattern2.length()) {
      result.setSpan(new RelativeSizeSpan(smallRatio), afterLast,
          pattern2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      result.setSpan(new ForegroundColorSpan(context.getResources().getColor(
          R.color.light_gray_text)), afterLast, pattern2.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // When %1$s comes first, the road name and its icon go in before the distance so index0 stays
    // valid; otherwise %2$s is earlier and unaffected by the distance splice.
    if (index1 > index0) {
      // Insert from the high index first to avoid having to recompute the low
      // index.
      result.replace(index1, index1 + placeholderLength, roadName);
      // Inserting at index1 pushes the road name right, so the icon precedes it.
      insertIcon(result, step, label, index1);
      result.replace(index0, index0 + placeholderLength, arrivalTime);
    } else {
      result.replace(index0, index0 + placeholderLength, arrivalTime);
      result.replace(index1, index1 + placeholderLength, roadName);
      insertIcon(result, step, label, index1);
    }
    return result;
  }

  /**
   * Return the step's first secondary road name filled into the road label
   * pattern.
   * 
   * @param step the step to format
   */
  public Spannable formatStepLabel(RouteStep step,
      TileListener tileListener) {
    // The step must have a first secondary, which buildStepSpannable dereferences; the resource
    // must contain %1$s.
    Spannable roadName = buildStepSpannable(step.getFirstSecondary(),
        tileListener);
    String pattern2 = context.getString(R.string.directions_on_road);
    int index0 = pattern2.indexOf("%1$s");

    SpannableStringBuilder result = new SpannableStringBuilder(pattern2);
    result.replace(index0, index0 + placeholderLength, roadName);
    return result;
  }

  Spannable buildStepSpannable(StepText label, TileListener tileListener) {
    Drawable drawable = null;
    // A route number is checked first, so a destination with a route number never gets a rendered
    // badge; with no image the label falls back to formatWithBoldWords.
    if (label.getRouteNumber() != null) {
      ImageStore tiles = ImageStore.getInstance();
      if (tiles != null) {
        TileResult tileResult = tiles.fetch(label.getRouteNumber(), tileListener);
        if (tileResult != null && tileResult.isAvailable()
            && tileResult.getStatus() == 2) {
          drawable = tileResult.getDrawable();
        }
      }
    } else if (label.isDestination()) {
      drawable = renderStepBadge(label);
    }
    return drawable != null ? buildStepTextWithIcon(label, drawable)
        : formatWithBoldWords(label.getText());
  }

  /**
   * Returns a name to use to display of the given stop
   * 
   * <p>This should be the title when possible; otherwise the
   * address, or else a generic fallback string.
   */
  public String getDisplayName(StopInfo stop) {
    return getDisplayName(context, stop);
  }

  /**
   * Returns a name to use to display of the given stop
   * 
   * <p>This should be the title when possible; otherwise the
   * address, or else a generic fallback string.
   */
  public static String getDisplayName(Context context, StopInfo stop) {
    if (!TextUtil.isEmpty(stop.getTitle())) {
      return stop.getTitle();
    } else if (!TextUtil.isEmpty(stop.getAddress())) {
      return stop.getAddress();
    } else {
      return context.getString(R.string.owner_and_position);
    }
  }

  /**
   * Removes steps with a repeated route number or text.  A step without a
   * route direction is dropped when another step with the same route number
   * has one.
   */
  public static Collection removeDuplicateSteps(Collection steps) {
    // Zero or one step returns the same collection; otherwise a new list in the original order is
    // built.
    if (steps.size() <= 1) {
      return steps;
    }
    // First pass: route numbers that appear at least once with a direction.
    HashSet seen = new HashSet();
    for (Iterator i = steps.iterator(); i.hasNext();) {
      StepText step = (StepText) i.next();
      if (step.getRouteNumber() != null && step.getRouteDirection() != null) {
        seen.add(step.getRouteNumber());
      }
    }
    Collection result = new ArrayList();
    HashSet stepsUsed = new HashSet();
    // Second pass: a routed step is keyed by number plus direction and dropped when it lacks a
    // direction another step with its number has, or when its key was already used. Each kept step
    // also needs non-null text not used before. Example: "5" with direction "N" followed by "5"
    // without one keeps only the first.
    for (Iterator i = steps.iterator(); i.hasNext();) {
      StepText step = (StepText) i.next();
      String key = step.getRouteNumber();
      if (key != null) {
        String name = step.getRouteDirection();
        if (name == null && seen.contains(key)) {
          continue;
        }
        if (name != null) {
          key += name;
        }
        if (!stepsUsed.add(key)) {
          continue;
        }
      }
      String text = step.getText();
      if (text != null && stepsUsed.add(text)) {
        result.add(step);
      }
    }
    return result;
  }

  /**
   * Return the given steps joined by separators, wrapped to at most
   * linesToUse lines of the available width.
   */
  public CharSequence buildStepList(Collection steps,
      int linesToUse, int availableWidth, TextPaint paint, boolean includeHeading,
      boolean leadingSpace, TileListener tileListener) {
    // The heading pattern supplies literal text around the list; it is shrunk and grayed, the
    // placeholder is removed, and index marks where steps go.
    String pattern = includeHeading
        ? context.getString(R.string.directions_between_routes)
        : "%1$s";
    SpannableStringBuilder result = new SpannableStringBuilder(pattern);
    int index = pattern.indexOf("%1$s");
    int afterIndex = index + placeholderLength;
    if (index > 0) {
      applyRelativeSize(result, 0, index, 0.6f);
    }
    if (afterIndex < pattern.length()) {
      applyRelativeSize(result, afterIndex, pattern.length(), 0.6f);
    }
    result.replace(index, afterIndex, "");
    CharSequence separator = context.getString(R.string.directions_step_separator);
    // A gray separator at the start shifts the insertion point by its length.
    if (leadingSpace) {
      result.insert(0, separator);
      result.setSpan(new ForegroundColorSpan(context.getResources().getColor(
          R.color.light_gray_text)), 0, separator.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      index += separator.length();
      afterIndex += separator.length();
    }
    int insertedLineCount = 0,
        lastLineStart = 0;
    StepText lastUsedStep = null;
    // Width-driven breaks stop at linesToUse - 1, so that path yields at most linesToUse lines;
    // the first step there is never measured.
    for (Iterator i = steps.iterator(); i.hasNext() && insertedLineCount < linesToUse;) {
      StepText step = (StepText) i.next();
      Spannable stepSpannable = buildStepSpannable(step, tileListener);
      int nextStepStart,
          nextStepEnd;
      if (steps.size() <= linesToUse) {
        // Every step fits on a line of its own.
        result.insert(index, stepSpannable);
        nextStepStart = index;
        nextStepEnd = nextStepStart + stepSpannable.length();
        // Steps are separated by newlines without measuring width; the last step gets none.
        if (i.hasNext()) {
          result.insert(nextStepEnd, "\n");
          nextStepEnd++;
        }
      } else if (lastUsedStep == null) {
        // Otherwise the first step is always inserted.
        result.insert(index, stepSpannable);
        nextStepStart = index;
        nextStepEnd = nextStepStart + stepSpannable.length();
      } else {
        // Reads as (previous has icon or flag and no direction) or (current has icon or flag);
        // those cases get a plain space, others the separator.
        CharSequence connector = hasIconOrFlag(lastUsedStep)
            && lastUsedStep.getRouteDirection() == null || hasIconOrFlag(step)
            ? " "
            : separator;
        result.insert(index, connector);
        nextStepStart = index + connector.length();
        result.insert(nextStepStart, stepSpannable);
        nextStepEnd = nextStepStart + stepSpannable.length();
        // Measures from the current line's start through the end of the whole result, including
        // heading text after the list. Example: with linesToUse 2, the first overflow starts line
        // two; a second overflow deletes that step with its connector and ends the list.
        if (Layout.getDesiredWidth(result, lastLineStart, result.length(),
            paint) > availableWidth) {
          if (insertedLineCount >= linesToUse - 1) {
            result.delete(index, nextStepEnd);
            break;
          }
          result.replace(index, index + connector.length(), "\n");
          // Swapping the connector for a one-character newline shortens the text by
          // connector.length() - 1.
          nextStepEnd -= (connector.length() - 1);
          lastLineStart = index + 1;
          insertedLineCount += 1;
        } else {
          // Reference comparison with the " " literal picks out the plain space; only a separator
          // is grayed.
          if (connector != " ") {
            result.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.light_gray_text)), index,
                index + connector.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }
      index = nextStepEnd;
      lastUsedStep = step;
    }
    return result;
  }

  /**
   * Format the given step's text, replacing its route spans with route icons
   * where available and with bold text otherwise.
   */
  public Spannable formatStepText(RouteStep step, TileListener tileListener) {
    SpannableStringBuilder stepText = new SpannableStringBuilder(step.getText());
    // Marker spans in the step's text become route icons or bold text.
    applyIconsOrBold(stepText, tileListener);
    return stepText;
  }
}
