package jp.obtator.app.thshield;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyApplicationTest extends AppTest {

    @Test
    public void startChecksLicenceAndRegistersPushOnlyOnceInitialised() {
        // The start's check is refused: the licence stays off and nothing registers for push.
        assertEquals(String.valueOf(app.getAppId()), startCheck.get("app_id"));
        assertFalse(startCheck.get("serial_key").isEmpty());
        assertFalse(app.license.isInitialized());
        app.afterInit();
        idle();
        assertTrue(api.requests("/v2/gcm/regist").isEmpty());

        api.answer("/v2/c", "{\"status\":true,\"opt\":{}}");
        api.answer("/v2/gcm/regist", "{\"status\":true}");
        inBackground(app.license::init);
        app.afterInit();
        Map<String, String> regist = request("/v2/gcm/regist");
        assertEquals(startCheck.get("serial_key"), regist.get("serial_key"));
        assertFalse(regist.get("register_id").isEmpty());
        idleUntil(app.license::isGcmRegisted);
    }
}
