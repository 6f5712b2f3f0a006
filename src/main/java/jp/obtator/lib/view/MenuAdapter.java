/*
 * Backs SlideMenuLayout's list. Each SlideMenuItem's type is its view type, and that type picks a
 * layout to inflate from a type-to-layout map. Binding fills the icon and title and wires clicks
 * to the selection listener. SlideMenuLayout changes both collections through the getters and
 * sends the change notifications itself.
 */
package jp.obtator.lib.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuHolder>{

    private List<SlideMenuItem> menuItems;
    /**
     * Maps a view type to a layout resource id; it is filled by SlideMenuLayout.addMenuItemLayout.
     */
    private HashMap<Integer, Integer> menuItemLayoutIds;
    private SlideMenuLayout.OnMenuSelectedListener listener;

    public MenuAdapter() {
        menuItemLayoutIds = new HashMap<>();
        menuItems = new ArrayList<>();
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type with no registered layout gets an empty plain View, so the holder finds no icon
        // or title and binding shows nothing.
        return menuItemLayoutIds.containsKey(viewType)
                ? new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(menuItemLayoutIds.get(viewType), parent, false))
                : new MenuHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, final int position) {
        final SlideMenuItem item = menuItems.get(position);
        holder.setIconId(item.getIconId());
        holder.setTitleId(item.getTitleId());
        if (item.isClickable()) {
            holder.getItemView().setClickable(true);
            holder.getItemView().setEnabled(true);
            holder.getItemView().setFocusable(true);
            // The position is the one captured at bind time. The listener field is read at click
            // time, so a listener set after binding still receives the click.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelected(item.getId(), position);
                    }
                }
            });
        } else {
            // Resets all click state, because a recycled view may still carry the listener and
            // enabled state of a clickable item.
            holder.getItemView().setClickable(false);
            holder.getItemView().setEnabled(false);
            holder.getItemView().setFocusable(false);
            holder.getItemView().setOnClickListener(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return menuItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public HashMap<Integer, Integer> getMenuItemLayoutIds() {
        return menuItemLayoutIds;
    }

    public List<SlideMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setOnClickListener(SlideMenuLayout.OnMenuSelectedListener listener) {
        this.listener = listener;
    }
}
