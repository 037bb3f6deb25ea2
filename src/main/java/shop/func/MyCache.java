/*
 * Keeps a process-wide map from string keys to TResult values in static state shared by every
 * caller. Both setToCache overloads put a fresh TResult under the key, replacing any earlier
 * entry, and tag it with the given int. lookup returns a clone of an entry only while it is not
 * expired, and getFromCache is lookup with hit logging turned on. Expiry compares the entry's
 * creation time with the current time, reading an int from the entry as seconds.
 */
package shop.func;

import app.AppLogger;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import tobject.TObject;
import tobject.TResult;

public class MyCache
{
    /**
     * Three decoded strings: a log suffix and two keys read from or written to cached results.
     */
    private static final String[] strings;
    /**
     * Entries are never evicted: they leave only through clearCache or replacement, and expired
     * ones stay but are not returned.
     */
    private static final LinkedHashMap<String,TResult> cache;
    static {
        // decodes the packed string table: each chunk is prefixed by its length
        String[] array = new String[3];
        int n = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk; each later length is read from the packed text.
        int chunkLength = 7;
        int pos = -1;
        while (true) {
            pos++;
            final char[] charArray = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0: {
                        key = 117;
                        break;
                    }
                    case 1: {
                        key = 68;
                        break;
                    }
                    case 2: {
                        key = 32;
                        break;
                    }
                    case 3: {
                        key = 46;
                        break;
                    }
                    case 4: {
                        key = 122;
                        break;
                    }
                    case 5: {
                        key = 12;
                        break;
                    }
                    default: {
                        key = 67;
                        break;
                    }
                }
                // Same XOR scheme as the directory class, with a fixed seed instead of one per
                // block.
                charArray[j] = (char)(charArray[j] ^ (126 ^ key));
                ++j;
            } while (j < charArray.length);
            array[n++] = new String(charArray).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = array;
        // Created after the table, in the same static initializer.
        cache = new LinkedHashMap<String,TResult>();
    }
    
    /**
     * Removing an absent key does nothing.
     */
    public static void clearCache(final String key) {
        MyCache.cache.remove(key);
    }
    
    private static boolean isExpired(final TResult result) {
        // Strict comparison in milliseconds: an entry 5000 ms old with a stored 3 is expired
        // because 5000 > 3000, while one exactly 3000 ms old is not; 1000L keeps the product in
        // long range.
        return Instant.now().toEpochMilli() - result.getCreatedAt().toEpochMilli() > result.getInt(MyCache.strings[2]) * 1000L;
    }
    
    /**
     * The tagged clone, not the argument, is stored and returned, so callers needing the tag must
     * use the return value.
     */
    public static TResult setToCache(final String key, final int n, final TResult result) {
        final TResult clone = result.clone();
        clone.putInt(MyCache.strings[1], n);
        MyCache.cache.put(key, clone);
        return clone;
    }
    
    /**
     * Wraps a clone of the row in a new one-row result; the row returned is the argument,
     * untagged.
     */
    public static TObject setToCache(final String key, final int n, final TObject row) {
        final TResult result = new TResult();
        result.add(row.clone());
        result.putInt(MyCache.strings[1], n);
        MyCache.cache.put(key, result);
        return row;
    }
    
    /**
     * Gives null when disabled, missing or expired, leaving expired entries in the map; a hit
     * returns a clone and is logged only if logHit is set.
     */
    public static TResult lookup(final String key, final AppLogger appLogger, final boolean logHit, final boolean enabled) {
        if (!enabled) {
            return null;
        }
        if (MyCache.cache.containsKey(key) && !isExpired(MyCache.cache.get(key))) {
            if (logHit) {
                appLogger.write(Level.INFO, key + MyCache.strings[0]);
            }
            return MyCache.cache.get(key).clone();
        }
        return null;
    }
    
    public static TResult getFromCache(final String key, final AppLogger appLogger, final boolean enabled) {
        return lookup(key, appLogger, true, enabled);
    }
}
