/*
 * Recycles ArrayList instances through per-class buckets in a concurrent map, with a main-thread
 * handler scheduling each bucket's delayed task. obtain always uses the ArrayList bucket, creating
 * it on first use and constructing reflectively when it is empty; recycle clears a list and queues
 * it only if a bucket already exists for its runtime class.
 */
package app.anim;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPool {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final ConcurrentHashMap pools = new ConcurrentHashMap();

    public static Object obtain(Object... params) {
        PoolBucket bucket = (PoolBucket) pools.get(ArrayList.class);
        if (bucket == null) {
            bucket = new PoolBucket();
            // If another thread added a bucket first, putIfAbsent returns it and that one is used,
            // so all callers share one bucket.
            PoolBucket poolBucket = (PoolBucket) pools.putIfAbsent(ArrayList.class, bucket);
            if (poolBucket != null) {
                bucket = poolBucket;
            }
        }
        Object obj;
        synchronized (bucket) {
            obj = bucket.items.poll();
            if (obj == null) {
                obj = createObject(params);
            }
        }
        return obj;
    }

    public static void recycle(List list) {
        if (list != null) {
            Class objClass = list.getClass();
            list.clear();
            PoolBucket bucket = (PoolBucket) pools.get(objClass);
            if (bucket != null) {
                synchronized (bucket) {
                    bucket.items.add(list);
                    // Cancelling first means that, once more than five lists are queued, the task
                    // runs only after 5000 ms pass with no further recycle.
                    mainHandler.removeCallbacks(bucket.cleanupTask);
                    // Trim the pool later once it holds more than a few lists
                    if (bucket.items.size() > 5) {
                        mainHandler.postDelayed(bucket.cleanupTask, 5000L);
                    }
                }
            }
        }
    }

    public static Object createObject(Object... args) {
        Object obj = null;
        try {
            Constructor[] constructors = ArrayList.class.getDeclaredConstructors();
            int length = constructors.length;
            int i = 0;
            while (i < length) {
                Constructor constructor = constructors[i];
                // The first declared constructor with as many parameters as args is used; no args
                // picks the no-arg constructor, and a failing constructor is logged and gives
                // null.
                if (constructor.getParameterTypes().length != args.length) {
                    i++;
                } else {
                    constructor.setAccessible(true);
                    obj = constructor.newInstance(args);
                    break;
                }
            }
        } catch (Exception e) {
            Log.w("M8SDK_anim", "ObjectPool.createObject failed, clz = " + String.valueOf(ArrayList.class), e);
        }
        return obj;
    }
}
