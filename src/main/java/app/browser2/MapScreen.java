package app.browser2;

import app.core.AppContext;
import dialog.ViewHandle;
import app.dialog.MenuDialog;
import app.model.FavoritesManager;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.Route;
import app.model.StringTable;
import app.map.MapView;
import photocache.ImageLoader;
import app.input.KeyPress;
import app.ui3.MainController;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.ui4.UiHelper;
import html.TextUtil;

public class MapScreen extends PlaceActionLayer {
    public MapScreen(MapController e_, MapView nView, NavigationView2 nav, ImageLoader dispatcher) {
        super(e_, nView, nav, FavoritesManager.getInstance(), dispatcher);
        FavoritesManager.getInstance().setPopup(e_);
    }

    @Override
    public int sizeOf(LocationInfo j_) {
        return 0;
    }

    @Override
    protected String buildLabel(Route f_) {
        return null;
    }

    @Override
    public void onAttach(MainController b_) {
        b_.handleLayersOpen();
    }

    @Override
    protected void bindModel(ListSelection bg_) {
        model = bg_;
        setIndex(-1);
    }

    @Override
    public boolean isEnabledAt(int action) {
        switch (action) {
        case 1:
        case 2:
            return false;
        default:
            return super.isEnabledAt(action);
        }
    }

    @Override
    protected boolean handleKey(KeyPress ag_) {
        if (((ag_.getRepeatCount() == 8) || (ag_.asChar() == '#')) && (model.getPriority() == 2)) {
            goToNext();
            return true;
        } else if ((model.getPriority() != 0) && (ag_.getRepeatCount() == 7) && (model.getPriority() == 1)) {
            goToPrevious();
            return true;
        }
        return false;
    }

    @Override
    protected boolean setActiveMenu(MenuDialog l_) {
        return false;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int extentOf(LocationInfo j_) {
        int izOffset = iconSizeOf(j_);
        return 2 - izOffset;
    }

    @Override
    protected String getTitle(Route f_) {
        return super.getTitle(f_) + (" " + '\u0001' + UiHelper.starGlyph);
    }

    protected boolean isZoomable() {
        return false;
    }

    @Override
    protected boolean isDraggable() {
        return false;
    }

    @Override
    protected void saveSelection() {
        // nothing
    }

    @Override
    protected void onClick() {
        int index = findIndexAt(projection.getCenter());
        if (index != model.getIndex())
            setIndex(index);
        else
            setIndex(-1);
    }

    @Override
    protected ViewHandle createCursor() {
        return buildRecordsPanel("");
    }

    @Override
    public String getTitle() {
        return !AppContext.getInstance().isOnline() && hasOverlay() ?
            TextUtil.format(StringTable.getString(584), " ") : super.getTitle();
    }

    @Override
    protected boolean isTransitEnabled() {
        return true;
    }

    public boolean selectFirst() {
        int index = findIndexAt(projection.getCenter());
        if (index >= 0) {
            setIndex(index);
            return true;
        }
        return false;
    }
}
