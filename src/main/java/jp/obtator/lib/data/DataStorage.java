/*
 * Gives typed, declarative access to one named SharedPreferences file, opened with
 * MODE_MULTI_PROCESS. A subclass calls the define overloads to create Data objects, each bound to
 * a key and a default. It then reads and writes through their get and put methods. The Data
 * classes are inner classes, so each one uses the prefs of the storage that created it. Changes
 * delivered to onSharedPreferenceChanged are passed on to the OnDataChangedListener when one is
 * set.
 */
package jp.obtator.lib.data;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class DataStorage implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences prefs;
    private String name;
    private OnDataChangedListener listener;
    
    public interface OnDataChangedListener {
    	public void onDataStorageChanged(DataStorage data, String key);
    }

    public DataStorage(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        this.name = name;
    }

    /**
     * 宣言的にデータを定義するための基底クラス
     */
    abstract public class Data<T> {
        protected String key;
        protected T def;

        /**
         * The default is what get returns when the key is absent from the file.
         */
        public Data(String key, T def) {
            this.key = key;
            this.def = def;
        }
    }

    public class BoolData extends Data<Boolean> {
        public BoolData(String key, Boolean def) {
            super(key, def);
        }

        public Boolean get() {
            // def is unboxed here, as it is in IntData and LongData, so a null default throws;
            // define always supplies a non-null boxed primitive.
            return prefs.getBoolean(key, def);
        }

        public void put(Boolean val) {
            // apply updates the in-memory values at once and writes to disk asynchronously, so a
            // get right after put already sees the new value.
            prefs.edit().putBoolean(key, val).apply();
        }
    }

    public class IntData extends Data<Integer> {
        public IntData(String key, Integer def) {
            super(key, def);
        }

        public Integer get() {
            return prefs.getInt(key, def);
        }

        public void put(Integer val) {
            prefs.edit().putInt(key, val).apply();
        }
    }

    public class LongData extends Data<Long> {
        public LongData(String key, Long def) {
            super(key, def);
        }

        public Long get() {
            return prefs.getLong(key, def);
        }

        public void put(Long val) {
            prefs.edit().putLong(key, val).apply();
        }
    }

    public class StringData extends Data<String> {
        public StringData(String key, String def) {
            super(key, def);
        }

        public String get() {
            return prefs.getString(key, def);
        }

        public void put(String val) {
            prefs.edit().putString(key, val).apply();
        }
    }

    /**
     * The overload is chosen by the default's static type: define("count", 0) yields IntData,
     * while define("count", 0L) yields LongData.
     */
    protected BoolData define(String key, boolean def) {
        return new BoolData(key, def);
    }

    protected IntData define(String key, int def) {
        return new IntData(key, def);
    }

    protected LongData define(String key, long def) {
        return new LongData(key, def);
    }

    protected StringData define(String key, String def) {
        return new StringData(key, def);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Forwards each changed key of the file, with this storage as the source.
        if(listener != null)
        	listener.onDataStorageChanged(this, key);
    }
}
