package app.browser2;

import app.dialog.MenuDialog;
import logging.Logger;
import app.dialogs.ActionArgs;
import app.dialogs.ActionHandler;
import dialog.ViewHandle;
import app.screen.TimedScreen;
import dialog.ViewFactory;
import app.core.AppContext;
import app.core.Invalidatable;
import app.core.PersistentStore;
import app.core.ResultListener;
import app.geo.GeoPoint;
import app.geo.Geometry;
import app.geo.ZoomLevel;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.map.AreaData;
import app.map.MapView;
import app.map.PathData;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.NavSettings;
import app.model.ReportBuilder;
import app.model.Route;
import app.model.StringTable;
import app.settings.LocationManager2;
import app.text.Canvas2;
import app.text.Image;
import app.ui3.MainController;
import app.ui3.Result;
import app.ui4.Callback;
import app.ui4.CanvasBounds;
import app.ui4.CharMapper;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.LayoutSource;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.RowSource;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import geometry.Point;
import html.TextUtil;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

public abstract class AbstractItemPanel implements ResultListener, ActionHandler, RowSource, Callback, Invalidatable
{
    /** index not available */
    public static int NO_INDEX = -1;
    
    /** right soft key */
    protected ViewHandle rightSoftKey;
    
    /** left soft key */
    protected ViewHandle leftSoftKey;
    
    /** center soft key */
    protected ViewHandle centerSoftKey;
    
    /** soft key for switching to the foreground */
    protected ViewHandle menuSoftKey;
    
    /** saved cursor */
    protected MenuDialog savedSelectionA;
    
    /** saved item for that cursor */
    protected int savedIndex;
    
    /** saved cursor */
    protected MenuDialog savedSelectionB;
    
    /** background image */
    protected Image background;
    
    /** started */
    protected boolean started;
    
    /** flag to indicate that this instance will be displayed */
    protected boolean visible;
    
    /** flag to indicate that the menu key is shown */
    private boolean scrollable;
    
    /** item overlay */
    protected ViewHandle overlay;
    /** overlay item */
    protected LocationInfo overlayItem;
    
    /** item cursor */
    protected MenuDialog activeCursor;

    /** pointing */
    protected final Point point = new Point();
    
    /** time of the last tick */
    private long lastTick = Long.MIN_VALUE;
    
    /** released cursors */
    private final Vector stack = new Vector(2);
    
    /** reference to main controller UI*/
    protected final MapController host;

    /** last selected item */
    private int currentIndex = -1;
    
    /** region check state: 0 unknown, 1 denied, 2 allowed */
    private int mapState = 0;

    protected final MapView projection;

    protected final UiHelper metrics;
    
    protected final NavigationView2 renderer;

    /** panel state */
    private int panelState = 0;
    
    /** next key */
    protected final char nextKey;
    
    /** previous key */
    protected final char prevKey;
    
    /** left offset */
    private int leftPad;
    
    /** top offset */
    private int topPad;

    /** list model */
    protected ListSelection model;

    /**
     * init
     * 
     * @param uiContext main controller UI
     * @param view view
     * @param router control
     */
    protected AbstractItemPanel(MapController uiContext, MapView view, NavigationView2 router)
    {
        super();
        
        host = uiContext;
        projection = view;
        metrics = UiHelper.getInstance();

        renderer = router;
        
        // init
        AppContext context = AppContext.getInstance();
        // Key codes come from the app context, with these defaults when they are not set.
        nextKey = (char) context.getInt("NextKey", 54);
        prevKey = (char) context.getInt("PrevKey", 52);
        
        // Paddings are scaled to the screen. itemWidthOf and itemHeightOf subtract them from the
        // icon size.
        leftPad = metrics.scaleForScreen(7);
        topPad  = metrics.scaleForScreen(5);
    }
    
    /**
     * init with model
     * 
     * @param uiContext main controller UI
     * @param view view
     * @param router control
     * @param panel model
     */
    protected AbstractItemPanel(MapController uiContext, MapView view, NavigationView2 router, ListSelection panel)
    {
        this(uiContext, view, router);
        
        // set model
        model = panel;
        // Keys are created when the model is bound. scrollable is still false here, so no menu key
        // exists until show() or reload().
        refreshSoftKeys();
    }
    
    /**
     * get the Y location of the soft keys
     * 
     * @return the Y location of the soft keys
     */
    private int softKeyY()
    {
        // Y of the soft keys: screen height minus the title bar and footer offset. For example,
        // 320 - (20 + 16) = 284.
        return metrics.getHeight() - (metrics.getTitleBarHeight() + metrics.getFooterOffset());
    }

    /**
     * get the Y location of the menu key
     * 
     * @return the Y location of the menu key
     */
    private int menuKeyY()
    {
        // The menu key sits one footer offset above the other keys; with the numbers above, 284 -
        // 16 = 268.
        return softKeyY() - metrics.getFooterOffset();
    }
    
    /**
     * compute the X location for the left key
     * 
     * @return X location
     */
    private int leftKeyX()
    {
        return rightKeyX() - metrics.getIconUnit();
    }

    /**
     * compute the X location for the right key
     * 
     * @return X location
     */
    private int rightKeyX()
    {
        return centerKeyX() - metrics.getIconUnit();
    }
    
    /**
     * compute the X location for the center key
     * 
     * @return X location
     */
    private int centerKeyX()
    {
        // X positions step left from the right edge by one icon unit each, with one extra unit
        // when there is a command bar. For example, with width 240 and unit 20 and a command bar:
        // center/menu 200, right key 180, left key 160. Without a command bar: 220, 200, 180.
        int iconUnit = metrics.getWidth() - metrics.getIconUnit();
        
        // check command buttons
        return AppContext.getInstance().hasCommandBar()?
            iconUnit - metrics.getIconUnit():
                iconUnit;
    }
    
    /**
     * compute the X location for the menu key
     * 
     * @return X location
     */
    private int menuKeyX()
    {
        return centerKeyX();
    }
    
    /**
     * create the previous and next soft keys
     * 
     */
    private void createSoftKeys()
    {
        // create
        disposeSoftKeys();
        leftSoftKey = ViewFactory.getInstance().createTouchscreenButton(leftKeyX(), softKeyY(), usesCenterKey()? 4:3, this);
        rightSoftKey = ViewFactory.getInstance().createTouchscreenButton(rightKeyX(), softKeyY(), usesMenuKey()? 6:5, this);
    }
    
    /**
     * append text for given filter flags
     * 
     * @param builder target builder
     * @param export first flag
     * @param fly second flag
     * @param park third flag
     * @param freetrial fourth flag
     */
    protected static void appendFlags(StringBuffer builder, boolean export, boolean fly, boolean park, boolean freetrial)
    {
        // Each set flag appends its string, separated by three spaces, in a fixed order.
        if(export)
        {
            TextUtil.appendSeparated(builder, "   ", StringTable.getString(607));
        }
        if(fly)
        {
            TextUtil.appendSeparated(builder, "   ", StringTable.getString(561));
        }
        if(park)
        {
            TextUtil.appendSeparated(builder, "   ", StringTable.getString(498));
        }
        if(freetrial)
        {
            TextUtil.appendSeparated(builder, "   ", StringTable.getString(142));
        }
    }

    /**
     * paint route item
     * 
     * @param context canvas bounds containing the buffered canvas
     * @param item the route
     * @param x around X location
     * @param y around Y location
     */
    private void drawRouteItem(CanvasBounds context, Route item, int x, int y)
    {
        Canvas2 offScreen = context.getOverlay();
        Image cached = item.getCachedData();

        // A bicycling route draws its glyph at the point, then a banner shifted up and left by the
        // icon size minus the paddings. A default ad is drawn when no image is cached.
        if(item.isBicycling())
        {
            metrics.drawIconGlyph(offScreen, x, y, item.getKind(), pickGlyph(false, item.getKind(), -1));
            
            x -= itemHeightOf(item);
            y -= itemWidthOf(item);

            // draw the banner image
            if(cached == null)
            {
                metrics.drawDefaultAd(offScreen, x, y);
            }
            else
            {
                offScreen.drawImage(cached, x, y);
            }
        }
        else if(item.isRideshare())
        {
            // A rideshare route draws its cached image with its bottom center at the point.
            offScreen.drawImage(cached, x - (cached.getWidth()/2), y - cached.getHeight());
        }
    }
    
