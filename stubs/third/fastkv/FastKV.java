// Stand-in for third.fastkv.FastKV (repackaged FastKV key-value store): backed by SharedPreferences.
package third.fastkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts and removes are written at once (as FastKV does); commit()/apply() after them only
 * flush, so calls with or without them behave alike.
 */
public class FastKV {
    private final SharedPreferences sp;

    private FastKV(Context context, String name) {
        // Values go to the SharedPreferences file "fastkv_" plus the name. FastKV keeps its own
        // files, so neither store sees the other's data.
        sp = context.getSharedPreferences("fastkv_" + name, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final Context context;
        private final String name;

        public Builder(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        public FastKV build() {
            return new FastKV(context, name);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public Map<String, Object> getAll() {
        return new HashMap<String, Object>(sp.getAll());
    }

    public FastKV putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    public FastKV putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
        return this;
    }

    public FastKV putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
        return this;
    }

    public FastKV putString(String key, String value) {
        sp.edit().putString(key, value).apply();
        return this;
    }

    public FastKV remove(String key) {
        sp.edit().remove(key).apply();
        return this;
    }

    public FastKV edit() {
        return this;
    }

    public void apply() {
        // writes are already applied
    }

    /** Waits until the earlier writes are on disk. */
    public boolean commit() {
        return sp.edit().commit();
    }
}
