/*
 * Adds no behaviour of its own. The three constructors pass straight to those of
 * com.melnykov.fab.FloatingActionButton, so layouts can use this class from code, from XML, and
 * from XML with a style.
 */
package jp.obtator.lib.view.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's name for com.melnykov.fab's button, which does the work.
 */
public class FloatingActionButton extends com.melnykov.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