    /**
     * create the menu key
     * 
     */
    private void createMenuKey()
    {
        if(ViewFactory.getInstance() != null)
        {
            // The menu key exists only with a command bar. Without a widget factory the field is
            // left unchanged.
            disposeMenuKey();
            menuSoftKey = AppContext.getInstance().hasCommandBar()?
                ViewFactory.getInstance().createTouchscreenButton(menuKeyX(), menuKeyY(), 9, this): null;
        }
    }
    
    /**
     * create the center key
     * 
     */
    private void createCenterKey()
    {
        // The center key exists only with a command bar.
        disposeCenterKey();
        centerSoftKey = AppContext.getInstance().hasCommandBar()?
            ViewFactory.getInstance().createTouchscreenButton(centerKeyX(), softKeyY(), 7, this): null;
    }
    
    /**
     * remove soft keys
     * 
     */
    private void disposeSoftKeys()
    {
        if(leftSoftKey != null)
        {
            leftSoftKey.dispose();
            leftSoftKey = null;
        }
        if(rightSoftKey != null)
        {
            rightSoftKey.dispose();
            rightSoftKey = null;
        }
    }
    
    /**
     * remove center key
     * 
     */
    private void disposeCenterKey()
    {
        if(centerSoftKey != null)
        {
            centerSoftKey.dispose();
            centerSoftKey = null;
        }
    }
    
    /**
     * remove menu key
     * 
     */
    private void disposeMenuKey()
    {
        if(menuSoftKey != null)
        {
            menuSoftKey.dispose();
            menuSoftKey = null;
        }
    }
    
    /**
     * dismiss the active cursor
     * 
     */
    private void dismissOverlay()
    {
        if(activeCursor != null)
        {
            activeCursor.close();
        }
    }
    
    /**
     * @return true if the left key uses the alternate style
     */
    protected boolean usesCenterKey()
    {
        return false;
    }

    /**
     * @return true if the right key uses the alternate style
     */
    protected boolean usesMenuKey()
    {
        return false;
    }
    
    /**
     * @return the enabled
     */
    public boolean isEnabled()
    {
        return true;
    }
    
    /**
     * @return false
     */
    protected boolean isSelectable()
    {
        return false;
    }
    
    /**
     * get the key code attached to a menu item
     * 
     * @param item menu item
     * @return key code or -1
     */
    private static int keyCodeOf(MenuItem2 item)
    {
        return item.getExtra() == null || !(item.getExtra() instanceof Integer)?
                -1: ((Integer) (item.getExtra())).intValue();
    }

    /**
     * add menu item to the released dialog stack
     *
     * @param activeDialog active dialog
     */
    private void pushMenu(MenuDialog activeDialog)
    {
        // The stack holds at most two released dialogs. Pushing a third closes and drops the
        // oldest first, so after this call the size is never above 2.
        host.updateButtons();

        // close the oldest item
        if(stack.size() > 1)
        {
            ((MenuDialog)stack.firstElement()).close();
            stack.removeElementAt(0);
        }
        
        // add element
        stack.addElement(activeDialog);
    }
    
    /**
     * @return the isDirectMode
     */
    protected boolean isTouchEnabled()
    {
        return true;
    }
    
    /**
     * @return the textSize
     */
    protected int getTextSize()
    {
        return 4;
    }

    /**
     * check that the route geometry contains the given location
     * 
     * @param item item 
     * @param geo geo location
     * @return true if this item contains the following coordinate
     */
    private boolean containsAt(LocationInfo item, GeoPoint geo)
    {
        boolean valid = false;
        
        // match
        if(item != null && item.getCount() == 0 && renderer.getPanel() != null)
        {
            Route route = (Route) item;
            ZoomLevel zoom = projection.getZoom();
            Geometry region = route.getGeometry();
            
            valid = region == null? false:
                     region.getType() == 2? PathData.touches(renderer.getPanel().projectRing((PathData) region, zoom), geo, zoom):
                     region.getType() == 3? AreaData.containsPoint(renderer.getPanel().projectRing((AreaData) region, zoom), geo, zoom):
                     false;
        }
        
        return valid;
    }
    
    /**
     * performs a post action
     * 
     * @param action action code
     * @param extra argument
     */
    protected void postMessage(int action, Object extra)
    {
        // After posting, the panel switches to state 2.
        host.getDialogHolder().push(newMessage(action, extra));
        
        // exit
        goToPrevious();
    }
    
    /**
     * create a message
     * 
     * @param action action code
     * @param extra argument
     * @return message 
     */
    private Result newMessage(int action, Object extra)
    {
        Result out = new Result(action, extra);
        
        // that is it
        return out;
    }
    
    /**
     * paint soft keys
     * 
     * @param context canvas bounds
     */
    private void paintKeys(CanvasBounds context)
    {
        if(AppContext.getInstance().usesSoftKeys() && context != null)
        {
            if(hasLeftKey())
            {
                paintSoftKeys(context);
            }
            if(AppContext.getInstance().hasCommandBar() && hasRightKey())
            {
                paintCenterKey(context);
            }
            if(AppContext.getInstance().hasCommandBar() && getScrollable())
            {
                paintMenuKey(context);
            }
        }
    }

    /**
     * check if this item is drawn as a route item
     * 
     * @param item item to be checked
     * @return true if the item is drawn as a route item
     */
    private boolean isRouteDrawable(LocationInfo item)
    {
        boolean valid = false;
        
        // Items with getCount() == 0 are Routes. They go through drawRouteItem when they have
        // cached data or are bicycling.
        if(item.getCount() == 0)
        {
            Route route = (Route) item;
            valid = route.hasCachedData() || route.isBicycling();
        }
        
        return valid;
    }

    /**
     * paint the center key
     * 
     * @param context canvas bounds
     */
    private void paintCenterKey(CanvasBounds context)
    {
        point.setLocation(0, 0);
        
        // paint into the destination canvas
        if(centerSoftKey != null)
        {
            centerSoftKey.setEnabled(true);
            centerSoftKey.paint(point, context);
        }
    }

    /**
     * check if the item should be drawn among the list items
     * 
     * @param item item to be checked
     * @return true is the item should be drawn on the screen
     */
    private boolean isOpenItem(LocationInfo item)
    {
        boolean valid = false;
        
        // Items with a count are always drawn in the list. Routes are drawn there only without
        // cached data, or when bicycling.
        if(item.getCount() != 0)
        {
            valid = true;
        }
        else
        {
            Route route = (Route) item;
            valid = !route.hasCachedData() || route.isBicycling();
        }
        
        return valid;
    }
    
    /**
     * get the item width reduced by the top offset
     * 
     * @param ctx context
     * @return item width reduced by the top offset
     */
    private int itemWidthOf(LocationInfo ctx)
    {
        int width;
        width = metrics.getIconWidth(ctx.getKind()) - topPad;
        
        // done
        return width;
    }

    /**
     * paint the menu key
     * 
     * @param context canvas bounds
     */
    private void paintMenuKey(CanvasBounds context)
    {
        point.setLocation(0, 0);
        
        // paint into the destination canvas
        if(menuSoftKey != null)
        {
            menuSoftKey.setEnabled(true);
            menuSoftKey.paint(point, context);
        }
    }

    /**
     * get a glyph character representing the given kind
     * 
     * @param item item type
     * @return glyph character representing the given kind
     */
    public static char hintCharFor(int item)
    {
        // Kinds not listed keep glyphAUpperN.
        char hint = UiHelper.glyphAUpperN;
        
        switch(item)
        {
            case 1:
                hint = UiHelper.glyphAh;
                break;

            case 3:
                hint = UiHelper.glyphAk;
                break;

            case 5:
                hint = UiHelper.glyphAq;
                break;

            case 6:
                hint = UiHelper.glyphAz;
                break;

            case 14:
                hint = UiHelper.glyphAq;
                break;
            
            case 308:
                hint = UiHelper.glyphAUpperA;
                break;

            case 309:
                hint = UiHelper.glyphAt;
                break;
                
            case 310:
                hint = UiHelper.glyphAUpperB;
                break;

            case 312:
                hint = UiHelper.glyphAUpperN;
                break;

            case 313:
                hint = UiHelper.glyphAUpperN;
                break;

            case 315:
                hint = UiHelper.glyphAr;
                break;

            case 317:
                hint = UiHelper.glyphAy;
                break;

            case 318:
                hint = UiHelper.glyphAx;
                break;

            case 319:
                hint = UiHelper.glyphAUpperN;
                break;

            case 321:
                hint = UiHelper.glyphAm;
                break;

            case 327:
                hint = UiHelper.glyphAu;
                break;

            case 328:
                hint = UiHelper.glyphAv;
                break;

            case 600:
                hint = UiHelper.glyphAl;
                break;
            
            case 601:
                hint = UiHelper.glyphAUpperN;
                break;

            case 602:
                hint = UiHelper.glyphAp;
                break;

            case 603:
                hint = UiHelper.glyphAi;
                break;

            case 604:
                hint = UiHelper.glyphAj;
                break;

            case 605:
                hint = UiHelper.glyphAUpperN;
                break;
                
            case 606:
                hint = UiHelper.glyphAUpperL;
                break;

            case 703:
                hint = UiHelper.glyphAn;
                break;

            case 704:
            case 1500:
                hint = UiHelper.glyphAUpperP;
                break;

            case 705:
                hint = UiHelper.glyphAo;
                break;

            case 707:
                hint = UiHelper.glyphAUpperO;
                break;

            case 1200:
            case 1201:
                hint = UiHelper.glyphAUpperQ;
                break;

            case 1400:
                hint = UiHelper.glyphAUpperN;
                break;

            case 1401:
                hint = UiHelper.glyphAUpperN;
                break;
            
            default:
                break;
        } 
        
        // done
        return hint;
    }
    
