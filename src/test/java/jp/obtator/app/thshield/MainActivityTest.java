package jp.obtator.app.thshield;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.obtator.app.thshield.page.MainPage;

import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnLastPage() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainPage);
    }
}
