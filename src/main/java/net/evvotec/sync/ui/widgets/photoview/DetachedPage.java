/*
 * Wraps a page object that the loop adapter kept instead of destroying, so that instantiateItem
 * can hand the same object back later.
 */
package net.evvotec.sync.ui.widgets.photoview;

final class DetachedPage {
    Object page;

    public DetachedPage(Object page) {
        this.page = page;
    }
}
