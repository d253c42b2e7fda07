/*
 * Builds a fixed information panel: a heading with alignment 1 and a line formatted with a version
 * text. When the list has width, it adds four numbered paragraphs mixing highlighted and plain
 * strings, then a formatted closing line. Starting the panel also marks the what's-new screen as
 * seen. A key with repeat count 8 returns 1; any other key goes to the list and returns 4.
 */
package app.ui3;

import app.input.KeyPress;
import app.input.MenuItem2;
import app.model.StringTable;
import app.ui.ListContainer;
import app.ui.TextBlock;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.StyledStringUtil;
import app.ui4.TypeTag;
import app.ui4.UiBuilder;
import app.ui4.UiHelper;
import html.TextUtil;

import java.util.Vector;

public class InfoPanel extends BasePanel {
  private static NamedKey plain(final String key) {
    return NamedKey.create(key, TypeTag.NORMAL);
  }

  private static NamedKey highlight(final String key) {
    return NamedKey.create(key, TypeTag.HIGHLIGHT);
  }

  /**
   * Starts a segment vector with the plain number prefix; for example, 2 gives "2. ".
   */
  private static Vector numbered(int index) {
    return StyledStringUtil.single(plain(index + ". "));
  }

  @Override
  protected void start4() {
    super.start4();
    // Marking happens after super.start4 has built the view.
    WhatsNewScreen.markSeen();
  }

  /**
   * Fonts and texts are taken from the same segment array, so each text gets its own font, and the
   * block spans the list's full width.
   */
  private TextBlock createBlock(final Vector contents) {
    return new TextBlock(0, 0, UiBuilder.widthOf(builder),
        UiHelper.getFonts(StyledStringUtil.toArray(contents)),
        UiHelper.getTexts(StyledStringUtil.toArray(contents)));
  }

  @Override
  public MenuItem2 getDefaultMode() {
    return SettingsKeys.setting02;
  }

  @Override
  public MenuItem2 getCurrentMode() {
    return null;
  }

  public InfoPanel(final MainController controller) {
    super(controller);
  }

  @Override
  protected void buildView() {
    view = UiBuilder.createPanelDefault(false, false);
    builder = (ListContainer) view.getChild();

    UiBuilder.addTextWithFont(builder, StringTable.getString(862),
        style).setAlignment(1);
    UiBuilder.addDivider(builder, 5);
    // The version shown is the text "4", substituted into string 851.
    final String version = Integer.toString(4);
    UiBuilder.addTextDefault(builder,
        TextUtil.format(StringTable.getString(851), version));
    UiBuilder.addDivider(builder, 5);

    // With zero width, the numbered paragraphs and the closing line are all left out.
    if (UiBuilder.widthOf(builder) > 0) {
      // fix numbers the paragraphs 1 to 4; the last call uses it without incrementing.
      int fix = 1;
      Vector v = numbered(fix++);
      StyledStringUtil.appendAll(v,
          StyledStringUtil.format1(highlight(StringTable.getString(855)),
              plain(StringTable.getString(856))));
      builder.addChild(createBlock(v));
      UiBuilder.addDivider(builder, 5);

      v = numbered(fix++);
      StyledStringUtil.appendAll(v,
          StyledStringUtil.format2(highlight(StringTable.getString(853)),
              plain(StringTable.getString(587)), plain(StringTable.getString(854))));
      // The highlighted tail follows the formatted segments, with a leading space and a trailing
      // period.
      StyledStringUtil.appendSegment(v, highlight(" " + StringTable.getString(105) + "."));
      builder.addChild(createBlock(v));
      UiBuilder.addDivider(builder, 5);

      v = numbered(fix++);
      StyledStringUtil.appendAll(v,
          StyledStringUtil.format1(highlight(StringTable.getString(860)),
              plain(StringTable.getString(681))));
      StyledStringUtil.appendSegment(v, highlight(" " + StringTable.getString(861)));
      builder.addChild(createBlock(v));
      UiBuilder.addDivider(builder, 5);

      v = numbered(fix);
      StyledStringUtil.appendAll(v,
          StyledStringUtil.format1(highlight(StringTable.getString(857)),
              plain(StringTable.getString(859))));
      StyledStringUtil.appendSegment(v, highlight(" " + StringTable.getString(858)));
      builder.addChild(createBlock(v));
      UiBuilder.addDivider(builder, 5);

      UiBuilder.addTextDefault(builder,
          TextUtil.format(StringTable.getString(852), StringTable.getString(424)));
    }
  }

  @Override
  public int handleKeyEvent(final KeyPress event) {
    // Repeat count 8 returns 1 before the list sees the key.
    if (event.getRepeatCount() == 8) {
      return 1;
    }

    // Other keys go to the list, and the panel returns 4 whatever the list does with them.
    builder.getEventIndex(event);
    return 4;
  }
}
