package jp.obtator.lib.net;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.MainActivity;
import jp.obtator.lib.util.Background;

import static org.junit.Assert.assertEquals;

public class CrawlerTest extends AppTest {

    @Test
    public void crawlsOnResumeOncePerInterval() {
        api.answer("/v2/c", "{\"status\":true,\"opt\":{},\"extensions\":[\"crawl\"]}");
        api.answer("/v2/crawl", "{\"status\":true,\"interval\":3600}");
        inBackground(app.license::init);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Map<String, String> form = request("/v2/crawl");
        assertEquals("3", form.get("app_id"));
        assertEquals(app.license.getSerialKey(), form.get("serial_key"));
        idleUntil(() -> app.prefLib.nextCrawlTime.get() > System.currentTimeMillis());

        c.pause().resume();
        // Background tasks run one at a time, so this one ends after any crawl the resume began.
        AtomicBoolean done = new AtomicBoolean();
        Background.execute(new Background.Task() {
            @Override
            public void execute() {
                done.set(true);
            }
        });
        idleUntil(done::get);
        assertEquals(1, api.requests("/v2/crawl").size());
    }
}
