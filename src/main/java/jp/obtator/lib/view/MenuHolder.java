/*
 * Holds an item view and the icon and title views found in it by fixed ids at construction. The
 * setters change those views only when they were found.
 */
package jp.obtator.lib.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obtator.lib.R;
import jp.obtator.lib.util.V;

public class MenuHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private ImageView iconView;
    private TextView titleView;

    public MenuHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        iconView = V.find(itemView, R.id.slide_menu_item_icon);
        titleView = V.find(itemView, R.id.slide_menu_item_title);
    }

    public View getItemView() {
        return this.itemView;
    }

    public void setIconId(int id) {
        // Null for layouts without the icon id, such as the empty View the adapter makes for an
        // unregistered type.
        if (iconView != null) {
            iconView.setImageResource(id);
        }
    }

    public void setTitleId(int id) {
        if (titleView != null) {
            titleView.setText(id);
        }
    }
}