    /**
     * get the item height reduced by the left offset
     * 
     * @param ctx context
     * @return item height reduced by the left offset
     */
    private int itemHeightOf(LocationInfo ctx)
    {
        // done
        return metrics.getIconHeight(ctx.getKind()) - leftPad;
    }

    /**
     * paint the previous and next soft keys
     * 
     * @param context canvas bounds
     */
    private void paintSoftKeys(CanvasBounds context)
    {
        point.setLocation(0, 0);
        
        // paint into the destination canvas
        if(leftSoftKey != null)
        {
            leftSoftKey.setEnabled(hasPrevious());
            leftSoftKey.paint(point, context);
        }

        if(rightSoftKey != null)
        {
            rightSoftKey.setEnabled(hasNext());
            rightSoftKey.paint(point, context);
        }
    }
    
    /**
     * check that it may move to the previous item
     * 
     * @return true if there is a valid previous item
     */
    protected boolean hasPrevious()
    {
        // In state 0 moving back is always allowed. Otherwise the index must be above 0.
        return model.getIndex() > 0 || model.getPriority() == 0;
    }

    /**
     * check that it may move to the next item
     * 
     * @return true if there is a valid next item
     */
    protected boolean hasNext()
    {
        // With an empty model, count - 1 is -1, so nothing is next.
        return model.getIndex() < model.getCount() - 1;
    }

    /**
     * @return true if this screen uses the previous and next soft keys
     */
    protected boolean hasLeftKey()
    {
        return true;
    }

    /**
     * @return true if this screen uses the center key
     */
    protected boolean hasRightKey()
    {
        return true;
    }

    /**
     * @return the rows
     */
    @Override
    public LayoutSource[] getCells()
    {
        return null;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return null;
    }

    /**
     * @return the background
     */
    public Image getBackground()
    {
        return background;
    }

    /**
     * @return the visible
     */
    public boolean isVisible()
    {
        return visible;
    }

    public boolean isBusy()
    {
        return false;
    }

    /**
     * start the panel
     * 
     */
    public void show()
    {
        // init
        started = true;
        
        // scrollable must be read before refreshSoftKeys, because it decides whether the menu key
        // is created.
        scrollable = !AppContext.getInstance().isMenuHidden();
        
        // update state
        updateState();
        
        // refresh soft keys
        refreshSoftKeys();
        onShown();
    }

    public boolean hasSelection()
    {
        return false;
    }

    public MenuItem2[] getMenuItems()
    {
        return null;
    }

    /**
     * @return the model
     */
    public ListSelection getModel()
    {
        return model;
    }

    protected char pickGlyph(boolean interactive, byte kind, int index)
    {
        char text = ' ';
        
        // done
        return text;
    }

    /**
     * override this method to retrieve the horizontal cursor offset
     * 
     * @param item item information
     * @return extent in pixels
     */
    public abstract int sizeOf(LocationInfo item);
    
    /**
     * find the distance to a given coordinate
     * 
     * @param item item analyzed
     * @param geo geopoint to the item in question
     * @return relative distance
     */
    protected long distanceTo(LocationInfo item, GeoPoint geo)
    {
        // The anchor is shifted by the icon indicator before measuring: for example, indicator 0
        // with a 20 px icon moves it 10 px left. Items without a location get Long.MAX_VALUE, so a
        // distance filter with "<" never accepts them.
        long delta;
        
        ZoomLevel zoom = projection.getZoom();
        GeoPoint location = item.getLocation();

        if(location != null)
        {
            int index = indicatorOf(item);
            int indHeight;
            int indWidth;
            
            int dy = iconSizeOf(item);
            int dx = iconWidthOf(item);

            switch(index)
            {
                case 0:
                    indWidth = -dx/2;
                    indHeight = 0;
                    break;
    
                case 2:
                    indHeight = -dy/2;
                    indWidth = -dx/2;
                    break;
    
                case 3:
                    indHeight = -itemHeightOf(item)/2;
                    indWidth = -itemWidthOf(item)/2;
                    break;
    
                default:
                    indWidth = 0;
                    indHeight = 0;
                    break;
            }

            // center delta
            delta = geo.squaredDistanceAt(indHeight != 0 || indWidth != 0?
                location.offset(indHeight, indWidth, zoom): location, zoom);
        }
        
        // non searchable
        else
        {
            delta = Long.MAX_VALUE;
        }
        
        return delta;
    }
    
    /**
     * move the map so that the current item and its cursor fit on the screen
     * 
     * @param center center specification
     * @param animate animate towards that new location
     * @return target coordinate
     */
    public GeoPoint adjustCenter(GeoPoint center, boolean animate)
    {
        // Pan the map so the current item and its cursor widget fit on the screen. The center is
        // returned unchanged when there is no item, no location, or createCursor() returns null.
        GeoPoint target;

        // check if it contains a valid geographic location
        LocationInfo info = getCurrentItem();
        if(info != null)
        {
            GeoPoint ref = info.getLocation();
            if(ref != null)
            {
                ViewHandle softKey = createCursor();
                if(softKey != null)
                {
                    Point source = projection.toCenteredScreenPoint(center);
                    Point offset = projection.toCenteredScreenPoint(ref);
                    
                    // center
                    int dX = offset.x - source.x;
                    int dY = offset.y - source.y;
                    
                    byte type = info.getKind();
                    int[] extent = softKey.getExtent();

                    // dimensions
                    int width = Math.max(metrics.getIconHeight(type), extent[0]);
                    int height = metrics.getIconWidth(type) + extent[1];
                    
                    int visibleWidth = metrics.getWidth();
                    int visibleHeight = metrics.getHeight();
                    
                    int xAdj = 0;
                    int yAdj = 0;
                    
                    // Horizontal shift, for example with visibleWidth 240, dX 100 and width 60:
                    // 100 + 30 = 130 > 120, so xAdj = -(120 - 100 - 30) = 10 and the center moves
                    // 10 px towards the item.
                    if(Math.abs(dX) + width/2 > visibleWidth/2)
                    {
                        xAdj = dX > 0? -(visibleWidth/2 - dX - width/2):
                            visibleWidth /2 + dX - width/2;
                    }
                    
                    // Shift vertically when the item plus the cursor above it rises past the top
                    // half, or when the item lies below the bottom half. extraPadding() lets
                    // subclasses reserve more room.
                    if(-dY + extraPadding() + height > visibleHeight /2 || dY > visibleHeight/2)
                    {
                        yAdj = dY > 0? dY - visibleHeight/2:
                            dY + visibleHeight /2 - height - extraPadding();
                    }
                    
                    Point point = new Point();
                    point.x = xAdj + source.x;
                    point.y = yAdj + source.y;
                    
                    // get new target location in global map coordinates
                    target = projection.coordinateAt(point.x, point.y);
                    
                    // When animating, the host does the move, and the layer refresh and direct
                    // centering are skipped.
                    if(animate)
                    {
                        host.animateTo(target, false);
                        return target;
                    }
                    
                    // refresh layer data
                    host.refresh();
                    
                    // center map
                    projection.centerOn(target);
                    return target;
                }
            }
        }
        
        target = center;
        return target;
    }

    /**
     * row
     * 
     * @param alias row text
     * @param route target route
     * @return row
     */
    public ComponentSpec buildTextRow(String alias, int route)
    {
        return rowWithLabel(alias, null, route, false);
    }
    
