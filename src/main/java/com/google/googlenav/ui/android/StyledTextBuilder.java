/*
 * Builds styled Android text from NamedKey fragments. Each fragment's name gets icon spans for
 * glyph characters and a TextAppearanceSpan chosen by its TypeTag; a LINKIFIED fragment also gets
 * links on its literal name. buildText joins several fragments into one builder, while appendRun
 * adds a single fragment to a builder the caller already has. Appearance spans are created lazily
 * from the context stored on the UiHelper singleton, so that singleton must be a StyledTextBuilder
 * and setContext must have been called on it before any span is first created. The instance also
 * supplies Android-specific resource names and icon keys to the UiHelper base class.
 */
package com.google.googlenav.ui.android;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

import app.text.GlyphProvider;
import app.ui4.NamedKey;
import app.ui4.TypeTag;
import app.ui4.UiHelper;

public class StyledTextBuilder extends UiHelper {
  /**
   * buildText returns this one shared instance for a null array, an empty array or a single null
   * fragment.
   */
  private static final SpannableString EMPTY_TEXT = new SpannableString("");
  private Context context;

  /**
   * The span is cached on the key itself. Each NamedKey therefore builds its appearance span once,
   * and later styling of that key reuses the same span object.
   */
  private static TextAppearanceSpan getOrCreateSpan(NamedKey key) {
    TextAppearanceSpan span = (TextAppearanceSpan) key.getValue();
    if (span == null) {
      span = createAppearanceSpan(key.kind);
      key.setValue(span);
    }
    return span;
  }

  /**
   * Replaces icon characters in the given text with glyph spans.
   */
  public static CharSequence withIcons(CharSequence text) {
    // The glyphs come from the UiHelper singleton's main layout, the same provider buildText and
    // appendRun use.
    UiHelper ui = UiHelper.getInstance();
    return addIconSpans(text, ui.getMainLayout());
  }

