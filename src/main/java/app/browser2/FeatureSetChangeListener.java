package app.browser2;

import app.model.ListSelection;
import app.model.RouteListRequest;

final class FeatureSetChangeListener implements ViewHost {
    final FriendsLayer owner;
    final RouteListRequest initial;

    FeatureSetChangeListener(FriendsLayer layer_, RouteListRequest initial_) {
        this.owner = layer_;
        this.initial = initial_;
    }

    @Override
    public void setView(ListSelection bg_) {
        // Ignores null, empty, and the instance it was created with. Anything else applied must be
        // a RouteListRequest.
        if ((bg_ != null) && (bg_.getCount() > 0) && (bg_ != initial))
            owner.applyLoadedState(false, (RouteListRequest) bg_);
    }
}