    /**
     * row
     * 
     * @param alias main text
     * @param legalURL link of the row
     * @param route target route
     * @param isPrimary is this item a primary category
     * @return row
     */
    protected ComponentSpec rowWithLabel(String alias, String legalURL, int route, boolean isPrimary)
    {
        NamedKey[] name = new NamedKey[]
        {
                NamedKey.createHidden(alias, TypeTag.TEXT),
        };
        
        // Row style: 8 for primary, 11 for route 5, 19 in trial-only mode, else 4.
        int col = isPrimary ? 8 : route == 5? 11: NavSettings.isTrialOnly()? 19 : 4;
        
        return rowWithKeyAt(name, legalURL, route, hintCharFor(route), col);
    }
    
    /**
     * create an interactive row
     * 
     * @param url row keys
     * @param alias link of the row
     * @param route target route
     * @param shape glyph
     * @return row
     */
    public ComponentSpec rowWithKey(NamedKey[] url, String alias, int route, char shape)
    {
        return rowWithKeyAt(url, alias, route, shape, 0);
    }
    
    /**
     * create an interactive row
     * 
     * @param url row keys
     * @param legalURL link of the row
     * @param route target route
     * @param shape glyph
     * @param status row style
     * @return row
     */
    public ComponentSpec rowWithKeyAt(NamedKey[] url, String legalURL, int route, char shape, int status)
    {
        ComponentBuilder builder;
        
        // create a new node
        builder = new ComponentBuilder().setItems(url).setLabel(legalURL).setLayoutMode(status).setActionId(route);
        
        // add glyph
        builder.setLeftEdge(TextSpan.ofText(String.valueOf(shape), metrics.getMainLayout()));
        
        return builder.build();
    }

    public void onInit()
    {
    }

    public void moveBy(byte action)
    {
        // 1 switches to state 1, 2 to state 2, and 3 to state 3.
        switch(action)
        {
            case 1:
                goToNext();
                break;
            case 2:
                goToPrevious();
                break;
            case 3:
                goToFirst();
                break;
            default:
                break;
        }
    }

    /**
     * log an action of this panel
     * 
     * @param action action code
     * @param item action tag
     * @param type source tag
     */
    protected void logAction(int action, String item, String type)
    {
        String log;
        
        // Only these panel types are logged. Other types return without logging.
        switch(getViewType())
        {
            case 0:
                log = "0";
                break;

            case 1:
                log = "dd";
                break;
                
            case 6:
            case 7:
            case 11:
            case 14:
            case 16:
                log = "ct";
                break;

            default:
                return;
        }

        // report
        Logger.log((short) 18, log, Logger.format(new String[] {"r=" + action, "a=" + item, "s=" + type}));
    }
    
    /**
     * called when the panel is attached to the main controller
     * 
     * @param uiContext user interface context
     */
    public void onAttach(MainController uiContext)
    {
        // do nothing
    }
    
    /**
     * set the list model
     * 
     * @param panel model
     */
    protected abstract void bindModel(ListSelection panel);
    
    public void fillReport(ReportBuilder query, LocationInfo item, int code)
    {
        // init
        query.setLevel(getViewType());
        query.setCode(code);
    }

    /**
     * report an action on an item
     * 
     * @param item item
     * @param action action code
     */
    public final void reportItem(LocationInfo item, int action)
    {
        // A report is built and sent only when the action is enabled.
        if(isEnabledAt(action))
        {
            // build a report
            ReportBuilder query = new ReportBuilder();
            fillReport(query, item, action);
            
            // report
            query.send();
        }
    }

    /**
     * @param result the results
     * @param anchor location
     * @param maxdistance maximum distance allowed 
     */
    public void collectNear(Vector result, GeoPoint anchor, int maxdistance)
    {
        for(int i = 0; i < model.getCount(); i++)
        {
            LocationInfo item = model.getItem(i);
            if(item.isReady())
            {
                // Only ready items whose distance is strictly below maxdistance are collected.
                // Each hit keeps its model index.
                long distance = distanceTo(item, anchor);
                if(distance < maxdistance)
                {
                    result.addElement(new FeatureHit(this, item, i, distance));
                }
            }
        }
    }

    /**
     * draw a background
     * 
     * @param context canvas bounds
     */
    protected void drawBackground(CanvasBounds context)
    {
        // do nothing
    }
    
    /**
     * draw items of the given model
     * 
     * @param context canvas bounds
     * @param panel model
     */
    protected void drawItems(CanvasBounds context, ListSelection panel)
    {
        if(context != null)
        {
            int size = panel.getCount();
            for(int index = 0; index < size; index++)
            {
                // resolveIndex maps the drawing order to the model index.
                int i = panel.resolveIndex(index);
                LocationInfo item = panel.getItem(i);
                
                // check for invalid item
                if(item != null && isOpenItem(item))
                {
                    drawItem(context, item);
                }
            }
        }
    }
    
    /**
     * draw default item
     * 
     * @param context canvas bounds
     * @param item target item 
     */
    protected void drawItem(CanvasBounds context, LocationInfo item)
    {
        GeoPoint location = item.getLocation();
        if(location != null)
        {
            // fit the point into the screen
            projection.projectToScreen(location, point);

            // paint the element
            metrics.drawIcon(context.getOverlay(), item.getKind(), point.x, point.y);
        }
    }
    
    /**
     * paint the item
     * 
     * @param context canvas bounds
     * @param item item to draw
     * @param x target X location
     * @param y target Y location
     * @param posY item index
     */
    protected void drawCell(CanvasBounds context, LocationInfo item, int x, int y, int posY)
    {
        // paint into the destination canvas
        if(context != null)
        {
            if(isRouteDrawable(item))
            {
                drawRouteItem(context, (Route) item, x, y);
            }
            else
            {
                // pick a glyph
                char text = pickGlyph(false, item.getKind(), posY);
                // A blank glyph means no glyph was picked, so the item's own kind is used.
                // Otherwise the kind comes from the glyph.
                byte kind = text == ' '? item.getKind(): CharMapper.highBits(text); 
                
                metrics.drawIconGlyph(context.getOverlay(), x, y, kind, text);
            }
        }
    }
    
    /**
     * perform the following action
     * 
     * @param alias key
     * @param route route code
     * @return true if the key was served
     */
    protected final boolean fireKey(char alias, int route)
    {
        KeyPress payload = new KeyPress(alias, alias, route, false);
        
        // dispatch
        return dispatchKey(payload);
    }
    
    /**
     * check that the action is enabled
     * 
     * @param route action code
     * @return true if the action is enabled
     */
    public boolean isEnabledAt(int route)
    {
        return true;
    }
    
    /**
     * see if the overlay contains the coordinate pair
     * 
     * @param x x location
     * @param y y location
     * @return true if the current overlay contains this location
     */
    protected boolean overlayHit(int x, int y)
    {
        return overlay != null && overlay.contains(x, y);
    }
    
    /**
     * handle a result
     * 
     * @param alias result code
     * @param refItem item index
     * @param dialog argument
     * @return true if the result was handled
     */
    @Override
    public boolean onResult(int alias, int refItem, Object dialog)
    {
        boolean valid = true;
        
        switch(alias)
        {
            default:
                valid = false;
                break;

            case 9:
                dismissOverlay();
                break;
                
            case 2:
                onSelect(refItem);
                break;

            case 5:
                String url = (String) dialog;

                // An empty URL is logged as an error and not opened. A valid one is reported as
                // action 11 before the host opens it.
                if(TextUtil.isEmpty(url))
                {
                    Logger.log("LaunchUrl", new RuntimeException("missing url"));
                }
                else
                {
                    openLink(url);

                    // launch
                    host.openUrl(url);
                }
                
                break;
        }
        
        return valid;
    }

    /**
     * directly select an index
     * 
     * @param alias item index to be selected
     * @param close close the panel after selection
     * @return true
     */
    protected boolean selectIndex(int alias, boolean close)
    {
        // setIndex must run first, because the animation target is read from the model's new
        // current item, which must not be null.
        setIndex(alias);
        
        // center onto the element that was selected
        host.animateTo(model.getCurrentItem().getLocation(), false);
        
        // see if a close was requested
        if(close)
        {
            // report
            logAction(model.getIndex(), "s", "t");

            host.getDialogHolder().push(newMessage(8, null));
            goToPrevious();
        }
        else
        {
            logAction(alias, "o", "c");
        }
        
        return true;
    }
    
    public boolean checkNear(GeoPoint first, GeoPoint second)
    {
        boolean accept;
        
        // Both points must be in range for the pair to be allowed. The result is cached in
        // mapState the same way as in checkRegion.
        if(first != null && second != null && NavSettings.getInstance().isSupported())
        {
            if(mapState != 0)
            {
                accept = mapState == 2;
            }
            else if(host.getPointerDispatcher().allows(1, first, false) &&
                    host.getPointerDispatcher().allows(1, second, false))
            {
                mapState = 2;
                accept = true;
            }
            else
            {
                mapState = 1;
                accept = false;
            }
        }
        else
        {
            accept = false;
        }
        
        return accept;
    }

