package app.browser2;

import app.model.ListSelection;
import app.model.RouteRequest2;

final class FeatureSetChangeListener implements ViewHost {
    final FriendsLayer owner;
    final RouteRequest2 initial;

    FeatureSetChangeListener(FriendsLayer layer_, RouteRequest2 initial_) {
        this.owner = layer_;
        this.initial = initial_;
    }

    @Override
    public void setView(ListSelection bg_) {
        // Ignores null, empty, and the instance it was created with. Anything else applied must be
        // a RouteRequest2.
        if ((bg_ != null) && (bg_.getCount() > 0) && (bg_ != initial))
            owner.applyLoadedState(false, (RouteRequest2) bg_);
    }
}
