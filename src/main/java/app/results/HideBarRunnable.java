/*
 * Runs on the UI thread after the hide timer fires, and hides the bar only if setHiddenByUser last
 * stored true.
 */
package app.results;

final class HideBarRunnable implements Runnable {
    final HideBarTask owner;

    HideBarRunnable(HideBarTask hideBarTask) {
        this.owner = hideBarTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HideBarTask hideBarTask = this.owner;
        if (AutoHideFragment.isHiddenByUser(hideBarTask.owner)) {
            hideBarTask.owner.setBarVisible(false);
        }
    }
}
