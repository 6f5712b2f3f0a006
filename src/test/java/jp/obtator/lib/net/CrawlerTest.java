/*
 * Tests Crawler against the "/v2/crawl" endpoint. Starting the launcher activity while the licence
 * is refused sends no crawl. A direct execute sends one, with app id "3" and the serial key, and
 * stores a next crawl time from the answered 3600-second interval. A second execute before that
 * time sends nothing, and no Volley dispatcher thread is left afterwards.
 */
package jp.obtator.lib.net;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import java.util.Map;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrawlerTest extends AppTest {

    @Test
    public void crawlsOncePerInterval() {
        api.answer("/v2/crawl", "{\"status\":true,\"interval\":3600}");
        // With the licence refused, a resume crawls nothing.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        drain();
        assertTrue(api.requests("/v2/crawl").isEmpty());

        Crawler crawler = new Crawler(app);
        crawler.execute();
        Map<String, String> form = request("/v2/crawl");
        assertEquals("3", form.get("app_id"));
        assertEquals(app.license.getSerialKey(), form.get("serial_key"));
        // An interval of 3600 s must put the next crawl about an hour ahead; checking past now +
        // 3500 s leaves 100 s of slack for the time the test takes.
        idleUntil(() -> app.prefLib.nextCrawlTime.get() > System.currentTimeMillis() + 3500 * 1000L);

        crawler.execute();
        drain();
        // Still one request: the second execute falls inside the stored interval.
        assertEquals(1, api.requests("/v2/crawl").size());
        // Each request's queue stops with it: no Volley dispatcher thread stays.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher));
    }
}
