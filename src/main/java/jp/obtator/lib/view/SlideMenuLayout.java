/*
 * RecyclerView that lists menu items in a vertical linear layout through its own MenuAdapter.
 * Callers register a layout per item type, add or clear items, and set a selection listener. Each
 * change updates the adapter's collections first and then notifies it.
 */
package jp.obtator.lib.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SlideMenuLayout extends RecyclerView {

    private MenuAdapter adapter;

    public SlideMenuLayout(Context context) {
        this(context, null);
    }

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new MenuAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new DividerItemDecoration(getContext()));
        setAdapter(adapter);
    }

    /**
     * Registering the same type again replaces its layout id.
     */
    public void addMenuItemLayout(int type, int layoutResourceId) {
        adapter.getMenuItemLayoutIds().put(type, layoutResourceId);
        adapter.notifyDataSetChanged();
    }

    public void addMenu(int id, int type, int iconId, int titleId) {
        SlideMenuItem item = new SlideMenuItem(id, type, iconId, titleId);
        adapter.getMenuItems().add(item);
        // SlideMenuItem does not override equals, so indexOf finds this new object by identity, at
        // the last position.
        adapter.notifyItemInserted(adapter.getMenuItems().indexOf(item));
    }

    public void clearMenu() {
        adapter.getMenuItems().clear();
        adapter.notifyDataSetChanged();
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        adapter.setOnClickListener(listener);
    }

    public interface OnMenuSelectedListener {
        /**
         * The position is the adapter position captured when the row was bound.
         */
        void onSelected(int id, int position);
    }
}
