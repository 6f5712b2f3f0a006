/*
 * Keeps internal app settings in a DataStorage named "systme". Each setting is declared through
 * define with a key and a default, which is zero or false except for the last view, which starts
 * at 100.
 */
package jp.obtator.app.thshield.pref;

import android.content.Context;

import jp.obtator.lib.data.DataStorage;

/**
 *
 * 内部設定
 */
public class PrefSystem extends DataStorage {
    public BoolData ecoShieldMode = define("eco_shield_mode", false);
    public IntData brightLevelDefault = define("bright_level_default", 0);
    public IntData brightModeDefault = define("bright_mode_default", 0);
    public IntData lastView = define("last_view", 100);


    public PrefSystem(Context context) {
        super(context, "systme");
    }
}
