package jp.obtator.lib.sys;

import org.junit.Test;

import jp.obtator.app.thshield.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LicenseTest extends AppTest {

    @Test
    public void initTakesOnlyAcceptedAnswers() {
        License l = app.license;
        for (String refused : new String[]{"{\"status\":false,\"opt\":{}}", "<html>"}) {
            api.answer("/v2/c", refused);
            inBackground(l::init);
            assertFalse(l.isInitialized());
        }
        api.answer("/v2/c", "{\"status\":true,\"opt\":{\"required_version\":7,\"note\":20261217,\"gcm\":true,"
                + "\"reward\":{\"achieve\":[\"thshield-remote\"]}},\"extensions\":[\"crawl\"]}");
        inBackground(l::init);
        assertTrue(l.isInitialized());
        assertEquals(7, l.getRequiredVersion());
        assertTrue(l.isGcmRegisted());
        assertTrue(l.isRewardAchievement("thshield-remote"));
        assertFalse(l.isRewardAchievement("crawl"));
        assertTrue(l.isExtention("crawl"));
        assertFalse(l.isExtention("thshield-remote"));
    }
}
