/*
 * Immutable menu entry. The id is reported on selection, the type picks the item layout, iconId
 * and titleId are resources the holder shows, and clickable decides whether the row takes clicks.
 */
package jp.obtator.lib.view;

public class SlideMenuItem {
    private int id, type, iconId, titleId;
    private boolean clickable;

    /**
     * Defaults to clickable.
     */
    public SlideMenuItem(int id, int type, int iconId, int titleId) {
        this(id, type, iconId, titleId, true);
    }

    public SlideMenuItem(int id, int type, int iconId, int titleId, boolean clickable) {
        this.id = id;
        this.type = type;
        this.iconId = iconId;
        this.titleId = titleId;
        this.clickable = clickable;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isClickable() {
        return clickable;
    }
}
