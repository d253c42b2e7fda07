package app.ui4;

import app.core.AppContext;
import logging.Logger;
import app.input.MenuItem2;
import app.map.StoredTile;
import app.map.MapView;
import app.model.FontPool;
import app.model.LocationInfo;
import app.model.Route;
import app.model.TaskDispatcher;
import app.text.CompositeGlyphSource;
import app.text.Canvas2;
import app.text.Font;
import app.text.FontFactory;
import app.text.GlyphProvider;
import app.text.Image;
import app.text.StripFont;
import app.text.TextLayout;
import app.ui.WidgetPainter;
import geometry.Point;
import text.KanaConverter;

import java.io.IOException;
import java.util.Vector;

public abstract class UiHelper {

  public static final char externalWarningGlyph;
  public static final char glyphF;
  public static final char glyphG;
  public static final char routeIconGlyph;
  public static final char glyphI;
  public static final char keyGlyphJ;
  public static final char keyGlyphK;
  public static final char keyGlyphL;
  public static final char keyGlyphM;
  public static final char glyphN;
  public static final char glyphO;
  public static final char glyphP;
  public static final char glyphQ;
  public static final char glyphR;
  public static final char glyphS;
  public static final char glyphT;
  public static final char glyphU;
  public static final char glyphV;
  public static final char glyphW;
  public static final char glyphX;
  public static final char glyphY;
  public static final char glyphZ;
  public static final char glyphAUpper;
  public static final char glyphBUpper;
  public static final char glyphCUpper;
  public static final char glyphDUpper;
  public static final char glyphEUpper;
  public static final char glyphFUpper;
  public static final char glyphGUpper;
  public static final char spinnerStartGlyph;
  public static final char spinnerEndGlyph;
  public static final char touchIconGlyph;
  public static final char glyphKUpper;
  public static final char glyphLUpper;
  public static final char glyphMUpper;
  public static final char glyphNUpper;
  public static final char glyphOUpper;
  public static final char glyphPUpper;
  public static final char glyphQUpper;
  public static final char glyphRUpper;
  public static final char glyphSUpper;
  public static final char glyphTUpper;
  public static final char glyphUUpper;
  public static final char glyphVUpper;
  public static final char glyphWUpper;
  public static final char glyphXUpper;
  public static final char glyphYUpper;
  public static final char alertGlyph;
  public static final char friendGlyphA;
  public static final char friendGlyphB;
  public static final char friendGlyphC;
  public static final char clockGlyph;
  public static final char friendGlyphE;
  public static final char blueLocationGlyph;
  public static final char friendIconGlyph;
  public static final char glyphAh;
  public static final char glyphAi;
  public static final char glyphAj;
  public static final char glyphAk;
  public static final char glyphAl;
  public static final char glyphAm;
  public static final char glyphAn;
  public static final char glyphAo;
  public static final char glyphAp;
  public static final char glyphAq;
  public static final char glyphAr;
  public static final char glyphAs;
  public static final char glyphAt;
  public static final char glyphAu;
  public static final char glyphAv;
  public static final char glyphAw;
  public static final char glyphAx;
  public static final char glyphAy;
  public static final char glyphAz;
  public static final char glyphAUpperA;
  public static final char glyphAUpperB;
  public static final char glyphAUpperC;
  public static final char glyphAUpperD;
  public static final char glyphAUpperE;
  public static final char glyphAUpperF;
  public static final char glyphAUpperG;
  public static final char glyphAUpperH;
  public static final char glyphAUpperI;
  public static final char glyphAUpperJ;
  public static final char glyphAUpperK;
  public static final char glyphAUpperL;
  public static final char glyphAUpperM;
  public static final char glyphAUpperN;
  public static final char glyphAUpperO;
  public static final char glyphAUpperP;
  public static final char glyphAUpperQ;
  public static final char glyphAUpperR;
  public static final char glyphAUpperS;
  public static final char glyphAUpperT;
  public static final char glyphAUpperU;
  public static final char glyphAUpperV;
  public static final char glyphAUpperW;
  public static final char glyphAUpperX;
  public static final char glyphAUpperY;
  public static final char glyphAUpperZ;
  public static final char glyphBa;
  public static final char glyphBb;
  public static final char glyphBc;
  public static final char glyphBd;
  public static final char glyphBe;
  public static final char glyphBf;
  public static final char glyphBg;
  public static final char glyphBh;
  public static final char glyphBi;
  public static final char glyphBj;
  public static final char glyphBk;
  public static final char glyphBl;
  public static final char glyphBm;
  public static final char glyphBn;
  public static final char glyphBo;
  public static final char glyphBp;
  public static final char glyphBq;
  public static final char glyphBr;
  public static final char glyphBs;
  public static final char glyphBt;
  public static final char glyphBu;
  public static final char glyphBv;
  public static final char glyphBw;
  public static final char glyphBx;
  public static final char glyphBy;
  public static final char glyphBz;
  public static final char glyphBUpperA;
  public static final char glyphBUpperB;
  public static final char glyphBUpperC;
  public static final char glyphBUpperD;
  public static final char glyphBUpperE;
  public static final char glyphBUpperF;
  public static final char glyphBUpperG;
  public static final char glyphBUpperH;
  public static final char glyphBUpperI;
  public static final char glyphBUpperJ;
  public static final char directionsModeGlyphK;
  public static final char directionsModeGlyphL;
  public static final char directionsModeGlyphM;
  public static final char directionsModeGlyphN;
  public static final char directionsPinGlyphO;
  public static final char directionsPinGlyphP;
  public static final char directionsPinGlyphQ;
  public static final char directionsPinGlyphR;
  public static final char starGlyph;
  public static final char starOnGlyph;
  public static final char starOffGlyph;
  public static final char whatsNewGlyphV, whatsNewGlyphW, whatsNewGlyphX, whatsNewGlyphY, defaultAdGlyph, labsGlyph;
  public static final char checkOnGlyph;
  public static final char checkOffGlyph;
  public static final char ppGlyph1, ppGlyph2, ppGlyph3, ppGlyph4;

  public static final char digitGlyph0;
  private static final char digitGlyph1;
  private static final char digitGlyph2;
  private static final char digitGlyph3;
  private static final char digitGlyph4;
  private static final char digitGlyph5;
  private static final char digitGlyph6;
  private static final char digitGlyph7;
  private static final char digitGlyph8;
  private static final char digitGlyph9;
  private static final char digitGlyphStar;
  private static final char digitGlyphHash;
  private static final char digitGlyphD;
  private static final char digitGlyphE;
  private static final char digitGlyphF;
  private static final char digitGlyphG;

  private static char digitCursor;

  private static final String digitGlyphString;

  public static int paddingX = 0;
  public static int paddingY = 0;

  private static int basePaddingY = 5;
  private static int basePaddingX = 5;

  public static int sizeMultiplier;
  public static int sizeOffset;

  private static char glyphCursor;
  private static Image[] locationIcons;
  private static Image[] gpsChevronIcons;
  private static Image[] recordingIcons;

  private static UiHelper instance;

  private String leftPrefix;
  private String rightPrefix;

  private int pinOffsetX;
  private int iconOffsetX;
  private int iconOffsetY;
  private int labelPadding;

  private GlyphCache cardLayer;

