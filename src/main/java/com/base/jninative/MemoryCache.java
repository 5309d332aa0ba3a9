/*
 * Singleton over a string key-value store kept in native code; every method forwards to a static
 * native function, so all callers share one store. Values go in as strings and can be read back as
 * a string, boolean, int or double.
 */
package com.base.jninative;

import com.selnevik.utils.Log;

public class MemoryCache {
    private static final Log LOG = Log.getLog();

    private static final MemoryCache instance = new MemoryCache();

    public static MemoryCache getInstance(){
        return instance;
    }

    private MemoryCache(){ }

    public void set(String key, String data)
    {
        // Logs both the key and the value at verbose level before storing.
        LOG.v("saved in memory value " + key + " = " + data);
        native_set(key, data);
    }

    public void clearMemoryCache() {
        native_clear();
    }

    public String[] getKeyset() {
        return native_get_keys();
    }

    public void removeKey(String key) {
        native_erase(key);
    }

    public String get(String key)
    {
        // A null from native code becomes the empty string, so callers cannot tell a missing key
        // from one stored as empty.
        String tmp = native_get(key);
        if(tmp != null)
            return tmp;
        else
            return "";
    }

    public boolean get_boolean(String key)
    {
        // The typed getters pass the native result straight through, with no null or default
        // handling in Java.
        return native_get_boolean(key);
    }

    public int get_int(String key)
    {
        return native_get_int(key);
    }

    public double get_double(String key)
    {
        return native_get_double(key);
    }

    //********** Native ***********
    private static native void native_set(String key, String value);
    private static native void native_clear();
    private static native String[] native_get_keys();
    private static native void native_erase(String key);
    private static native String native_get(String key);
    private static native boolean native_get_boolean(String key);
    private static native int native_get_int(String key);
    private static native double native_get_double(String key);
}