    /**
     * handle a menu item
     * 
     * @param item menu item
     * @return true if the item was handled
     */
    public boolean handleMenuItem(MenuItem2 item)
    {
        boolean valid = false;
        
        // back button
        if(SettingsKeys.setting07.equals(item) ||
           SettingsKeys.setting01.equals(item))
        {
            valid = fireBack();
        }
        else
        {
            // A menu item without an Integer extra gives -1 and is not handled. Otherwise its
            // extra is treated as a result code.
            int code = keyCodeOf(item);
            
            // fire
            valid = code == -1? false:
                onResult(code, -1, null);
        }
        
        return valid;
    }
    
    protected abstract boolean handleKey(KeyPress key);
    
    /**
     * pass motion events to the soft keys
     * 
     * @param motion user motion sample
     * @return true if any soft key handled the event
     */
    public boolean handleMotion(MotionSample motion)
    {
        return hasActiveCursor()? false:
               leftSoftKey != null && leftSoftKey.handleMotion(motion)? true:
               rightSoftKey != null && rightSoftKey.handleMotion(motion)? true:
               centerSoftKey != null && centerSoftKey.handleMotion(motion)? true:
               menuSoftKey != null && menuSoftKey.handleMotion(motion);
    }
    
    /**
     * check if the item is hit at the given location
     * 
     * @param item item
     * @param geo geographic location
     * @param context canvas
     * @return true if the item is hit
     */
    protected boolean placeItem(LocationInfo item, GeoPoint geo, Canvas2 context)
    {
        boolean hit;
        
        if(item == null)
        {
            hit = false;
        }
        else if(!item.isReady())
        {
            hit = false;
        }
        else
        {
            GeoPoint location = item.getLocation();
            int indicator = indicatorOf(item);
            int size = iconSizeOf(item);
            int width = iconWidthOf(item);
            int offsetX;
            int offsetY;
            
            // Only indicator 3 shifts the hit box by the icon size minus the paddings. Null or
            // not-ready items are never hit.
            if(indicator == 3)
            {
                offsetX = itemHeightOf(item);
                offsetY = itemWidthOf(item);
            }
            else
            {
                offsetY = 0;
                offsetX = 0;
            }
            
            hit = host.getMapDisplay().isWithinAnchor(geo, location, indicator, size, width, offsetX, offsetY, context);
        }
        
        // done
        return hit;
    }

    /**
     * read the state
     * 
     * @param in input
     * @return true
     * @throws IOException on read error
     */
    protected boolean loadState(DataInput in) throws IOException
    {
        return true;
    }

    @Override
    public boolean onAction(ActionArgs args)
    {
        boolean valid;
        
        // left key
        if(leftSoftKey != null && args == leftSoftKey)
        {
            // The left key sends prevKey and the right key sends nextKey, through the same path as
            // hardware keys.
            valid = fireKey(prevKey, 0);
        }
        
        // right key
        else if(rightSoftKey != null && args == rightSoftKey)
        {
            valid = fireKey(nextKey, 0);
        }

        // center key
        else if(centerSoftKey != null && args == centerSoftKey)
        {
            valid = fireBack();
        }

        // menu key
        else if(menuSoftKey != null && args == menuSoftKey)
        {
            host.bringToForeground();
            valid = true;
        }
        
        // item overlay
        else if(overlay != null && args == overlay)
        {
            // Pressing the overlay switches to state 2.
            goToPrevious();
            valid = true;
        }
        else
        {
            valid = false;
        }

        return valid;
    }

    /**
     * set the active cursor
     * 
     * @param item new cursor
     * @return true if the cursor was set
     */
    protected boolean setActiveMenu(MenuDialog item)
    {
        if(item != null)
        {
            // set interface
            activeCursor = item;
            onActivate();

            return true;
        }
        
        return false;
    }
    
    public boolean isSameItem(AbstractItemPanel item)
    {
        // item categories
        return this.getViewType() != item.getViewType()?
            false:
            isEditable() && item.isEditable()?
                getTitle().toLowerCase().trim().equals(item.getTitle().toLowerCase().trim()):
                equals(item);
    }

