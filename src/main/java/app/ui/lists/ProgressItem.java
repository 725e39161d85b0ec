package app.ui.lists;

/**
 * Stands for the trailing loading row; the adapter holds one only while loading is shown.
 */
final class ProgressItem {
}
