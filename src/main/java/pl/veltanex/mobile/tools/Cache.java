/*
 * Holds a process-wide cache of at most 40 string-keyed entries and evicts the least recently used
 * one. The map keeps access order, and removeEldestEntry drops the eldest entry once size passes
 * the capacity. The single instance comes from getCache. Every change and every get locks on
 * Cache.class, the same monitor the static synchronized reset methods use, so a reset never runs
 * alongside a put or get. The reset methods remove groups of keys by prefix.
 */
package pl.veltanex.mobile.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cache extends LinkedHashMap<String, Object> {
    private final int capacity;

    private static final int TARGET_CAPACITY = 40;


    private static Cache cache = new Cache(TARGET_CAPACITY);


    private Cache(int capacity) {

        // The third argument, true, selects access order, so iteration starts at the least
        // recently used entry, which is the one eviction removes.
        super(capacity + 1, 1.1f, true);

        this.capacity = capacity;
    }

    public static Cache getCache() {
        return cache;
    }

    public static synchronized void reset() {
        cache.clear();
    }

    public static synchronized void resetAfterZam() {
        List<String> toRemove = new ArrayList<>();
        // Keys are collected first and removed afterwards, because removing from the map inside
        // this key-set loop would throw ConcurrentModificationException.
        for (String key : cache.keySet()) {
            if (key.startsWith("PlanDziennyCursorAdapter")) {
                toRemove.add(key);
            }
            if (key.startsWith("listing-is-akcja-kli-zrealizowana-")) {
                toRemove.add(key);
            }
        }

        for (String key : toRemove) {
            cache.remove(key);
        }
    }

    public static synchronized void resetAfterDok() {
        List<String> toRemove = new ArrayList<>();
        for (String key : cache.keySet()) {
            if (key.startsWith("PlanDziennyCursorAdapter")) {
                toRemove.add(key);
            }
            if (key.startsWith("listing-is-akcja-kli-zrealizowana-")) {
                toRemove.add(key);
            }
            if (key.startsWith("kli-isPrzeterminowanePow8dni")) {
                toRemove.add(key);
            }
            if (key.startsWith("stan-ilosc-")) {
                toRemove.add(key);
            }
        }

        for (String key : toRemove) {
            cache.remove(key);
        }
        // Runs while still holding the Cache.class monitor; Java monitors are reentrant, so the
        // nested synchronized call does not block.
        resetKlientKliento();
    }

    public static synchronized void resetAfterKp() {
        List<String> toRemove = new ArrayList<>();
        for (String key : cache.keySet()) {
            if (key.startsWith("kli-isPrzeterminowanePow8dni")) {
                toRemove.add(key);
            }
        }

        for (String key : toRemove) {
            cache.remove(key);
        }
    }

    public static synchronized void resetKlientKliento() {
        List<String> toRemove = new ArrayList<>();
        for (String key : cache.keySet()) {
            if (key.startsWith("klio-entity")) {
                toRemove.add(key);
            }
            if (key.startsWith("kli-entity")) {
                toRemove.add(key);
            }
        }

        for (String key : toRemove) {
            cache.remove(key);
        }
    }

    @Override
    protected synchronized boolean removeEldestEntry(Map.Entry eldest) {
        return size() > capacity;
    }

    @Override
    public Object put(String key, Object value) {
        synchronized (Cache.class) {
            return super.put(key, value);
        }
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {
        synchronized (Cache.class) {
            super.putAll(map);
        }
    }

    // With access order, get also reorders the entries, so it takes the same lock as the changes.
    @Override
    public Object get(Object key) {
        synchronized (Cache.class) {
            return super.get(key);
        }
    }

    @Override
    public Object remove(Object key) {
        synchronized (Cache.class) {
            return super.remove(key);
        }
    }

    @Override
    public void clear() {
        synchronized (Cache.class) {
            super.clear();
        }
    }

}
