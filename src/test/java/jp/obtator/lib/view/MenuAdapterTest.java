/*
 * Adds a row to the slide menu's adapter in a shown MainActivity, listens for selections and
 * clicks two rows. Only the existing row at child 3 reports its id and position; the added row
 * reports nothing.
 */
package jp.obtator.lib.view;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.MainActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.lib.util.V;

import static org.junit.Assert.assertEquals;

public class MenuAdapterTest extends AppTest {

    @Test
    public void reportsClicksOnClickableRowsOnly() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible().get();
        SlideMenuLayout menu = V.find(a, R.id.slide_menu);
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        // The last argument, false, is what the clicks below show leaves the added row silent.
        adapter.getMenuItems().add(new SlideMenuItem(9, 0, R.drawable.ic_menu_note, R.string.menu_note, false));
        adapter.notifyDataSetChanged();
        List<Integer> got = new ArrayList<>();
        menu.setOnMenuSelectedListener((id, position) -> {
            got.add(id);
            got.add(position);
        });
        idle();
        // Six children with the added row, which is child 5.
        assertEquals(6, menu.getChildCount());
        menu.getChildAt(5).performClick();
        menu.getChildAt(3).performClick();
        // Child 5 reported nothing and child 3 reported id 103 at position 3.
        assertEquals(List.of(103, 3), got);
    }
}
