/*
 * Keeps three kinds of check-detail responses in memory, keyed by response kind and Interval, each
 * stamped with the time it was stored. Every put goes through putEntry, which overwrites any
 * earlier entry for the same kind and interval and restarts its clock. Every get goes through
 * getEntry, which returns the object only while it is at most five minutes old and otherwise
 * removes it and returns null. The contains methods are non-null gets, so they evict stale entries
 * too; nothing expires in the background.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import com.cylenia.android.pingdomapp.service.cylenia.GetAllOutagesResponse;
import com.cylenia.android.pingdomapp.service.cylenia.GetPerformanceIntervalsResponse;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsCheckDetailsLoaderResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A map-backed response cache whose entries expire after a fixed lifetime.
 */
public class ResponseCache {
    /** Maps an entry key to an entry. */
    private final Map<Key, Entry> map = new HashMap<Key, Entry>();

    /**
     * Inclusive limit of 300000 ms: an entry stored at time t is still returned at t+300000 and
     * dropped at t+300001.
     */
    private static final long MAX_ITEM_LIFE_TIME_IN_MS = TimeUnit.MINUTES.toMillis(5);

    public ResponseCache() {

    }

    public boolean containsTmsCheckDetailsLoaderResult(Interval interval) {
        // Storing a null result makes this false, since getEntry then yields null just as for a
        // missing entry.
        return getTmsCheckDetailsLoaderResult(interval) != null;
    }

    public void putTmsCheckDetailsLoaderResult(TmsCheckDetailsLoaderResult data, Interval interval) {
        putEntry(Key.TYPE_TMS_CHECK_DETAILS_LOADER_RESULT, interval, data);
    }

    public TmsCheckDetailsLoaderResult getTmsCheckDetailsLoaderResult(Interval interval) {
        return getEntry(TmsCheckDetailsLoaderResult.class, new Key(Key.TYPE_TMS_CHECK_DETAILS_LOADER_RESULT, interval));
    }


    boolean containsPerformanceIntervalsResponse(Interval interval) {
        return getPerformanceIntervalsResponse(interval) != null;
    }

    void putPerformanceIntervalsResponse(GetPerformanceIntervalsResponse response, Interval interval) {
        putEntry(Key.TYPE_PERFORMANCE_INTERVALS, interval, response);
    }

    GetPerformanceIntervalsResponse getPerformanceIntervalsResponse(Interval interval) {
        return getEntry(GetPerformanceIntervalsResponse.class, new Key(Key.TYPE_PERFORMANCE_INTERVALS, interval));
    }


    boolean containsOutagesResponse(Interval interval) {
        return getOutagesResponse(interval) != null;
    }

    void putOutagesResponse(GetAllOutagesResponse response, Interval interval) {
        putEntry(Key.TYPE_OUTAGES, interval, response);
    }

    GetAllOutagesResponse getOutagesResponse(Interval interval) {
        return getEntry(GetAllOutagesResponse.class, new Key(Key.TYPE_OUTAGES, interval));
    }


    /** Class used to wrap an object with an aging timestamp. */
    private static class Entry {
        final long timestamp;
        final Object obj;

        private Entry(long timestamp, Object obj) {
            this.timestamp = timestamp;
            this.obj = obj;
        }
    }

    /** Class used as a compound key for the underlying cache map. */
    private static class Key {
        static final int TYPE_PERFORMANCE_INTERVALS = 1;
        static final int TYPE_OUTAGES = 2;
        static final int TYPE_TMS_CHECK_DETAILS_LOADER_RESULT = 3;

        final int type;
        final Interval interval;

        private Key(int type, Interval interval) {
            this.type = type;
            this.interval = interval;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Key)) return false;

            Key key = (Key) o;

            if (type != key.type) return false;
            // Intervals must be the same instance to match; hashCode stays consistent because the
            // same instance always gives the same ordinal.
            if (interval != key.interval) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = type;
            // Example: TYPE_OUTAGES (2) with an interval of ordinal 3 hashes to 31*2+3 = 65; a
            // null interval contributes 0.
            result = 31 * result + (interval != null ? interval.ordinal() : 0);
            return result;
        }
    }

    private <T> T getEntry(Class<T> type, Key key) {
        T obj;
        final Entry entry = map.get(key);
        if (entry == null || !isEntryAlive(entry)) {
            if (entry != null)
                map.remove(key);
            obj = null;
        } else {
            // Each typed getter reads only the key kind its matching put writes, so the class
            // token's cast matches the stored object.
            obj = type.cast(entry.obj);
        }
        return obj;
    }

    private void putEntry(int type, Interval interval, Object obj) {
        final Key key = new Key(type, interval);
        // The wall-clock time taken here is what isEntryAlive later measures the entry's age
        // against.
        final Entry entry = new Entry(System.currentTimeMillis(), obj);
        map.put(key, entry);
    }

    private boolean isEntryAlive(Entry entry) {
        return System.currentTimeMillis() - entry.timestamp <= MAX_ITEM_LIFE_TIME_IN_MS;
    }
}
