/*
 * Deferred task that recomputes the tablet main toolbar width by calling onDrawerSlide with zero
 * progress.
 */
package app.search;

final class ResetWidthTask implements Runnable {
    final TabletSearchController owner;

    ResetWidthTask(TabletSearchController tabletSearchController) {
        this.owner = tabletSearchController;
    }

    @Override
    public final void run() {
        this.owner.onDrawerSlide(0.0f);
    }
}
