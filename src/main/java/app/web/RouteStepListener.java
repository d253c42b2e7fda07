/*
 * Layer visitor that showStep attaches to an arrow overlay. A visit reports the captured step as a
 * tap, with the flag false, to whichever state is current at that moment.
 */
package app.web;

import com.google.android.maps.driveabout.vector.AbstractLayer;
import com.google.android.maps.driveabout.vector.LayerVisitor;

import navigation2.RouteStep;

final class RouteStepListener implements LayerVisitor {
    final BaseNavState owner;
    final RouteStep step;
    RouteStepListener(BaseNavState paramBaseNavState, RouteStep paramRouteStep) {
        this.owner = paramBaseNavState;
        this.step = paramRouteStep;
    }

    @Override
    public void visit(AbstractLayer paramAbstractLayer) {
        this.owner.stateManager.currentState().onStepTapped(this.step, false);
    }
}
