/*
 * Checks that License.init, run in the background, leaves the licence uninitialized both for a
 * status-false JSON answer and for a body that is not JSON.
 */
package jp.obtator.lib.sys;

import org.junit.Test;

import jp.obtator.app.thshield.AppTest;

import static org.junit.Assert.assertFalse;

public class LicenseTest extends AppTest {

    @Test
    public void refusedAnswersLeaveTheLicenceOff() {
        License l = app.license;
        for (String refused : new String[]{"{\"status\":false,\"opt\":{}}", "<html>"}) {
            api.answer("/v2/c", refused);
            inBackground(l::init);
            assertFalse(l.isInitialized());
        }
    }
}
