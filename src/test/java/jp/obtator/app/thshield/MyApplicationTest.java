package jp.obtator.app.thshield;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyApplicationTest extends AppTest {

    @Test
    public void startChecksLicenceAndRegistersNoPushWhenRefused() {
        // The start's check is refused: the licence stays off and nothing registers for push.
        assertEquals(String.valueOf(app.getAppId()), startCheck.get("app_id"));
        assertFalse(startCheck.get("serial_key").isEmpty());
        assertFalse(app.license.isInitialized());
        app.afterInit();
        idle();
        assertTrue(api.requests("/v2/gcm/regist").isEmpty());
    }
}