  private GlyphProvider starringIcon;
  private GlyphProvider friendProfileLarge;
  private GlyphProvider friendProfileMedium;
  private GlyphProvider friendProfileSmall;
  private GlyphProvider mainLayout;
  private GlyphProvider searchLayout;
  private GlyphProvider iconSet;
  private GlyphProvider directionsListPins;
  private GlyphProvider directionsModes;
  private GlyphProvider starIcon;
  private GlyphProvider directionsMapPins;
  private GlyphProvider friendPlacard;
  private GlyphProvider targetStrip;
  private GlyphProvider touchscreenIcons;
  private GlyphProvider spinnerIcon;
  private GlyphProvider starOnDialogIcon;
  private GlyphProvider defaultAdIcon;
  private GlyphProvider adMarkerLarge;
  private GlyphProvider whatsNewDots;
  private GlyphProvider checkBackgroundIcon;
  private GlyphProvider ppButtonIcons;

  private Image[] starOnMapIconsCache = null;

  private long lastSpinnerTime;
  private int spinnerFrame = 0;

  protected int titleBarHeight;
  protected Font bodyFont;
  protected int width;
  protected int height;
  private int diagonal;

  private boolean initialized;
  private boolean isLargeScreen = AppContext.getInstance().getDensity() > 200;

  protected Font headerFont;

  // Glyphs are assigned consecutive code points in the private use area.
  static {
    glyphCursor = '\ued00';
    externalWarningGlyph = nextGlyph();
    glyphF = nextGlyph();
    glyphG = nextGlyph();
    routeIconGlyph = nextGlyph();
    glyphI = nextGlyph();
    keyGlyphJ = nextGlyph();
    keyGlyphK = nextGlyph();
    keyGlyphL = nextGlyph();
    keyGlyphM = nextGlyph();
    glyphN = nextGlyph();
    glyphO = nextGlyph();
    glyphP = nextGlyph();
    glyphQ = nextGlyph();
    glyphR = nextGlyph();
    glyphS = nextGlyph();
    glyphT = nextGlyph();
    glyphU = nextGlyph();
    glyphV = nextGlyph();
    glyphW = nextGlyph();
    glyphX = nextGlyph();
    glyphY = nextGlyph();
    glyphZ = nextGlyph();
    glyphAUpper = nextGlyph();
    glyphBUpper = nextGlyph();
    glyphCUpper = nextGlyph();
    glyphDUpper = nextGlyph();
    glyphEUpper = nextGlyph();
    glyphFUpper = nextGlyph();
    glyphGUpper = nextGlyph();
    // the spinner takes a range of 11 frames
    spinnerStartGlyph = glyphCursor;
    spinnerEndGlyph = (char)((glyphCursor += 11) - 1);
    touchIconGlyph = nextGlyph();
    glyphKUpper = nextGlyph();
    glyphLUpper = nextGlyph();
    glyphMUpper = nextGlyph();
    glyphNUpper = nextGlyph();
    glyphOUpper = nextGlyph();
    glyphPUpper = nextGlyph();
    glyphQUpper = nextGlyph();
    glyphRUpper = nextGlyph();
    glyphSUpper = nextGlyph();
    glyphTUpper = nextGlyph();
    glyphUUpper = nextGlyph();
    glyphVUpper = nextGlyph();
    glyphWUpper = nextGlyph();
    glyphXUpper = nextGlyph();
    glyphYUpper = nextGlyph();
    alertGlyph = nextGlyph();

    friendGlyphA = nextGlyph();
    friendGlyphB = nextGlyph();
    friendGlyphC = nextGlyph();
    clockGlyph = nextGlyph();
    friendGlyphE = nextGlyph();
    blueLocationGlyph = nextGlyph();
    friendIconGlyph = nextGlyph();

    glyphAh = nextGlyph();
    glyphAi = nextGlyph();
    glyphAj = nextGlyph();
    glyphAk = nextGlyph();
    glyphAl = nextGlyph();
    glyphAm = nextGlyph();
    glyphAn = nextGlyph();
    glyphAo = nextGlyph();
    glyphAp = nextGlyph();
    glyphAq = nextGlyph();
    glyphAr = nextGlyph();
    glyphAs = nextGlyph();
    glyphAt = nextGlyph();
    glyphAu = nextGlyph();
    glyphAv = nextGlyph();
    glyphAw = nextGlyph();
    glyphAx = nextGlyph();
    glyphAy = nextGlyph();
    glyphAz = nextGlyph();

    glyphAUpperA = nextGlyph();
    glyphAUpperB = nextGlyph();
    glyphAUpperC = nextGlyph();
    glyphAUpperD = nextGlyph();
    glyphAUpperE = nextGlyph();
    glyphAUpperF = nextGlyph();
    glyphAUpperG = nextGlyph();
    glyphAUpperH = nextGlyph();
    glyphAUpperI = nextGlyph();
    glyphAUpperJ = nextGlyph();
    glyphAUpperK = nextGlyph();
    glyphAUpperL = nextGlyph();
    glyphAUpperM = nextGlyph();
    glyphAUpperN = nextGlyph();
    glyphAUpperO = nextGlyph();
    glyphAUpperP = nextGlyph();
    glyphAUpperQ = nextGlyph();
    glyphAUpperR = nextGlyph();
    glyphAUpperS = nextGlyph();
    glyphAUpperT = nextGlyph();
    glyphAUpperU = nextGlyph();
    glyphAUpperV = nextGlyph();
    glyphAUpperW = nextGlyph();
    glyphAUpperX = nextGlyph();
    glyphAUpperY = nextGlyph();
    glyphAUpperZ = nextGlyph();

    glyphBa = nextGlyph();
    glyphBb = nextGlyph();
    glyphBc = nextGlyph();
    glyphBd = nextGlyph();
    glyphBe = nextGlyph();
    glyphBf = nextGlyph();
    glyphBg = nextGlyph();
    glyphBh = nextGlyph();
    glyphBi = nextGlyph();
    glyphBj = nextGlyph();
    glyphBk = nextGlyph();
    glyphBl = nextGlyph();
    glyphBm = nextGlyph();
    glyphBn = nextGlyph();
    glyphBo = nextGlyph();
    glyphBp = nextGlyph();
    glyphBq = nextGlyph();
    glyphBr = nextGlyph();
    glyphBs = nextGlyph();
    glyphBt = nextGlyph();
    glyphBu = nextGlyph();
    glyphBv = nextGlyph();
    glyphBw = nextGlyph();
    glyphBx = nextGlyph();
    glyphBy = nextGlyph();
    glyphBz = nextGlyph();
    glyphBUpperA = nextGlyph();
    glyphBUpperB = nextGlyph();
    glyphBUpperC = nextGlyph();
    glyphBUpperD = nextGlyph();
    glyphBUpperE = nextGlyph();
    glyphBUpperF = nextGlyph();
    glyphBUpperG = nextGlyph();
    glyphBUpperH = nextGlyph();
    glyphBUpperI = nextGlyph();
    glyphBUpperJ = nextGlyph();
    directionsModeGlyphK = nextGlyph();
    directionsModeGlyphL = nextGlyph();
    directionsModeGlyphM = nextGlyph();
    directionsModeGlyphN = directionsModeGlyphM;
    directionsPinGlyphO = nextGlyph();
    directionsPinGlyphP = nextGlyph();
    directionsPinGlyphQ = nextGlyph();
    directionsPinGlyphR = nextGlyph();
    starGlyph = nextGlyph();
    starOnGlyph = nextGlyph();
    starOffGlyph = nextGlyph();
    whatsNewGlyphV = nextGlyph();
    whatsNewGlyphW = nextGlyph();
    whatsNewGlyphX = nextGlyph();
    whatsNewGlyphY = nextGlyph();
    defaultAdGlyph = nextGlyph();
    labsGlyph = nextGlyph();
    checkOnGlyph = nextGlyph();
    checkOffGlyph = nextGlyph();
    ppGlyph1 = nextGlyph();
    ppGlyph2 = nextGlyph();
    ppGlyph3 = nextGlyph();
    ppGlyph4 = nextGlyph();

    digitCursor = '0';
    digitGlyph0 = digitCursor++;
    digitGlyph1 = digitCursor++;
    digitGlyph2 = digitCursor++;
    digitGlyph3 = digitCursor++;
    digitGlyph4 = digitCursor++;
    digitGlyph5 = digitCursor++;
    digitGlyph6 = digitCursor++;
    digitGlyph7 = digitCursor++;
    digitGlyph8 = digitCursor++;
    digitGlyph9 = digitCursor++;
    digitGlyphStar = digitCursor++;
    digitGlyphHash = digitCursor++;
    digitGlyphD = digitCursor++;
    digitGlyphE = digitCursor++;
    digitGlyphF = digitCursor++;
    digitGlyphG = digitCursor++;
    digitGlyphString = ""+digitGlyph0+digitGlyph1+digitGlyph2+digitGlyph3+
                digitGlyph4+digitGlyph5+digitGlyph6+digitGlyph7+digitGlyph8+digitGlyph9+
                digitGlyphStar + digitGlyphHash + digitGlyphD+digitGlyphE+digitGlyphF+digitGlyphG;
    locationIcons = null;
    gpsChevronIcons = null;
  }

