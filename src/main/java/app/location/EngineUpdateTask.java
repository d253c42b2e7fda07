/*
 * Posted through LocationDispatcher.postFront, so setRoadModel runs on the dispatcher thread,
 * ahead of fixes already queued.
 */
package app.location;

import navigation2.Trip;

final class EngineUpdateTask implements Runnable {
    final LocationEngine owner;
    final Trip update;

    EngineUpdateTask(LocationEngine engine, Trip trip) {
        owner = engine;
        update = trip;
    }

    @Override
    public void run() {
        owner.hmmFilter.setRoadModel(update);
    }
};
