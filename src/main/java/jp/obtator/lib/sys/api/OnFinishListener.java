/*
 * Callback through which Gcm.regist hands back its result Bundle.
 */
package jp.obtator.lib.sys.api;

import android.os.Bundle;

public interface OnFinishListener {
    void onFinish(Bundle _data);
}