  protected UiHelper() {
    int i = 3;
    if (AppContext.getInstance().getFontManager().getFont(2, false, false, 0, false).getHeight() > 31) {
      isLargeScreen = true;
    }
    initialized = true;
    if (!isLargeScreen) {
      i = 1;
    }
    StoredTile.setQuality(i);
    sizeMultiplier = isLargeScreen ? 2 : 1;
    sizeOffset = isLargeScreen ? 1 : 0;
    initFont();

    headerFont = createFont(TypeTag.GPS_RECORDING_TITLE);
    buildMainLayout();
    buildSearchLayout();
    initTouchscreenIcons();
    initOffsets();
    TaskDispatcher.post(new GlyphPrefetchTask(this));
  }

  public static Image[] getLocationIcons() {
    if (locationIcons == null) {
      locationIcons = new Image[2];
      locationIcons[0] = instance.loadIcon("location_on");
      locationIcons[1] = instance.loadIcon("location_off");
    }
    return locationIcons;
  }

  public static Image[] getGpsChevronIcons() {
    if (gpsChevronIcons == null) {
      gpsChevronIcons = new Image[2];
      gpsChevronIcons[0] = instance.loadIcon("gps_direction_chevron_on");
      gpsChevronIcons[1] = instance.loadIcon("gps_direction_chevron_off");
    }
    return gpsChevronIcons;
  }

  public static Image[] getRecordingIcons() {
    if (recordingIcons == null) {
      recordingIcons = new Image[2];
      recordingIcons[0] = instance.loadIcon("recording");
      recordingIcons[1] = instance.loadIcon("recording_error");
    }
    return recordingIcons;
  }

  private void buildMainLayout() {
    Vector<GlyphProvider> glyphProviders = new Vector<GlyphProvider>();
    glyphProviders.addElement(getOkKey2());
    glyphProviders.addElement(createKeysIcon());
    glyphProviders.addElement(createPrevNextIcon());
    glyphProviders.addElement(createArrowsIcon2());
    glyphProviders.addElement(createExternalWarningIcon());
    glyphProviders.addElement(createRouteIcon());
    glyphProviders.addElement(createClockIcon());
    glyphProviders.addElement(createArrowRedIcon());
    glyphProviders.addElement(createAlertIcon());
    glyphProviders.addElement(getDirectionsListPins());
    glyphProviders.addElement(getDirectionsModes());
    cardLayer = new GlyphCache(50);
    glyphProviders.addElement(cardLayer);
    glyphProviders.addElement(createBlueLocationIcon());
    glyphProviders.addElement(createFriendIcons());
    glyphProviders.addElement(createFriendFfUserIcon());
    glyphProviders.addElement(createLabsIcon());
    int i = isLargeScreen ? 16 : 11;
    Image start = AppContext.getInstance().getImageFactory().createImage(i, i);
    glyphProviders.addElement(new StripFont(start, glyphYUpper));
    glyphProviders.addElement(getIconSet());
    glyphProviders.addElement(getStarOnDialogIcon2());
    glyphProviders.addElement(getCheckBackgroundIcon());
    GlyphProvider[] array = new GlyphProvider[glyphProviders.size()];
    glyphProviders.copyInto(array);
    mainLayout = new CompositeGlyphSource(array);
  }

  private void buildSearchLayout() {
    CompositeGlyphSource compositeSource = new CompositeGlyphSource(new GlyphProvider[]{createSearchMarkersIcon(), createSearchMarkersInexactIcon(), createSearchMeaslesIcon(),
                     createSearchMeaslesSmallIcon(), createLettersIcon(), createSearchStripListPins()});
    searchLayout = new CharMapper(compositeSource);
  }

  private String getOkKey() {
    return "ok";
  }

  private GlyphProvider getOkKey2() {
    return createIcon(getOkKey(), "k");
  }

  private GlyphProvider createKeysIcon() {
    return createIcon(getKeysKey(), getDigitsKey());
  }

  private GlyphProvider createPrevNextIcon() {
    return createIcon(getPrevNextKey(), getPnKey());
  }

  private String getPnKey() {
    return "pn";
  }

  private GlyphProvider createArrowsIcon2() {
    return createIcon("arrows", "" + glyphW + glyphV + glyphT + glyphU + glyphAUpper + glyphZ + glyphX + glyphY);
  }

  public static char getKeyGlyph(MapView view) {
    return view.isFlipped() ? keyGlyphK : keyGlyphJ;
  }

  public static String glyphToString(char c) {
    return "" + '\u0001' + c;
  }

