/*
 * Ties the shared push broadcast receiver to GcmService, which it returns as its related service
 * class.
 */
package jp.obtator.app.thshield;

import jp.obtator.lib.receiver.GcmBroadcastReceiver;
import jp.obtator.lib.service.GcmIntentService;

public class GcmReceiver extends GcmBroadcastReceiver {

    @Override
    public Class<? extends GcmIntentService> getRelationServiceClass() {
        return GcmService.class;
    }
}