  public static CharSequence addIconSpans(CharSequence text,
      GlyphProvider glyphs) {
    if (glyphs != null && text != null) {
      SpannableString string = new SpannableString(text);
      int length = text.length();
      for (int i = 0; i < length; i++) {
        char c = text.charAt(i);
        if (c == '\1') {
          // A trailing \1, or one followed by a character without a glyph, stays as plain text.
          if (i != length - 1 && glyphs.hasGlyph(text.charAt(i + 1))) {
            CharIconSpan subst = new CharIconSpan(glyphs);
            // For "a\1Xb", where X has a glyph, the span covers indices 1 to 3, and CharIconSpan
            // draws X, the last character in that range.
            string.setSpan(subst, i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Skips the glyph character so it is not examined again as a standalone icon.
            i++;
          }
        } else if (c >= '\uec00') {
          if (glyphs.hasGlyph(c)) {
            CharIconSpan subst = new CharIconSpan(glyphs);
            string.setSpan(subst, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }
      return string;
    }
    return text;
  }

  /**
   * One fragment yields a SpannableString and several yield a SpannableStringBuilder; both are
   * Spannable, so the caller gets styled text either way.
   */
  public static CharSequence buildText(NamedKey[] fragments) {
    CharSequence result;
    if (fragments == null || fragments.length == 0) {
      result = EMPTY_TEXT;
    } else if (fragments.length == 1 && fragments[0] == null) {
      result = EMPTY_TEXT;
    } else if (fragments.length == 1) {
      NamedKey fragment = fragments[0];
      CharSequence text = addIconSpans(fragment.name, getInstance()
          .getMainLayout());
      SpannableString string;
      if (text == null) {
        string = EMPTY_TEXT;
      } else {
        // When a glyph provider exists, addIconSpans has already produced a fresh SpannableString,
        // which is styled in place. Otherwise the text is wrapped in a new one here.
        if (text instanceof SpannableString) {
          string = (SpannableString) text;
        } else {
          string = new SpannableString(text);
        }
        TextAppearanceSpan span = getOrCreateSpan(fragment);
        // The appearance span covers the whole string, including any icon spans inside it.
        string.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (fragment.kind == TypeTag.LINKIFIED) {
          // Only text equal to the fragment's name becomes a link, and the name itself serves as
          // the URL.
          linkify(string, fragment.name);
        }
      }
      result = string;
    } else {
      SpannableStringBuilder builder = new SpannableStringBuilder();
      result = builder;

      // The separator is appended after wordStart is recorded, so each span also covers the space
      // or newline before its text. For fragments "A" then "B", A's span covers 0 to 1 and B's
      // span covers 1 to 3.
      String separator = "";
      for (NamedKey fragment : fragments) {
        int wordStart = builder.length();
        builder.append(separator);
        CharSequence text = addIconSpans(fragment.name, getInstance()
            .getMainLayout());
        // A fragment with a null name adds only its separator, and its span covers just that
        // separator.
        if (text != null) {
          builder.append(text);
        }
        int wordEnd = builder.length();
        TextAppearanceSpan span = getOrCreateSpan(fragment);
        builder.setSpan(span, wordStart, wordEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (fragment.kind == TypeTag.LINKIFIED) {
          // linkify scans the whole builder, so text matching this name inside earlier fragments
          // is linked as well.
          linkify(builder, fragment.name);
        }
        // The separator is chosen by the current fragment and applied before the next one. A
        // hidden fragment puts the next one on a new line; any other fragment is followed by a
        // space.
        separator = fragment.hidden ? "\n" : " ";
      }
    }
    return result;
  }

  private static void linkify(Spannable result, String key) {
    // Pattern.quote makes the name match literally, so characters such as dots or parentheses in
    // it are not read as regex syntax.
    Pattern pattern = Pattern.compile(Pattern.quote(key));
    // No scheme and no match filter are given, so every match is linked, and IdentityUrlFilter
    // keeps the matched text as the URL.
    Linkify.addLinks(result, pattern, null, null, new IdentityUrlFilter());
  }

  /**
   * Works like one step of buildText's loop but adds no separator, so callers decide how runs are
   * joined.
   */
  public static void appendRun(NamedKey fragment, SpannableStringBuilder out) {
    int wordStart = out.length();
    CharSequence text = addIconSpans(fragment.name, getInstance()
        .getMainLayout());
    if (text != null) {
      out.append(text);
    }
    int wordEnd = out.length();
    TextAppearanceSpan span = getOrCreateSpan(fragment);
    out.setSpan(span, wordStart, wordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    if (fragment.kind == TypeTag.LINKIFIED) {
      linkify(out, fragment.name);
    }
  }

  /**
   * Maps each TypeTag to a text appearance style resource. Several tags share the same style, and
   * any tag not listed falls back to the style also used for LINE and BASE.
   */
  private static TextAppearanceSpan createAppearanceSpan(TypeTag kind) {
    // The context is read from the singleton rather than from the key. The cast fails if the
    // singleton is another UiHelper subclass.
    StyledTextBuilder context1 = (StyledTextBuilder) UiHelper.getInstance();
    Context context = context1.context;
    if (kind == TypeTag.LINE) {
      return new TextAppearanceSpan(context, 2131427339);
    } else if (kind == TypeTag.INFO) {
      return new TextAppearanceSpan(context, 2131427338);
    } else if (kind == TypeTag.RED) {
      return new TextAppearanceSpan(context, 2131427342);
    } else if (kind == TypeTag.INFO_2) {
      return new TextAppearanceSpan(context, 2131427338);
    } else if (kind == TypeTag.BASE) {
      return new TextAppearanceSpan(context, 2131427339);
    } else if (kind == TypeTag.INFO_3) {
      return new TextAppearanceSpan(context, 2131427338);
    } else if (kind == TypeTag.GRAY_LARGE) {
      return new TextAppearanceSpan(context, 2131427341);
    } else if (kind == TypeTag.WHITE_LARGE) {
      return new TextAppearanceSpan(context, 2131427349);
    } else if (kind == TypeTag.WHITE_LARGE_LINK) {
      return new TextAppearanceSpan(context, 2131427350);
    } else if (kind == TypeTag.WHITE_LARGE_INFO_LINK) {
      return new TextAppearanceSpan(context, 2131427351);
    } else if (kind == TypeTag.RED_2) {
      return new TextAppearanceSpan(context, 2131427342);
    } else if (kind == TypeTag.POINT) {
      return new TextAppearanceSpan(context, 2131427342);
    } else if (kind == TypeTag.INFO_4) {
      return new TextAppearanceSpan(context, 2131427338);
    } else if (kind == TypeTag.HINT_GRAY) {
      return new TextAppearanceSpan(context, 2131427348);
    } else if (kind == TypeTag.HINT_WHITE) {
      return new TextAppearanceSpan(context, 2131427352);
    } else if (kind == TypeTag.HINT_GRAY_NO_PADDING) {
      return new TextAppearanceSpan(context, 2131427353);
    } else if (kind == TypeTag.HINT_GRAY_NARROW_PADDING) {
      return new TextAppearanceSpan(context, 2131427354);
    } else if (kind == TypeTag.GREEN) {
      return new TextAppearanceSpan(context, 2131427343);
    } else if (kind == TypeTag.INFO_LARGE) {
      return new TextAppearanceSpan(context, 2131427355);
    } else if (kind == TypeTag.MONOSPACE) {
      return new TextAppearanceSpan(context, 2131427361);
    } else if (kind == TypeTag.RED_BOLD) {
      return new TextAppearanceSpan(context, 2131427356);
    } else if (kind == TypeTag.BLUE_BOLD) {
      return new TextAppearanceSpan(context, 2131427340);
    } else if (kind == TypeTag.BASE_2) {
      return new TextAppearanceSpan(context, 2131427339);
    } else if (kind == TypeTag.GRAY_LARGE_2) {
      return new TextAppearanceSpan(context, 2131427341);
    } else if (kind == TypeTag.BASE_3) {
      return new TextAppearanceSpan(context, 2131427339);
    } else if (kind == TypeTag.HOME_NEARBY) {
      return new TextAppearanceSpan(context, 2131427357);
    } else if (kind == TypeTag.STARTUP_TITLE) {
      return new TextAppearanceSpan(context, 2131427382);
    } else if (kind == TypeTag.STARTUP_NOTICE) {
      return new TextAppearanceSpan(context, 2131427358);
    } else if (kind == TypeTag.STARTUP_LIST) {
      return new TextAppearanceSpan(context, 2131427359);
    } else if (kind == TypeTag.HOME_NEARBY_MORE) {
      return new TextAppearanceSpan(context, 2131427362);
    } else if (kind == TypeTag.GREEN_2) {
      return new TextAppearanceSpan(context, 2131427343);
    } else if (kind == TypeTag.INFO_RIGHT) {
      return new TextAppearanceSpan(context, 2131427360);
    } else if (kind == TypeTag.LEFT_GRAVITY) {
      return new TextAppearanceSpan(context, 2131427366);
    } else if (kind == TypeTag.LEFT_GRAVITY_2) {
      return new TextAppearanceSpan(context, 2131427366);
    } else if (kind == TypeTag.BLUE_BOLD_2) {
      return new TextAppearanceSpan(context, 2131427340);
    } else if (kind == TypeTag.STYLED) {
      return new TextAppearanceSpan(context, 2131427364);
    } else if (kind == TypeTag.STYLED_2) {
      return new TextAppearanceSpan(context, 2131427365);
    } else if (kind == TypeTag.STYLED_SMALL) {
      return new TextAppearanceSpan(context, 2131427363);
    } else if (kind == TypeTag.STYLED_SMALL_2) {
      return new TextAppearanceSpan(context, 2131427363);
    } else if (kind == TypeTag.BASE_4) {
      return new TextAppearanceSpan(context, 2131427339);
    } else if (kind == TypeTag.INFO_5) {
      return new TextAppearanceSpan(context, 2131427338);
    } else if (kind == TypeTag.INFO_6) {
      return new TextAppearanceSpan(context, 2131427338);
    } else if (kind == TypeTag.LINK) {
      return new TextAppearanceSpan(context, 2131427375);
    } else if (kind == TypeTag.LINK_SECONDARY) {
      return new TextAppearanceSpan(context, 2131427376);
    } else if (kind == TypeTag.LINK_TERTIARY) {
      return new TextAppearanceSpan(context, 2131427377);
    } else if (kind == TypeTag.LINK_SMALL) {
      return new TextAppearanceSpan(context, 2131427379);
    } else if (kind == TypeTag.LINK_SMALL_SECONDARY) {
      return new TextAppearanceSpan(context, 2131427380);
    } else if (kind == TypeTag.LINK_SMALL_TERTIARY) {
      return new TextAppearanceSpan(context, 2131427381);
    } else if (kind == TypeTag.STYLED_BLUE) {
      return new TextAppearanceSpan(context, 2131427344);
    } else if (kind == TypeTag.PUSH) {
      return new TextAppearanceSpan(context, 2131427345);
    } else if (kind == TypeTag.BLUE_BOLD_3) {
      return new TextAppearanceSpan(context, 2131427340);
    } else if (kind == TypeTag.LARGE_ITALIC) {
      return new TextAppearanceSpan(context, 2131427373);
    } else if (kind == TypeTag.STYLED_MONOSPACE) {
      return new TextAppearanceSpan(context, 2131427374);
    } else if (kind == TypeTag.GREEN_3) {
      return new TextAppearanceSpan(context, 2131427343);
    } else if (kind == TypeTag.BASE_5) {
      return new TextAppearanceSpan(context, 2131427339);
    } else if (kind == TypeTag.REFLINE_GREEN) {
      return new TextAppearanceSpan(context, 2131427367);
    } else if (kind == TypeTag.REFLINE_RED) {
      return new TextAppearanceSpan(context, 2131427368);
    } else if (kind == TypeTag.DUTY_CYCLE) {
      return new TextAppearanceSpan(context, 2131427383);
    } else if (kind == TypeTag.SUGGEST_AGENCY) {
      return new TextAppearanceSpan(context, 2131427384);
    } else if (kind == TypeTag.SELECT_ALTERNATIVE) {
      return new TextAppearanceSpan(context, 2131427347);
    } else if (kind == TypeTag.LINKIFIED) {
      return new TextAppearanceSpan(context, 2131427371);
    } else if (kind == TypeTag.SUBTITLE) {
      return new TextAppearanceSpan(context, 2131427370);
    } else if (kind == TypeTag.REFLINE_BLUE) {
      return new TextAppearanceSpan(context, 2131427369);
    } else if (kind == TypeTag.SUBTITLE_NO_COLOR) {
      return new TextAppearanceSpan(context, 2131427372);
    } else if (kind == TypeTag.LINK_SECONDARY_2) {
      return new TextAppearanceSpan(context, 2131427376);
    } else if (kind == TypeTag.SMALL_BLUE) {
      return new TextAppearanceSpan(context, 2131427378);
    } else if (kind == TypeTag.COUPON) {
      return new TextAppearanceSpan(context, 2131427390);
    } else if (kind == TypeTag.RED_3) {
      return new TextAppearanceSpan(context, 2131427342);
    } else if (kind == TypeTag.GREEN_4) {
      return new TextAppearanceSpan(context, 2131427343);
    } else if (kind == TypeTag.BLUE_BOLD_4) {
      return new TextAppearanceSpan(context, 2131427340);
    } else {
      return new TextAppearanceSpan(context, 2131427339);
    }
  }

  /**
   * Both the TextView and its span use the stored context, so setContext must have run before this
   * is called.
   */
  public View loadAdMarker(String name) {
    TextView view = new TextView(this.context);
    SpannableStringBuilder result = new SpannableStringBuilder();
    appendRun(NamedKey.create(name, TypeTag.BLUE_BOLD_4), result);
    view.setText(result);
    return view;
  }

  @Override
  protected String resolveName(String name, int modifiers) {
    // Builds an absolute resource path. For example, "pin" with an image extension of ".png" gives
    // "/pin.png"; the modifiers argument does not affect the result.
    return "/" + name + getImageExtension();
  }

  @Override
  protected void initTouchscreenIcons() {
    // Left empty, so this subclass sets up no touchscreen icons here.
    return;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  @Override
  public int getFooterOffset() {
    // The fixed value 40 goes through the base class's scaleForScreen before it is returned.
    return scaleForScreen(40);
  }

  @Override
  protected String getKeysKey() {
    return "stars_android";
  }

  @Override
  protected String getDigitsKey() {
    // The leading empty string forces string concatenation. Without it, the three chars would be
    // added together as integers.
    return "" + glyphQ + glyphR + glyphS;
  }

  @Override
  protected GlyphProvider createArrowRedIcon() {
    String scaledDirectionsGrayIcon = "directions_arrow_gray";
    // Uses the same empty-string prefix so the single glyph char becomes a one-character string
    // key. That key is paired with the gray arrow image.
    String downPathOptions = "" + glyphI;
    return createIcon(scaledDirectionsGrayIcon, downPathOptions);
  }

  @Override
  protected String getPrevNextKey() {
    return "prev_next_android";
  }
}