    /**
     * @return true if any item has a location
     */
    public boolean hasItemsWithAction()
    {
        // validate model
        if(model != null)
        {
            // check all children to see if they have geo location
            int size = model.getCount();
            for(int i = 0; i < size; i++)
            {
                LocationInfo item = model.getItem(i);

                if(item != null && item.getLocation() != null)
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public void clearSoftKeys()
    {
        // right key
        if(rightSoftKey != null)
        {
            rightSoftKey.update(0);
        }
        
        // left key
        if(leftSoftKey != null)
        {
           leftSoftKey.update(0);
        }
        
        // center key
        if(centerSoftKey != null)
        {
           centerSoftKey.update(0); 
        }
    }
    
    /**
     * set the region check state
     * 
     * @param directMode true when allowed
     */
    public void setDirectMode(boolean directMode)
    {
        // update now
        this.mapState = directMode? 2: 1;
    }
    
    /**
     * @return the started
     */
    public boolean isStarted()
    {
        return started;
    }
    
    /**
     * @return true if the region check allowed
     */
    public boolean isConfirmed()
    {
        return mapState == 2;
    }

    /**
     * incoming key press
     * 
     * @param press key press event
     * @return true if the event was handled
     */
    public final boolean dispatchKey(KeyPress press)
    {
        MenuItem2 item = host.keyToAction(press);
        
        // The first handler that accepts the key wins, in this order: the host's menu mapping, the
        // active cursor, the overlay, and then the subclass handleKey.
        return item != null && handleMenuItem(item)? true:
            hasActiveCursor() && activeCursor.handleKeyEvent(press)? true:
            hasOverlay() && overlay.processKey(press)? true:
                handleKey(press);
    }
    
    /**
     * stop the current UI
     *
     */
    public void deactivate()
    {
        // stop painting for all purposes
        started = false;
        model.setPriority((byte) 0);
        model.setIndex(-1);

        // Saved and active cursors are released to the stack before clearStack closes them all.
        clearSavedSelections();
        
        // reset
        resetCursor();

        // clear any overlay dialog
        clearOverlay();
        
        // clear stack
        clearStack();
        
        // clean buttons
        if(AppContext.getInstance().usesSoftKeys())
        {
            disposeSoftKeys();
            disposeCenterKey();
            disposeMenuKey();
        }
        onHide();
    }

    public final boolean handleKeyAction(KeyPress press)
    {
        return handleExtraKey(press);
    }

    /**
     * select an item as the currently active one
     * 
     * @param item index of the item to be selected
     */
    public void setIndex(int item)
    {
        model.setIndex(item);
        
        // Index -1 means no item is selected, so the overlay is removed.
        if(item == -1)
        {
            clearOverlay();
        }
        
        // In state 1 the overlay is rebuilt for the new item. In state 2 a real selection is
        // reported as action 6.
        if(model.getPriority() == 1)
        {
            updateState();
        }
        
        if(item != -1 && model.getPriority() == 2)
        {
            activate(6);
        }
    }

    /**
     * @param currentIndex the currentIndex to set
     */
    public final void setCurrentIndex(int currentIndex)
    {
        this.currentIndex = currentIndex;
    }

    protected boolean isClosable()
    {
        return true;
    }

    /**
     * switch to state 3
     * 
     */
    protected void goToFirst()
    {
        model.setPriority((byte) 3);
        updateState();
    }

    /**
     * switch to state 0
     * 
     */
    public void goToLast()
    {
        // This only removes the overlay. It does not call updateState, so the cursor is neither
        // released nor redrawn.
        model.setPriority((byte) 0);
        clearOverlay();
    }

    /**
     * save the active cursor for the current state
     * 
     */
    protected void saveSelection()
    {
        // State 2 stores the index together with the cursor, so updateState can tell when that
        // cursor is stale. State 3 stores the cursor only. Other states save nothing.
        switch(model.getPriority())
        {
            case 2:
                savedIndex = model.getIndex();
                savedSelectionB = activeCursor;
                break;
                
            case 3:
                savedSelectionA = activeCursor;
                break;

            default:
                break;
        }
    }
    
    /**
     * switch to state 1
     * 
     */
    protected void goToNext()
    {
        model.setPriority((byte) 1);
        updateState();
    }

    public boolean isLoading()
    {
        return false;
    }

    /**
     * @return the current index
     */
    public final int getCurrentIndex()
    {
        return currentIndex;
    }
    
    protected abstract void onClick();
    
    /**
     * @return extra vertical padding
     */
    protected int extraPadding()
    {
        return 0;
    }
    
    /**
     * rebind the model
     * 
     * @return true if the cursor should be shown
     */
    public final boolean refreshState()
    {
        if(model != null)
        {
            setModel(model);
        }
        
        return isTouchEnabled();
    }
    
    /**
     * reload the menu key setting and the soft keys
     */
    public void reload()
    {
        scrollable = !AppContext.getInstance().isMenuHidden();
        
        refreshSoftKeys();
    }

    /**
     * fire a "back" command
     * 
     * @return true if the back command was accepted
     */
    public final boolean fireBack()
    {
        // Back is sent through the normal key path as '#' with route 13.
        return fireKey('#', 13);
    }
    
    protected abstract void layoutItems();

    protected void onAfterUpdate(boolean reset)
    {
    }

    public boolean hasFocusedCursor()
    {
        return hasActiveCursor() && activeCursor.isDialogActive();
    }
    
    /**
     * find the item at the given location
     * 
     * @param geo location
     * @return index or -1 if none was found
     */
    public int findIndexAt(GeoPoint geo)
    {
        // The current item is tested first, so where icons overlap a tap keeps the current
        // selection. After that, icons are tested in model order, then route shapes. Returns -1
        // when nothing is hit.
        int index;
        
        // check current item first
        index = model.getIndex();
        if(index < 0 || !placeItem(model.getItem(index), geo, null))
        {
            for(index = 0; index < model.getCount(); index++)
            {
                if(placeItem(model.getItem(index), geo, null))
                {
                    return index;
                }
            }
            
            // check route geometries
            for(index = 0; index < model.getCount(); index++)
            {
                if(containsAt(model.getItem(index), geo))
                {
                    return index;
                }
            }
            
            index = -1;
        }
        
        return index;
    }
    
    public void onFocusChanged(boolean value)
    {
        // do nothing
    }

    /**
     * clear selection cursor
     * 
     */
    protected void resetCursor()
    {
        // The cursor is released to the stack, not closed. lastTick is reset so the next timer
        // tick starts a new interval. mapState is reset so the next region check queries the range
        // again.
        if(activeCursor != null)
        {
            pushMenu(activeCursor);
            activeCursor = null;
        }
        
        // reset
        lastTick = Long.MIN_VALUE;
        mapState = 0;
    }

    /**
     * release the saved cursors
     * 
     */
    protected void clearSavedSelections()
    {
        // Each saved cursor goes through pushMenu. With two saved cursors and a non-empty stack,
        // the oldest released dialog is closed.
        if(savedSelectionA != null)
        {
            pushMenu(savedSelectionA);
            savedSelectionA = null;
        }
        
        if(savedSelectionB != null)
        {
            pushMenu(savedSelectionB);
            savedSelectionB = null;
        }
    }
    
    protected abstract void onEnter();

    /**
     * update the cursor and overlay for the current state
     * 
     */
    public void updateState()
    {
        if(started)
        {
            MenuDialog previous;

            // backup
            previous = activeCursor;

            if(hasSelection())
            {
                clearSavedSelections();
            }

            if(model.getPriority() == 3)
            {
                // Reuse the cursor saved for state 3 if there is one. Otherwise onEnter() must
                // build one into activeCursor, and saveSelection() then keeps it as
                // savedSelectionA.
                if(!setActiveMenu(savedSelectionA))
                {
                    onEnter();
                    saveSelection();
                }

                clearOverlay();
                
                if(activeCursor != null)
                {
                    activeCursor.setSelectedIndex(getCursorIndex());
                }
                else
                {
                    // No cursor could be built, so fall back to the overlay state.
                    goToNext();
                }
            }
            else if(model.getPriority() == 2)
            {
                // rebuild when the index changed or no saved cursor exists
                if(model.getIndex() != savedIndex || !setActiveMenu(savedSelectionB))
                {
                    layoutItems();
                    saveSelection();
                }

                clearOverlay();

                if(activeCursor != null)
                {
                    activeCursor.setSelectedIndex(-1);
                }
                else
                {
                    goToNext();
                }
            }

            // check for overlay
            else if(model.getPriority() == 1)
            {
                showOverlay();

                resetCursor();
            }

            // no overlay or active dialog
            else
            {
                clearOverlay();

                resetCursor();
            }

            // release the previous cursor
            if(previous != null && previous != activeCursor)
            {
                pushMenu(previous);
            }

            // The released stack is kept only while a cursor state (2 or 3) is current. In states
            // 0 and 1 every released dialog is closed.
            if(!(model.getPriority() == 3 || model.getPriority() == 2))
            {
                clearStack();
            }

            // event handler
            onAfterUpdate(true);
        }
    }
    
    /**
     * create or remove the soft keys
     * 
     */
    protected void refreshSoftKeys()
    {
        if(AppContext.getInstance().usesSoftKeys())
        {
            // left and right keys
            if(hasLeftKey())
            {
                createSoftKeys();
            }
            else
            {
                disposeSoftKeys();
            }
            
            // center key
            if(hasRightKey())
            {
                createCenterKey();
            }
            else
            {
                disposeCenterKey();
            }

            // menu key
            if(getScrollable())
            {
                createMenuKey();
            }
            else
            {
                disposeMenuKey();
            }
        }
    }
    
    /**
     * @return true
     */
    public boolean acceptsInput()
    {
        return true;
    }
    
    /**
     * get model state
     * 
     * @return model state
     */
    public byte getModelState()
    {
        return model.getPriority();
    }
    
    /**
     * close all released cursors
     * 
     */
    protected void clearStack()
    {
        // A released dialog can be the active one again, because updateState can reactivate a
        // saved cursor. That dialog is skipped so it stays open. Every entry is removed either
        // way.
        for(int i = 0; i < stack.size(); i++)
        {
            MenuDialog dlg = (MenuDialog) stack.elementAt(i);

            // close when not active
            if(dlg != activeCursor)
            {
                dlg.close();
            }
        }
        
        // remove all elements
        stack.removeAllElements();
    }

    /**
     * @return true if soft keys are painted
     */
    public boolean needsRedraw()
    {
        return AppContext.getInstance().usesSoftKeys() && (hasLeftKey() || hasRightKey());
    }
    
    /**
     * @return the scrollable
     */
    protected boolean getScrollable()
    {
        return scrollable;
    }
    
    /**
     * @return true if there are no soft keys and no active cursor
     */
    public boolean isScrollMode()
    {
        return !AppContext.getInstance().usesSoftKeys() && !hasActiveCursor();
    }

    /**
     * @return true if no cursor is active
     */
    public boolean isNotEmpty()
    {
        return !hasActiveCursor();
    }

    /**
     * @return true in state 1 or 2
     */
    protected boolean isRangeShown()
    {
        return model.getPriority() == 1 ||
               model.getPriority() == 2;
    }

    /**
     * @return true if a cursor is active
     */
    public final boolean hasActiveCursor()
    {
        // A non-null cursor counts only in states 2 and 3. goToLast() can leave one assigned in
        // state 0.
        return activeCursor != null &&
               (model.getPriority() == 2 ||
                model.getPriority() == 3);
    }

    /**
     * @return true if the item overlay is visible
     */
    public final boolean hasOverlay()
    {
        return overlay != null &&
                model.getPriority() == 1;
    }
    
    /**
     * clear the overlay
     * 
     */
    public void clearOverlay()
    {
        if(overlay != null)
        {
            overlay.dispose();
            overlay = null;
            overlayItem = null;
        }
    }
    
    /**
     * show the overlay for the current item
     * 
     * @return true if an overlay is visible 
     */
    public boolean showOverlay()
    {
        LocationInfo item = getCurrentItem();
        boolean shown;
        
        if(item == null)
        {
            clearOverlay();
            shown = false;
        }
        else
        {
            // create a new overlay when the item changed
            if(item != overlayItem)
            {
                ViewHandle softKey = createCursor();
                // If no widget can be built, the overlay of the previous item is removed rather
                // than left over the new one.
                if(softKey == null)
                {
                    clearOverlay();
                    
                    return false;
                }
                
                if(overlay != softKey)
                {
                    clearOverlay();
                }
                
                overlay = softKey;
                overlayItem = item;
            }
            
            activate(5);
            shown = true;
        }
        
        return shown;
    }

    /**
     * @return text of the active cursor
     */
    public String getActiveText()
    {
        String out = activeCursor == null? "": activeCursor.getMessage();
        
        return out;
    }
    
    /**
     * get the type of content displayed in this panel
     * 
     * @return panel type
     */
    public abstract int getViewType();

    /**
     * override this method to retrieve the vertical cursor offset
     * 
     * @param item item information
     * @return extent in pixels
     */
    public abstract int extentOf(LocationInfo item);

    protected void notifyAndAdvance(int code, Object extra)
    {
        // The result is posted only when the context posts results. The state switch happens
        // either way.
        if(AppContext.getInstance().postsResults())
        {
            host.getDialogHolder().push(newMessage(code, extra));
        }
        
        goToNext();
    }
    
    /**
     * draw the current item and its overlay
     * 
     * @param context canvas bounds
     */
    protected void drawCurrent(CanvasBounds context)
    {
        LocationInfo item = model.getCurrentItem();
        if(item != null)
        {
            GeoPoint location = item.getLocation();
            
            // Only state 1 draws the current item. Items with kind 0 get no icon, but their
            // overlay is still drawn.
            if(model.getPriority() == 1 && location != null)
            {
                if(item.getKind() != 0)
                {
                    projection.projectToScreen(location, point);
                    drawCell(context, item, point.x, point.y, model.getIndex());
                }
                
                // draw tooltip
                drawCursor(context, item);
            }
        }
    }
    
    /**
     * draw the overlay for a given item
     * 
     * @param context canvas bounds
     * @param ctx item
     */
    protected void drawCursor(CanvasBounds context, LocationInfo ctx)
    {
        if(overlay != null)
        {
            GeoPoint location = pointOf(ctx);
            if(location != null)
            {
                if(overlay.isScreenAnchored())
                {
                    projection.projectToScreen(location, point);
                }
                else
                {
                    projection.projectToScreenCentered(location,point);
                }
                
                // offset of the canvas
                int px = context == null? 0: context.getOffsetX();
                int py = context == null? 0: context.getOffsetY();
                
                // The overlay is placed at the item's projected point, shifted by the canvas
                // offset and by the subclass's sizeOf and extentOf values.
                point.setLocation(px + point.x + sizeOf(ctx), py + point.y + extentOf(ctx));

                // Without a canvas, only overlays that are not screen-anchored are painted, with a
                // zero canvas offset.
                if(context != null || !overlay.isScreenAnchored())
                {
                    overlay.paint(point, context);
                }
            }
        }
    }
    
    /**
     * drop the saved cursors of the states that are not current
     * 
     * @param append flag 
     */
    @Override
    public void updateSavedSelections(boolean append)
    {
        // Saved cursors of states that are not current are dropped without being pushed or closed.
        // With a null model nothing is dropped.
        boolean changed;
        if(model != null && model.getPriority() != 2)
        {
            changed = savedSelectionB != null;
            savedSelectionB = null;
        }
        else
        {
            changed = false;
        }
        if(model != null && model.getPriority() != 3)
        {
            changed |= savedSelectionA != null;
            savedSelectionA = null;
        }
    }
    
    /**
     * check the location against the supported region
     * 
     * @param near location
     * @return true if the location is in the supported region
     */
    public boolean checkRegion(GeoPoint near)
    {
        // The first decisive result is cached in mapState: 1 means denied, 2 means allowed. Later
        // calls return the cached answer until resetCursor() or setDirectMode() changes it. A null
        // point or an unsupported setting returns false and caches nothing.
        boolean accept;
        
        if(near != null && NavSettings.getInstance().isSupported())
        {
            if(mapState != 0)
            {
                accept = mapState == 2;
            }
            else if(!host.getPointerDispatcher().allows(1, near, false))
            {
                mapState = 1;
                accept = false;
            }
            
            // check the best provider location too
            else if(LocationManager2.getInstance() != null && LocationManager2.getInstance().hasBestCost())
            {
                GeoPoint best = LocationManager2.getInstance().getBestProviderLocation();
                if(best != null && !host.getPointerDispatcher().allows(1, best, false))
                {
                    mapState = 1;
                    accept = false;
                }
                else
                {
                    mapState = 2;
                    accept = true;
                }
            }
            else
            {
                mapState = 2;
                accept = true;
            }
        }
        else
        {
            accept = false;
        }
        
        return accept;
    }

    /**
     * handle any extra key for this UI
     * 
     * @param action key press
     * @return true if the key was handled
     */
    protected boolean handleExtraKey(KeyPress action)
    {
        return false;
    }

    /**
     * handle a touch motion
     * 
     * @param motion user motion sample
     * @return true if the event was handled
     */
    public boolean handleTouchMotion(MotionSample motion)
    {
        boolean handled;
        
        // Cursor mode. If the cursor's onMotion returns -2, the cursor took the event. Otherwise
        // forward and back flicks are turned into key presses for the host.
        if(!isNotEmpty() && activeCursor != null)
        {
            // check active cursor first
            if(activeCursor.handlePointerEvent(motion) == -2)
            {
                handled = true;
            }
            else if(motion.isStage4())
            {
                host.addFavorite(KeyPress.of(4));
                handled = true;
            }
            else if(motion.isStage3())
            {
                host.addFavorite(KeyPress.of(3));
                handled = true;
            }
            else
            {
                handled = false;
            }
        }
        else
        {
            boolean hasOverlay = overlay != null && model.getPriority() == 1;

            boolean cleared;
            
            // A motion that is neither active nor moving clears the selection only when it is a
            // release.
            if(!motion.isMotionActive() && !motion.isMoving())
            {
                cleared = motion.isActionUp();
            }
            else
            {
                // overlay hit
                if(hasOverlay && overlayHit(motion.getX(), motion.getY()))
                {
                    if(motion.isMotionActive())
                    {
                        logAction(model.getIndex(), "s", "t");
                        return onAction(overlay);
                    }
                    return true;
                }
                
                // A touch on an item selects it but keeps the panel open. A touch on empty map
                // clears the selection.
                int index = findIndexAt(projection.coordinateAt(motion.getX(), motion.getY()));
                if(index >= 0)
                {
                    return selectIndex(index, false);
                }
                cleared = true;
            }

            if(cleared)
            {
                logAction(-1, "c", "c");
                
                // Return to state 0. While an overlay was showing, the event is consumed unless it
                // is a release.
                goToLast();
                
                if(hasOverlay && !motion.isActionUp())
                {
                    return true;
                }
            }
            handled = false;
        }
        
        return handled;
    }

    /**
     * create the overlay for the current item
     * 
     * @return overlay or null
     */
    protected abstract ViewHandle createCursor();

    /**
     * @return current item or null in state 0
     */
    public LocationInfo getCurrentItem()
    {
        return model.getPriority() == 0?
            null: model.getCurrentItem();
    }
    
    /**
     * switch to state 2
     * 
     */
    protected void goToPrevious()
    {
        model.setPriority((byte) 2);
        updateState();
    }
    
    /**
     * add the menu entry of this panel
     * 
     * @param out target list
     * @return true if an entry was added
     */
    public boolean addMenuEntries(Vector out)
    {
        boolean value;

        if(isEnabled())
        {
            ComponentBuilder b = new ComponentBuilder().setItems(
                NamedKey.createHidden(StringTable.getString(688), TypeTag.TEXT)).setLayoutMode(getTextSize()).setActionId(1);

            b.setLeftEdge(TextSpan.ofText(String.valueOf(AbstractItemPanel.hintCharFor(1)), UiHelper.getInstance().getMainLayout()));

            out.addElement(b.build());
            value = true;
        }
        else
        {
            value = false;
        }

        return value;
    }
    
    @Override
    public boolean onSecondaryAction(ActionArgs value)
    {
        return false;
    }
    
    protected int getCursorIndex()
    {
        // The model index is shifted by one when isEnabled(), the same condition under which
        // addMenuEntries adds its entry. For example, index 2 gives 3.
        return model.getIndex() + offsetBase();
    }

    /**
     * get base offset
     * 
     * @return offset base offset
     */
    protected int offsetBase()
    {
        return isEnabled()? 1: 0;
    }
    
    /**
     * @param item data item
     * @return indicator location
     */
    protected int indicatorOf(LocationInfo item)
    {
        return metrics.getMarkerType(item);

    }

    /**
     * @param ctx item
     * @return icon size of the item
     */
    protected int iconSizeOf(LocationInfo ctx)
    {
        return metrics.getIconHeight(ctx.getKind());
    }

    @Override
    public void onDone()
    {
        goToNext();
    }
    
    /**
     * @param ctx item
     * @return icon width of the item
     */
    protected int iconWidthOf(LocationInfo ctx)
    {
        return metrics.getIconWidth(ctx.getKind());
    }
    
    /**
     * paint the active cursor
     * 
     * @param context canvas bounds
     */
    protected void drawActiveDialog(CanvasBounds context)
    {
        if(AppContext.getInstance().hasCommandBar() && context != null &&
                (model.getPriority() == 3 ||
                 model.getPriority() == 2))
        {
            // Callers must ensure activeCursor is not null in these states; paint() checks it
            // through hasActiveCursor().
            activeCursor.draw(context);
        }
    }
    
    /**
     * center the map on the current item
     * 
     * @param delayed animate towards the item
     */
    protected void centerOnItem(boolean delayed)
    {
        LocationInfo ctx = getCurrentItem();
        
        if(ctx != null && ctx.isReady())
        {
            GeoPoint center = ctx.getLocation();
        
            if(center != null)
            {
                if(delayed)
                {
                    host.animateTo(center, false);
                }
                else
                {
                    // refresh layer data
                    host.refresh();
                    
                    projection.centerOn(center);
                }
            }
        }
    }
    
    /**
     * @return false
     */
    public boolean isAnimating()
    {
        return false;
    }
    
    /**
     * get the location of the overlay for a given item
     * 
     * @param item item
     * @return location or null
     */
    protected GeoPoint pointOf(LocationInfo item)
    {
        if(item.getCount() == 0)
        {
            Geometry geom = ((Route) item).getGeometry();
            
            if(geom == null)
            {
                return null;
            }
            
            // use the map center for route geometries
            if(geom.getType() == 2 || 
                    geom.getType() == 3)
            {
                return projection.getCenter();
            }
        }
        
        return item.getLocation();
    }

    public final void openLink(String url)
    {
        // Action 11 is reported with the URL as detail, and only when that action is enabled.
        if(isEnabledAt(11))
        {
            // build a report
            ReportBuilder query = new ReportBuilder();
            fillReport(query, getCurrentItem(), 11);

            query.setDetail(url);

            // report
            query.send();
        }
    }
    
    /**
     * paint the items if the map has no overlay
     * 
     * @param context canvas bounds
     */
    protected void drawItemsIfVisible(CanvasBounds context)
    {
        if(!host.isOverlayVisible())
        {
            drawItems(context, model);
        }
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * @param key key
     * @return false
     */
    public boolean handleKeyRelease(KeyPress key)
    {
        return false;
    }
    
    /**
     * @return true if this is a user generated item
     */
    public boolean isEditable()
    {
        return false;
    }

    /**
     * bind a model, dropping the saved cursors when it changed
     * 
     * @param panel model
     */
    public void setModel(ListSelection panel)
    {
        // Saved cursors are released only when a different model object is bound. Rebinding the
        // same model keeps them.
        if(panel != model)
        {
            clearSavedSelections();
        }
        bindModel(panel);
    }

    protected void notifyAndGoToFirst(int code, Object extra)
    {
        if(AppContext.getInstance().postsResults())
        {
            host.getDialogHolder().push(newMessage(code, extra));
        }
        
        goToFirst();
    }

    /**
     * draw all items with a kind
     * 
     * @param context canvas bounds
     */
    public void drawAllItems(CanvasBounds context)
    {
        if(context != null)
        {
            for(int index = 0; index < model.getCount(); index++)
            {
                int i = model.resolveIndex(index);
                LocationInfo item = model.getItem(i);
                // Items with kind 0 or no location are skipped. posY receives the resolved model
                // index.
                if(item != null && item.getKind() != 0)
                {
                    GeoPoint location = item.getLocation();
                    if(location != null)
                    {
                        projection.projectToScreen(location, point);
                        drawCell(context, item, point.x, point.y, i);
                    }
                }
            }
        }
    }

    public void onSelect(int index)
    {
    }

    /**
     * paint the panel
     * 
     * @param context canvas bounds
     */
    public void paint(CanvasBounds context)
    {
        if(host.canPaint())
        {
            // isNotEmpty() and hasActiveCursor() are opposites, so either the soft keys with
            // status text are painted or the cursor is, never both.
            if(isRangeShown())
            {
                drawCurrent(context);
            }
            if(isNotEmpty())
            {
                host.setStatusText(getStatusText());
                paintKeys(context);
            }
            if(hasActiveCursor())
            {
                host.setStatusText((String) null);
                drawActiveDialog(context);
                if(context != null)
                {
                    activeCursor.draw(context);
                }
            }
        }
    }

    /**
     * report the current item with the given action
     * 
     * @param action action code
     */
    public final void activate(int action)
    {
        reportItem(getCurrentItem(), action);
    }

    /**
     * @return status text
     */
    public String getStatusText()
    {
        return null;
    }

    /**
     * pass the elapsed time to the active cursor or overlay
     * 
     * @return the result of the update
     */
    public boolean onTimer()
    {
        // Only the active cursor, or in state 1 the overlay, receives timer updates.
        TimedScreen screen;
        if(hasActiveCursor())
        {
            screen = this.activeCursor;
        }
        else
        {
            if(model.getPriority() != 1)
            {
                return false;
            }
            screen = overlay;
        }
        
        boolean updated;
        if(screen == null)
        {
            updated = false;
        }
        else
        {
            long now = AppContext.getInstance().getClock().now();
            // The first tick after a reset only records the time and returns false. Later ticks
            // pass the elapsed milliseconds, cast to int; for example, ticks at 1000 and 1040 call
            // update(40).
            updated = lastTick != Long.MIN_VALUE? screen.update((int) (now - lastTick)): false;
            lastTick = now;
        }
        return updated;
    }

    protected void onIdle()
    {
    }

    protected boolean isPinned()
    {
        return false;
    }

    protected void onActivate()
    {
    }

    public void startInScrollMode()
    {
        if(isScrollMode())
        {
            onClick();
        }
    }


    /** id of the layer, the key of its stored state */
    private int layerId = -1;

    /** kept in the back list after it leaves the stack */
    private boolean persistent;

    public int getLayerId()
    {
        return layerId;
    }

    public void setLayerId(int layerId)
    {
        this.layerId = layerId;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    /**
     * @return true for the types that the layer manager stores and restores
     */
    public boolean isSaveable()
    {
        int type = getViewType();
        return type == 0 || type == 1 || type == 3 || type == 6 || type == 14;
    }

    /**
     * @return true if the layer may wait in the back list
     */
    public boolean isCacheable()
    {
        return isSaveable();
    }

    /**
     * @return false while the panel is busy, so it is not put on the stack
     */
    public boolean isAddable()
    {
        return !isBusy();
    }

    /**
     * store the state under the layer's storage key
     */
    protected void saveState()
    {
        saveModel();
    }

    /**
     * store the model; the base keeps the cursor of the current state
     */
    protected void saveModel()
    {
        saveSelection();
    }

    /**
     * read the state stored under the layer's storage key
     */
    public void restoreState()
    {
        DataInput in = PersistentStore.read(AppContext.getInstance().getStorage(), LayerManager.layerStorageKey(this));
        try
        {
            if(in != null)
            {
                loadState(in);
            }
        }
        catch(IOException e)
        {
            Logger.log("UI-restore", e);
        }
    }

    /**
     * release the saved and stacked cursors
     */
    public void dispose()
    {
        clearSavedSelections();
        clearStack();
    }

    /**
     * open the panel
     */
    public void open()
    {
        show();
    }

    /**
     * rebuild the view for the current state
     */
    public void refreshView()
    {
        updateState();
    }

    /**
     * @return the scroll position of the cursor
     */
    protected int scrollPosition()
    {
        return getCursorIndex();
    }

    /**
     * the periodic repeat: passes the elapsed time on
     */
    public void handleRepeat()
    {
        onTimer();
    }

    /** called at the end of show() */
    protected void onShown()
    {
    }

    /** called when the panel is deactivated */
    protected void onHide()
    {
    }

    /** back to state 0 with nothing selected */
    public void reset()
    {
        model.setIndex(-1);
        goToLast();
    }

    /** a back press, sent as the back command */
    public void onBack()
    {
        fireBack();
    }

    /** @return the hint for the panel */
    public String getHint()
    {
        return getStatusText();
    }

    /** bring the view up to date */
    public void update()
    {
        updateState();
    }

    /**
     * drop the saved cursors; they are built again when needed
     *
     * @param outOfMemory true when an allocation has failed
     */
    public void invalidate(boolean outOfMemory)
    {
        clearSavedSelections();
    }
}