  public static Font createFont(TypeTag typeTag) {
    return typeTag == TypeTag.LINE ? FontPool.getColoredFont(true, false, -9211021)
    : typeTag == TypeTag.AREA ? FontPool.getColoredFont(true, false, -9211021)
    : typeTag == TypeTag.PLACE ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16777216, false)
    : typeTag == TypeTag.PLACE_BOLD ? AppContext.getInstance().getFontManager().getFont(1, true, false, -16777216, false)
    : typeTag == TypeTag.EVENT ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.EVENT_BOLD ? FontPool.getRegularFont(true)
    : typeTag == TypeTag.BUSINESS ? FontPool.getSmallFont(true)
    : typeTag == TypeTag.WARNING ? AppContext.getInstance().getFontManager().getFont(1, false, false, -5636096, false)
    : typeTag == TypeTag.LINK ? AppContext.getInstance().getFontManager().getFont(1, false, false, -14006936, false)
    : typeTag == TypeTag.HINT ? AppContext.getInstance().getFontManager().getFont(1, false, false, -7566196, false)
    : typeTag == TypeTag.HEADING ? FontPool.getLargeFont(true)
    : typeTag == TypeTag.LANDMARK ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.PHOTO ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.POINT ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.WALKING ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16621882, true)
    : typeTag == TypeTag.ALERT ? AppContext.getInstance().getFontManager().getFont(1, false, false, -3618616, true)
    : typeTag == TypeTag.RESULT ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16621882, true)
    : typeTag == TypeTag.TRANSIT ? FontPool.getLargeFont(false)
    : typeTag == TypeTag.PLACE_NAME ? FontPool.getRegularFont(true)
    : typeTag == TypeTag.PLACE_ADDRESS ? FontPool.getRegularFont(true)
    : typeTag == TypeTag.PLACE_LABEL ? FontPool.getRegularFont(true)
    : typeTag == TypeTag.INTERSECTION ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16621882, true)
    : typeTag == TypeTag.INTERSECTION_PLACE ? FontFactory.wrapFont(AppContext.getInstance().getFontManager().getFont(1, false, false, -5636096, true), UiHelper.glyphToString(UiHelper.alertGlyph), 1, 1)
    : typeTag == TypeTag.INTERSECTION_LINK ? FontPool.createFont(1, false, -14006936)
    : typeTag == TypeTag.INTERSECTION_HINT ? FontPool.createFont(1, false, -7566196)
    : typeTag == TypeTag.PLACE_DETAIL ? FontPool.getSmallFont(true)
    : typeTag == TypeTag.PLACE_PHONE ? FontPool.getSmallFont(true)
    : typeTag == TypeTag.PLACE_INFO ? FontPool.getSmallFont(true)
    : typeTag == TypeTag.TRANSIT_LINE ? FontPool.getLargeFont(false)
    : typeTag == TypeTag.TRANSIT_ROUTE ? FontPool.getLargeFont(false)
    : typeTag == TypeTag.TRANSIT_TIME ? FontPool.getTinyFont()
    : typeTag == TypeTag.TRANSIT_STOP ? FontPool.getTinyFont()
    : typeTag == TypeTag.GEO_INFO ? FontPool.getLargeFont(true)
    : typeTag == TypeTag.TRANSIT_BOLD ? FontPool.createFont(1, true, -16777216)
    : typeTag == TypeTag.FOOTPATH ? FontPool.createFont(1, false, -7566196)
    : typeTag == TypeTag.TRAIN ? FontPool.createFont(1, false, -9211021)
    : typeTag == TypeTag.FERRY ? FontPool.createFont(1, false, -16751053)
    : typeTag == TypeTag.SUBTITLE ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.CAPTION ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.SECTION_TITLE ? FontPool.getLargeFont(true)
    : typeTag == TypeTag.TRANSIT_NOTE_BOLD ? AppContext.getInstance().getFontManager().getFont(1, true, false, -7566196, true)
    : typeTag == TypeTag.TRANSIT_NOTE ? AppContext.getInstance().getFontManager().getFont(1, false, false, -7566196, true)
    : typeTag == TypeTag.GEO_INFO_LINE ? AppContext.getInstance().getFontManager().getFont(1, false, false, -5636096, true)
    : typeTag == TypeTag.TRANSIT_WARNING ? AppContext.getInstance().getFontManager().getFont(1, false, false, -5636096, true)
    : typeTag == TypeTag.PARKING ? AppContext.getInstance().getFontManager().getFont(1, true, false, -12885085, true)
    : typeTag == TypeTag.SMALL_TEXT ? FontPool.getSmallFont(false)
    : typeTag == TypeTag.PLAIN ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.NAV_CITIES ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16621882, true)
    : typeTag == TypeTag.NAV_HIGHWAYS ? FontPool.getLargeFont(true)
    : typeTag == TypeTag.NAV_OBTAINING_ROUTE ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16621882, true)
    : typeTag == TypeTag.NAV_RESULTS ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16621882, true)
    : typeTag == TypeTag.NAV_TEXT ? FontPool.getSmallFont(true)
    : typeTag == TypeTag.NAV_ALERT ? AppContext.getInstance().getFontManager().getFont(1, false, false, -3618616, true)
    : typeTag == TypeTag.NAV_GPS ? FontPool.getLargeFont(false)
    : typeTag == TypeTag.NAV_GPS_DETAIL ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.NAV_GPS_BLACK ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.NAV_SETTINGS ? FontPool.getDefaultFont()
    : typeTag == TypeTag.NAV_SETTINGS_VALUE ? FontPool.getExtraLargeFont(true)
    : typeTag == TypeTag.NAV_SETTINGS_LARGE ? FontPool.getLargeFont(true)
    : typeTag == TypeTag.NAV_DEVIATION ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.NAV_SEARCH ? FontPool.getRegularFont(true)
    : typeTag == TypeTag.NAV_STAR ? FontPool.getLargeFont(true)
    : typeTag == TypeTag.PUBLIC_INFO ? AppContext.getInstance().getFontManager().getFont(1, false, false, -9211021, false)
    : typeTag == TypeTag.PUBLIC_INFO_DETAIL ? AppContext.getInstance().getFontManager().getFont(1, false, false, -9211021, false)
    : typeTag == TypeTag.PUBLIC_INFO_NOTE ? AppContext.getInstance().getFontManager().getFont(1, false, false, -9211021, false)
    : typeTag == TypeTag.TITLE ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.TITLE_BOLD ? AppContext.getInstance().getFontManager().getFont(1, true, false, -14006936, false)
    : typeTag == TypeTag.INFO_TITLE ? FontPool.getDefaultFont()
    : typeTag == TypeTag.INFO_SUBTITLE ? FontPool.getRegularFont(false)
    : typeTag == TypeTag.TRANSIT_HEADER ? FontPool.getDefaultFont()
    : typeTag == TypeTag.TRANSIT_INFO_TITLE ? FontPool.getDefaultFont()
    : typeTag == TypeTag.TRANSIT_SUBHEADER ? FontPool.getDefaultFont()
    : typeTag == TypeTag.INFO_HEADER ? AppContext.getInstance().getFontManager().getFont(1, true, false, -16777216, true)
    : typeTag == TypeTag.INVERTED_TITLE ? AppContext.getInstance().getFontManager().getFont(1, true, false, -1, true)
    : typeTag == TypeTag.GPS_RECORDING_TITLE ? AppContext.getInstance().getFontManager().getFont(1, false, false, -16777216, true)
    : FontPool.getDefaultFont();
  }

  private void loadAdMarkerLarge(String name) {
    adMarkerLarge = createIcon(name, "" + glyphO + glyphP);
  }

  public static void setInstance(UiHelper newInstance) {
    instance = newInstance;
  }

  private GlyphProvider createRouteIcon() {
    return createIcon("route_icon", "" + routeIconGlyph);
  }

  private GlyphProvider createLabsIcon() {
    return createIcon("labs", "" + labsGlyph);
  }

  private GlyphProvider createExternalWarningIcon() {
    return createIcon("external_warning", "" + externalWarningGlyph);
  }

  private GlyphProvider createClockIcon() {
    return createIcon("clock", "C");
  }

  private GlyphProvider createAlertIcon() {
    return createIcon("alert", "" + alertGlyph);
  }

  private GlyphProvider createBlueLocationIcon() {
    return createIcon("blue_location", "L");
  }

  private GlyphProvider createFriendIcons() {
    return createIcon("friend_icons", "hf");
  }

  private GlyphProvider createFriendFfUserIcon() {
    return createIcon("friend_ff_user", "u");
  }

  private GlyphProvider getCheckBackgroundIcon() {
    if (checkBackgroundIcon == null) {
      checkBackgroundIcon = createIcon("android_check_background", "" + checkOffGlyph + checkOnGlyph);
    }
    return checkBackgroundIcon;
  }

  private GlyphProvider createAndroidIconSet() {
    return new CompositeGlyphSource(createIcon("android_list_actions_icon", "" + glyphAh + glyphAi + glyphAk + glyphAl + glyphAm + glyphAn + glyphAo + glyphAp + glyphAq + glyphAj +
            glyphAr + glyphAs + glyphAt + glyphAu +
            glyphAv + glyphAw + glyphAx + glyphAy + glyphAz + glyphAUpperA + glyphAUpperB + glyphAUpperN + glyphAUpperO + glyphAUpperP + glyphAUpperQ + glyphAUpperL),
            createIcon("layers_dialog_action_icons_android", "" +
                glyphAUpperC + glyphAUpperD + glyphAUpperE + glyphAUpperF + glyphAUpperG +
                glyphAUpperH + glyphAUpperI + glyphAUpperJ + glyphAUpperK + glyphAUpperM + glyphAUpperR + glyphAUpperS));
  }

  private GlyphProvider createDirectionsModesIcon() {
    return createIcon("directions_mini_modes_android", "" + directionsModeGlyphK + directionsModeGlyphL + directionsModeGlyphM);
  }

  private GlyphProvider createSearchMarkersIcon() {
    return createIcon("search_markers_android", CharMapper.getMarkerGlyphs());
  }

  private GlyphProvider createSearchMarkersInexactIcon() {
    return createIcon("search_markers_inexact_android", CharMapper.getInexactMarkerGlyphs());
  }

  private GlyphProvider createSearchMeaslesIcon() {
    return createIcon("search_measles_android", CharMapper.getMeaslesGlyphs());
  }

  private GlyphProvider createSearchMeaslesSmallIcon() {
    return createIcon("search_measles_small_android", CharMapper.getSmallMeaslesGlyphs());
  }

  private GlyphProvider createLettersIcon() {
    return createIcon("letters_android", CharMapper.getLetterGlyphs());
  }

  private GlyphProvider createSearchStripListPins() {
    return createIcon("search_strip_list_pins", CharMapper.getStripListPinGlyphs());
  }

  private GlyphProvider getStarIcon() {
    if (starIcon == null) {
      starIcon = createIcon("star", "S");
    }
    return starIcon;
  }

  private GlyphProvider getFriendPlacard() {
    if (friendPlacard == null) {
      friendPlacard = createIcon("friend_placard", "" + friendGlyphA + friendGlyphB + friendGlyphC + clockGlyph + friendGlyphE);
    }
    return friendPlacard;
  }

  private GlyphProvider getStarOnDialogIcon2() {
    if (starOnDialogIcon == null) {
      starOnDialogIcon = createIcon("starring_star_on_dialog", "" + starGlyph);
    }
    return starOnDialogIcon;
  }

  private GlyphProvider getAdMarkerLargeIcon() {
    if (adMarkerLarge == null) {
      loadAdMarkerLarge("ad_marker_large");
    }
    return adMarkerLarge;
  }

  private GlyphProvider getDefaultAdIcon() {
    if (defaultAdIcon == null) {
      defaultAdIcon = createIcon("default_ad_icon", "" + defaultAdGlyph);
    }
    return defaultAdIcon;
  }

  private GlyphProvider getTargetStrip() {
    if (targetStrip == null) {
      targetStrip = createIcon("target_strip", "" + keyGlyphJ + keyGlyphK + keyGlyphM + keyGlyphL);
    }
    return targetStrip;
  }

  private void updateDimensions() {
    paddingY = basePaddingY;
    paddingX = basePaddingX;
    if (width*height <= 57600) {
      paddingY = 0;
      paddingX = 0;
    }
  }

  public static int getColorFor(TypeTag tag) {
    return tag == TypeTag.LINE ? -9211021
    : tag == TypeTag.AREA ? -9211021
    : tag == TypeTag.PLACE ? -16777216
    : tag == TypeTag.PLACE_BOLD ? -16777216
    : tag == TypeTag.EVENT ? -16777216
    : tag == TypeTag.EVENT_BOLD ? -16777216
    : tag == TypeTag.WARNING ? -5636096
    : tag == TypeTag.LINK ? -14006936
    : tag == TypeTag.HINT ? -7566196
    : tag == TypeTag.BUSINESS ? -11842741
    : tag == TypeTag.HEADING ? -16777216
    : tag == TypeTag.LANDMARK ? -16777216
    : tag == TypeTag.PHOTO ? -11842741
    : tag == TypeTag.POINT ? -16777216
    : tag == TypeTag.WALKING ? -16621882
    : tag == TypeTag.ALERT ? -3618616
    : tag == TypeTag.RESULT ? -16777216
    : tag == TypeTag.TRANSIT ? -16777216
    : tag == TypeTag.PLACE_NAME ? -16777216
    : tag == TypeTag.PLACE_ADDRESS ? -16777216
    : tag == TypeTag.PLACE_LABEL ? -16777216
    : tag == TypeTag.INTERSECTION ? -16621882
    : tag == TypeTag.INTERSECTION_PLACE ? -5636096
    : tag == TypeTag.INTERSECTION_LINK ? -14006936
    : tag == TypeTag.INTERSECTION_HINT ? -7566196
    : tag == TypeTag.PLACE_DETAIL ? -11842741
    : tag == TypeTag.PLACE_PHONE ? -11842741
    : tag == TypeTag.PLACE_INFO ? -11842741
    : tag == TypeTag.TRANSIT_LINE ? -16777216
    : tag == TypeTag.TRANSIT_ROUTE ? -16777216
    : tag == TypeTag.TRANSIT_TIME ? -16777216
    : tag == TypeTag.TRANSIT_STOP ? -16777216
    : tag == TypeTag.GEO_INFO ? -16777216
    : tag == TypeTag.TRANSIT_BOLD ? -16777216
    : tag == TypeTag.FOOTPATH ? -7566196
    : tag == TypeTag.TRAIN ? -16777216
    : tag == TypeTag.FERRY ? -16751053
    : tag == TypeTag.SUBTITLE ? -9211021
    : tag == TypeTag.CAPTION ? -9211021
    : tag == TypeTag.SECTION_TITLE ? -16777216
    : tag == TypeTag.TRANSIT_NOTE_BOLD ? -7566196
    : tag == TypeTag.TRANSIT_NOTE ? -7566196
    : tag == TypeTag.GEO_INFO_LINE ? -5636096
    : tag == TypeTag.TRANSIT_WARNING ? -5636096
    : tag == TypeTag.PARKING ? -12885085
    : tag == TypeTag.SMALL_TEXT ? -11842741
    : tag == TypeTag.PLAIN ? -16777216
    : tag == TypeTag.NAV_CITIES ? -16621882
    : tag == TypeTag.NAV_HIGHWAYS ? -16777216
    : tag == TypeTag.NAV_OBTAINING_ROUTE ? -16621882
    : tag == TypeTag.NAV_RESULTS ? -16621882
    : tag == TypeTag.NAV_TEXT ? -11842741
    : tag == TypeTag.NAV_ALERT ? -3618616
    : tag == TypeTag.NAV_GPS ? -16777216
    : tag == TypeTag.NAV_GPS_DETAIL ? -16777216
    : tag == TypeTag.NAV_GPS_BLACK ? -16777216
    : tag == TypeTag.NAV_SETTINGS ? -16777216
    : tag == TypeTag.NAV_SETTINGS_VALUE ? -16777216
    : tag == TypeTag.NAV_SETTINGS_LARGE ? -16777216
    : tag == TypeTag.NAV_DEVIATION ? -9211021
    : tag == TypeTag.NAV_SEARCH ? -16777216
    : tag == TypeTag.NAV_STAR ? -16777216
    : tag == TypeTag.PUBLIC_INFO ? -9211021
    : tag == TypeTag.PUBLIC_INFO_DETAIL ? -9211021
    : tag == TypeTag.PUBLIC_INFO_NOTE ? -9211021
    : tag == TypeTag.TITLE ? -16777216
    : tag == TypeTag.TITLE_BOLD ? -14006936
    : tag == TypeTag.INFO_TITLE ? -16777216
    : tag == TypeTag.INFO_SUBTITLE ? -16777216
    : tag == TypeTag.TRANSIT_HEADER ? -16777216
    : tag == TypeTag.TRANSIT_INFO_TITLE ? -16777216
    : tag == TypeTag.TRANSIT_SUBHEADER ? -16777216
    : tag == TypeTag.INFO_HEADER ? -16777216
    : tag == TypeTag.INVERTED_TITLE ? -1
    : tag == TypeTag.GPS_RECORDING_TITLE ? -16777216
    : -16777216;
  }

  private int computeVerticalOffset(boolean top) {
    return touchscreenIcons == null ? 0 : getNavBarOffset() * 2 * (top ? -1 : 1) + touchscreenIcons.getGlyphHeight(touchIconGlyph);
  }

  public static String joinLabels(NamedKey[] names) {
    StringBuffer result = new StringBuffer();
    int i = 0;
    while (i < names.length) {
      if (i > 0) {
        result.append('\n');
      }
      result.append(names[i].name);
      i++;
    }
    return result.toString();
  }

  private void drawAdMarkerLarge(Canvas2 gfx, int x, int y) {
    GlyphProvider glyphSource = getAdMarkerLargeIcon();
    char glyph = glyphO;
    int offset = iconOffsetX;
    glyphSource.drawGlyph(glyph, gfx, offset + (x - glyphSource.getGlyphWidth(glyph)), y - glyphSource.getGlyphHeight(glyph));
  }

  public static int[] getColors(NamedKey[] names) {
    int[] result = new int[names.length];
    for (int i = 0; i < names.length; i++) {
      result[i] = UiHelper.getColorFor(names[i].kind);
    }
    return result;
  }

  private void drawStar(Canvas2 gfx, int x, int y) {
    GlyphProvider glyphSource = getStarIcon();
    char glyph = 'S';
    glyphSource.drawGlyph(glyph, gfx, x - pinOffsetX, y - glyphSource.getGlyphHeight(glyph));
  }

  public static Font[] getFonts(NamedKey[] names) {
    Font[] fonts = new Font[names.length];
    for(int i=0;i<names.length;i++)
      fonts[i] = createFont(names[i].kind);

    return fonts;
  }

  public static String[] getTexts(NamedKey[] names) {
    String[] texts = new String[names.length];
    for(int i=0;i<names.length;i++) {
      texts[i] = names[i].name;
      if(i<names.length-1 && names[i].hidden)
        texts[i] += "\n";
    }
    return texts;
  }

  public static char nextGlyph() { return glyphCursor++; }

  public static UiHelper getInstance() {
    if (instance == null) {
      throw new IllegalStateException("No UIHelper instance available.");
    } else {
      return instance;
    }
  }

  public int getNavBarOffset() { return AppContext.getInstance().isTouchUi() ? 4 : 0; }

  public int getContentWidth() { return width-paddingX*2; }

  public Image getCloseWindowIcon() { return loadIcon("close_window"); }

  public Image getStarOnListViewIcon() { return loadIcon("star_on_list_view"); }

  public int getDiagonal() { return diagonal; }

  protected void initFont() {
    if (!AppContext.getInstance().usesSoftKeys()) {
      bodyFont = null;
      titleBarHeight = 0;
    }
    else {
      AppContext context = AppContext.getInstance();
      int size = context.isTouchUi() ? 3 : 2;
      bodyFont = context.getFontManager().getFont(size, false, false, 0, false);
      titleBarHeight = bodyFont.getHeight()+2+getNavBarOffset();
      if (AppContext.platform == 113) {
        leftPrefix = "\u0001l ";
        rightPrefix = "\u0001r ";
      }
    }
  }

  public int getTitleBarHeight() { return titleBarHeight; }

  public boolean isLargeScreen() { return isLargeScreen; }

  public boolean isInitialized() { return initialized; }

  public GlyphProvider getMainLayout() { return mainLayout; }

  public GlyphProvider getSearchLayout() { return searchLayout; }

  public GlyphCache getSearchCards() { return cardLayer; }

  public String getImageExtension() { return ".png"; }

  public Image[] getStarOnMapIcons() {
    if (starOnMapIconsCache == null) {
      starOnMapIconsCache = new Image[4];
      starOnMapIconsCache[0] = instance.loadIcon("starring_star_on_map_xsmall_android");
      starOnMapIconsCache[1] = instance.loadIcon("starring_star_on_map_small_android");
      starOnMapIconsCache[2] = instance.loadIcon("starring_star_on_map_medium_android");
      starOnMapIconsCache[3] = instance.loadIcon("starring_star_on_map_large_android");
    }
    return starOnMapIconsCache;
  }

  public void initOffsets() {
    pinOffsetX = scaleForScreen(10);
    iconOffsetX = scaleForScreen(2);
    iconOffsetY = scaleForScreen(6);
    labelPadding = scaleForScreen(4);
  }

  public int getIconHeight(byte iconType) {
    int result;
    switch (iconType) {
      case 0:
        result = 0;
        break;
      case 1:
      case 2:
      case 10:
      case 11:
      case 15:
      case 16:
      case 17:
        result = getSearchLayout().getGlyphHeight(CharMapper.getMarkerGlyph(true, false, 0, 0, iconType));
        break;
      case 3:
        result = getDirectionsMapPins().getGlyphHeight(directionsPinGlyphQ);
        break;
      case 4:
        result = getDirectionsMapPins().getGlyphHeight(directionsPinGlyphO);
        break;
      case 5:
        result = getDirectionsMapPins().getGlyphHeight(directionsPinGlyphP);
        break;
      case 6:
        result = getStarIcon().getGlyphHeight('S');
        break;
      case 12:
        result = getAdMarkerLargeIcon().getGlyphHeight(glyphO);
        break;
      case 14:
        result = getFriendPlacard().getGlyphHeight(friendGlyphA);
        break;
      default:
        result = 0;
        break;
    }
    return result;
  }

  public int getProfileIconHeight(int size) {
    int height;
    switch(size) {
      case 0:
        height = getFriendProfileSmall().getGlyphHeight(blueLocationGlyph);
        break;
      case 2:
        if (isLargeScreen) {
          height = getFriendProfileLarge().getGlyphHeight(blueLocationGlyph);
          break;
        }
      case 1:
        height = getFriendProfileMedium().getGlyphHeight(blueLocationGlyph);
        break;
      default:
        height = -1;
        break;
    }
    return height;
  }

  public int getTitleWidth(MenuItem2 item) {
    int result;
    if (item == null) {
      result = 0;
    } else {
      Font font = AppContext.getInstance().getFontManager().getFont(2, false, false, 0, false);
      result = AppContext.getInstance().isTouchUi() ? width / 2 : font.stringWidth(item.getTitle());
    }
    return result;
  }

  public int getMarkerType(LocationInfo info) {
    int type;
    if (info.getCount() == 0) {
      Route route = (Route) info;
      type = route.isBicycling() ? 3 : !route.isSpecial() && !route.isCollapsed() && !route.isPlaceholder() ? 0 : 1;
    } else {
      switch (info.getKind()) {
        case 3:
          type = 1;
          break;
        case 4:
        case 5:
          type = 0;
          break;
        case 12:
          type = 3;
          break;
        default:
          type = 0;
          break;
      }
    }
    return type;
  }

  public int getContentHeight(boolean hasLabel) {
    return height - paddingY*2 - getTitleBarHeight() - (hasLabel ? (headerFont.getHeight()+labelPadding) : 0);
  }

  protected abstract String resolveName(String name, int index);

  protected GlyphProvider createIconVariant(String key, int variant, String chars) {
    return new StripFont(resolveName(key, variant), chars);
  }

  protected GlyphProvider createIcon(String key, String chars) {
    return new StripFont(getResourceName(key), chars);
  }

  protected void initTouchscreenIcons() {
    if(AppContext.getInstance().isTouchUi()) {
      if(touchscreenIcons == null) {
        GlyphProvider sourceTouchIcon = createIcon("touchscreen_icons", "" + touchIconGlyph + glyphLUpper + glyphRUpper + glyphPUpper + glyphNUpper + glyphTUpper +
                                                    glyphKUpper + glyphMUpper + glyphSUpper + glyphQUpper + glyphOUpper + glyphUUpper);
        touchscreenIcons = new CompositeGlyphSource(sourceTouchIcon, createIcon("touchscreen_icon_glow", "" + glyphXUpper));
      }
    }
    else {
      touchscreenIcons = null;
    }
  }

  public void drawGlyphAt(char ch, Canvas2 gfx, int x, int y) {
    getFriendPlacard().drawGlyph(ch, gfx, x, y);
  }

  public void setSize(int w, int h) {
    width = w;
    height = h;
    diagonal = (int)Math.sqrt(w * w + h * h);
    updateDimensions();
  }

  public void setSizeWithPadding(int w, int h, int paddingY) {
    basePaddingY = paddingY;
    setSize(w, h);
  }

  protected void drawTitleBar(Canvas2 gfx) {
    WidgetPainter.fillVerticalGradient(gfx, -10784626, -12429967, 0, height-titleBarHeight, width, titleBarHeight);
    gfx.setColor(-11842741);
    gfx.drawLine(width/2, height-titleBarHeight, width/2, height);
  }

  public void drawIcon(Canvas2 gfx, byte iconType, int x, int y) {
    if(AppContext.getInstance().showsMapIcons()) {
      char ch = CharMapper.getMarkerGlyph(true, false, 0, 10, iconType);
      switch(iconType) {
        case 1:
        case 2:
        case 10:
        case 11:
          getSearchLayout().drawGlyph(ch, gfx, x, y-getIconHeight(iconType));
          break;
        case 3:
        case 4:
        case 5:
          drawDirectionsPinShadow(gfx, iconType, x, y);
          break;
        case 12: {
          GlyphProvider gp = getAdMarkerLargeIcon();
          char prefix = glyphP;
          gp.drawGlyph(prefix, gfx, x-gp.getGlyphWidth(prefix)+iconOffsetY, y-gp.getGlyphHeight(prefix));
          break;
        }
        case 15:
          getSearchLayout().drawGlyph(ch, gfx, x, y-1);
          break;
        default:
          break;
      }
    }
  }

  public void drawDefaultAd(Canvas2 gfx, int x, int y) {
    getDefaultAdIcon().drawGlyph(defaultAdGlyph, gfx, x, y);
  }

  protected void drawDirectionsPin(Canvas2 gfx, int x, int y, byte iconType) {
    char glyph;
    switch(iconType) {
      case 4:
        glyph = directionsPinGlyphO;
        break;
      case 5:
        glyph = directionsPinGlyphP;
        break;
      default:
        glyph = directionsPinGlyphQ;
        break;
    }

    GlyphProvider glyphSource = getDirectionsMapPins();
    int width = glyphSource.getGlyphWidth(glyph);
    int height = glyphSource.getGlyphHeight(glyph);
    glyphSource.drawGlyph(glyph, gfx, x-width/2, (glyph == directionsPinGlyphQ) ? y-(height/2) : (y-height));
  }

  public void drawIconGlyph(Canvas2 gfx, int x, int y, byte iconType, char ch) {
    switch(iconType) {
      case 1:
      case 2:
      case 10:
      case 11:
        getSearchLayout().drawGlyph(ch, gfx, x-getIconWidth(iconType)/2, y-getIconHeight(iconType));
        break;
      case 3:
      case 4:
      case 5:
        drawDirectionsPin(gfx, x, y, iconType);
        break;
      case 6:
        drawStar(gfx, x, y);
        break;
      case 12:
        drawAdMarkerLarge(gfx, x, y);
        break;
      case 15:
      case 16:
      case 17:
        getSearchLayout().drawGlyph(ch, gfx, x-getIconWidth(iconType)/2, y-getIconHeight(iconType)/2);
        break;
      default:
        break;
    }
  }

  public void drawTargetGlyph(Canvas2 gfx, int x, int y, char ch) {
    GlyphProvider provider = getTargetStrip();
    provider.drawGlyph(ch, gfx, x-provider.getGlyphWidth(ch)/2, y-provider.getGlyphHeight(ch)/2);
  }

  public void drawSoftKeyLabels(Canvas2 gfx, MenuItem2 leftItem, MenuItem2 rightItem) {
    if (AppContext.getInstance().isTouchUi()) {
      drawTitleBar(gfx);
    }
    drawTitle(gfx, !AppContext.swapSoftKeys, leftItem);
    drawTitle(gfx, AppContext.swapSoftKeys, rightItem);
  }

  public void drawEllipse(Canvas2 gfx, Point center, int ellipseWidth, int ellipseHeight, int outlineColor, int fillColor) {
    gfx.setAntiAlias(true);
    gfx.setColorWithAlpha(fillColor);
    gfx.fillArc(center.x, center.y, ellipseWidth, ellipseHeight, 0, 360);
    gfx.setColorWithAlpha(outlineColor);
    gfx.drawArc(center.x, center.y, ellipseWidth, ellipseHeight, 0, 360);
    gfx.setAntiAlias(false);
    gfx.setColor(0);
  }

  protected void drawTitle(Canvas2 gfx, boolean leftSide, MenuItem2 item) {
    if (item != null) {
      String caption = item.getTitle();
      if (AppContext.useHalfWidthKana()) {
        caption = KanaConverter.toHalfWidth(caption);
      }
      String label = (leftSide ? leftPrefix : rightPrefix);
      if (label != null) {
        caption = label + caption;
      }
      int labelWidth = bodyFont.stringWidth(caption)+3;
      int barHeight = titleBarHeight;
      gfx.setColor(-1);
      if (AppContext.getInstance().isTouchUi()) {
        int offset = width/2;
        labelWidth = (offset - labelWidth)/2;
        int labelX = (leftSide ? labelWidth : labelWidth+offset);
        int labelLeftPadding=(titleBarHeight-bodyFont.getHeight())/2;
        int labelY = (height-bodyFont.getHeight())-labelLeftPadding;
        TextLayout.drawTextFull(gfx, bodyFont, caption, labelX, labelY, new int[2], mainLayout, TextLayout.FONT_PROVIDER);
      }
      else {
        int labelX = leftSide ? 0 : width - labelWidth;
        gfx.fillRect(labelX+1, height-barHeight+1, labelWidth-1, barHeight);
        gfx.setColor(-16777216);
        gfx.drawLine(labelX, height-barHeight+1, labelX, height);
        gfx.drawLine(labelX+1, height-barHeight, labelX+labelWidth-1, height-barHeight);
        gfx.drawLine(labelX+labelWidth, height-barHeight+1, labelWidth+labelX, height);
        TextLayout.drawTextFull(gfx, bodyFont, caption, labelX + 2,
                              (height-barHeight) +2, new int[2], mainLayout, TextLayout.FONT_PROVIDER);
      }
    }
  }

  public void drawProfileIcon(boolean on, int size, Canvas2 gfx, int x, int y) {
    char glyph;
    if (on) {
      glyph = blueLocationGlyph;
    } else {
      glyph = friendIconGlyph;
    }
    switch (size) {
      case 0:
        getFriendProfileSmall().drawGlyph(glyph, gfx, x, y);
        break;
      case 2:
        if (isLargeScreen) {
          getFriendProfileLarge().drawGlyph(glyph, gfx, x, y);
          break;
        }
      case 1:
        getFriendProfileMedium().drawGlyph(glyph, gfx, x, y);
        break;
      default:
        break;
    }
  }

  public int getVerticalOffset() { return computeVerticalOffset(false); }

  /** Height of the touch icon bar along the bottom; 0 when no touch icons are loaded. */
  public int getFooterOffset() {
    return touchscreenIcons == null ? 0 : touchscreenIcons.getGlyphHeight(touchIconGlyph);
  }

  public int getIconWidth(byte iconType) {
    int result;
    switch (iconType) {
      case 0:
        result = 0;
        break;
      case 1:
      case 2:
      case 10:
      case 11:
      case 15:
      case 16:
      case 17:
        result = getSearchLayout().getGlyphWidth(CharMapper.getMarkerGlyph(true, false, 0, 0, iconType));
        break;
      case 3:
        result = getDirectionsMapPins().getGlyphWidth(directionsPinGlyphQ);
        break;
      case 4:
        result = getDirectionsMapPins().getGlyphWidth(directionsPinGlyphO);
        break;
      case 5:
        result = getDirectionsMapPins().getGlyphWidth(directionsPinGlyphP);
        break;
      case 6:
        result = getStarIcon().getGlyphWidth('S');
        break;
      case 12:
        result = getAdMarkerLargeIcon().getGlyphWidth(glyphO);
        break;
      case 14:
        result = getFriendPlacard().getGlyphWidth(friendGlyphA);
        break;
      default:
        result = 0;
        break;
    }
    return result;
  }

  public int getProfileIconWidth(int size) {
    int width;
    switch(size) {
      case 0:
        width = getFriendProfileSmall().getGlyphWidth(blueLocationGlyph);
        break;
      case 2:
        if (isLargeScreen) {
          width = getFriendProfileLarge().getGlyphWidth(blueLocationGlyph);
          break;
        }
      case 1:
        width = getFriendProfileMedium().getGlyphWidth(blueLocationGlyph);
        break;
      default:
        width = -1;
        break;
    }
    return width;
  }

  public Image loadIcon(String iconName) {
    Image image;
    try {
      image = AppContext.getInstance().getImageFactory().loadImage(getResourceName(iconName));
    } catch (IOException e) {
      Logger.log("UI-UIHelper", e);
      image = null;
    }
    return image;
  }

  public void drawDirectionsPinShadow(Canvas2 gfx, byte iconType, int x, int y) {
    if (iconType == 4 || iconType == 5) {
      GlyphProvider glyphSource = getDirectionsMapPins();
      glyphSource.drawGlyph(directionsPinGlyphR, gfx, x, y - glyphSource.getGlyphHeight(directionsPinGlyphR));
    }
  }

  public void drawSpinner(Canvas2 gfx, int x, int y) {
    long now = AppContext.getInstance().getClock().now();
    // advance one frame every 128 ms
    if (now - lastSpinnerTime > 128L) {
      lastSpinnerTime = now;
      spinnerFrame++;
      if (spinnerFrame > spinnerEndGlyph - spinnerStartGlyph) {
        spinnerFrame = 0;
      }
    }
    char frame = (char) (spinnerStartGlyph + spinnerFrame);
    getSpinnerIcon().drawGlyph(frame, gfx, x, y);
  }

  public int scaleForScreen(int dimension) {
    return isLargeScreen ? dimension*3/2 : dimension;
  }

  protected String getKeysKey() {
    return "keys_1";
  }

  public String getResourceName(String iconName) {
    return resolveName(iconName, isLargeScreen ? 1 : 0);
  }

  protected String getDigitsKey() {
    return "0123456789*#" + glyphQ + glyphR + glyphS;
  }

  protected GlyphProvider createArrowRedIcon() {
    return createIcon("directions_arrow_red", "" + glyphI);
  }

  protected String getPrevNextKey() {
    return "prev_next";
  }

  public GlyphProvider getStarringIcon() {
    if (starringIcon == null) {
      starringIcon = createIcon("starring_star_on_and_off", "" + starOnGlyph + starOffGlyph);
    }
    return starringIcon;
  }

  public GlyphProvider getFriendProfileLarge() {
    GlyphProvider result;
    if (!isLargeScreen) {
      result = getFriendProfileMedium();
    }
    else {
      if (friendProfileLarge == null) {
        friendProfileLarge = createIconVariant("friend_profile_72_72", 0, "" + blueLocationGlyph + friendIconGlyph);
      }
      result = friendProfileLarge;
    }
    return result;
  }

  public GlyphProvider getFriendProfileMedium() {
    if (friendProfileMedium == null) {
      friendProfileMedium = createIconVariant("friend_profile_48_48", 0, "" + blueLocationGlyph + friendIconGlyph);
    }
    return friendProfileMedium;
  }

  public GlyphProvider getFriendProfileSmall() {
    if (friendProfileSmall == null) {
      friendProfileSmall = createIconVariant("friend_profile_32_32", 0, "" + blueLocationGlyph + friendIconGlyph);
    }
    return friendProfileSmall;
  }

  public GlyphProvider getPpButtonIcons() {
    if (ppButtonIcons == null) {
      ppButtonIcons = createIcon("pp_button_icons", "" + ppGlyph1 + ppGlyph2 + ppGlyph3 + ppGlyph4);
    }
    return ppButtonIcons;
  }

  public GlyphProvider getIconSet() {
    if (iconSet == null) {
      iconSet = createAndroidIconSet();
    }
    return iconSet;
  }

  public Image getCheckOnImage() {
    return getCheckBackgroundIcon().getGlyphImage(checkOnGlyph);
  }

  public Image getCheckOffImage() {
    return getCheckBackgroundIcon().getGlyphImage(checkOffGlyph);
  }

  public GlyphProvider getDirectionsModes() {
    if (directionsModes == null) {
      directionsModes = createDirectionsModesIcon();
    }
    return directionsModes;
  }

  public GlyphProvider getSpinnerIcon() {
    if (spinnerIcon == null) {
      StringBuffer buf = new StringBuffer();
      for (char glyph = spinnerStartGlyph; glyph <= spinnerEndGlyph; glyph++) {
        buf.append(glyph);
      }
      spinnerIcon = createIcon("loading_spinners_layers_220x20px", buf.toString());
    }
    return spinnerIcon;
  }

  public GlyphProvider getDirectionsListPins() {
    if (directionsListPins == null) {
      directionsListPins = createIcon("directions_list_pins_android", "set");
    }
    return directionsListPins;
  }

  public GlyphProvider getDirectionsMapPins() {
    if (directionsMapPins == null) {
      directionsMapPins = createIcon("directions_map_pins_android", "" + directionsPinGlyphO + directionsPinGlyphP + directionsPinGlyphQ + directionsPinGlyphR);
    }
    return directionsMapPins;
  }

  public GlyphProvider getWhatsNewDots() {
    if (whatsNewDots == null) {
      whatsNewDots = createIcon("whats_new_dots", "" + whatsNewGlyphV + whatsNewGlyphW + whatsNewGlyphX + whatsNewGlyphY);
    }
    return whatsNewDots;
  }

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  public int getHeightWithOffset() { return computeVerticalOffset(true); }

  public int getIconUnit() {
    int margin = AppContext.getInstance().isLargeScreen() ? 6 : 5;
    return (width > height ? height : width)/margin;
  }

  public int getTouchIconOffset() {
    return touchscreenIcons == null ? 0 : (getIconUnit() - touchscreenIcons.getGlyphWidth(touchIconGlyph))/2;
  }
}
