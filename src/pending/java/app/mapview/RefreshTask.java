/*
 * When run, asks the owning MapController's painter to repaint after 100 ms.
 */
package app.mapview;

final class RefreshTask implements Runnable {

    final MapController owner;

    RefreshTask(MapController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.painter.repaintAfter(100L);
    }
}
