package jp.obtator.lib.view.fab;

/**
 * The library's name for com.melnykov.fab's listener, so FloatingActionButton.attachToRecyclerView
 * takes it.
 */
public interface ScrollDirectionListener extends com.melnykov.fab.ScrollDirectionListener {
}
