package com.jalrino.common.baserx;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus keyed by tag. post(tag, content) hands content to every receiver
 * registered under that tag, on the main thread: directly when posted from the main thread,
 * otherwise through the main looper. A receiver that throws is reported and stays registered.
 */
public class RxBus {

    private static final String TAG = "RxBus";
    private static volatile RxBus instance;

    private final Map<Object, List<Receiver>> receivers = new HashMap<>();
    private Handler mainHandler;

    /**
     * Something registered under a tag.
     */
    public interface Receiver {
        void onEvent(Object content);
    }

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public synchronized void register(Object tag, Receiver receiver) {
        List<Receiver> list = receivers.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            receivers.put(tag, list);
        }
        list.add(receiver);
    }

    public synchronized void unregister(Object tag, Receiver receiver) {
        List<Receiver> list = receivers.get(tag);
        if (list != null) {
            list.remove(receiver);
            if (list.isEmpty()) {
                receivers.remove(tag);
            }
        }
    }

    public void post(final Object tag, final Object content) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(tag, content);
        } else {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(tag, content);
                }
            });
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void deliver(Object tag, Object content) {
        List<Receiver> targets;
        synchronized (this) {
            List<Receiver> list = receivers.get(tag);
            if (list == null) {
                return;
            }
            // A copy, so receivers may register or unregister while the event is delivered.
            targets = new ArrayList<>(list);
        }
        for (Receiver receiver : targets) {
            synchronized (this) {
                List<Receiver> current = receivers.get(tag);
                if (current == null || !current.contains(receiver)) {
                    continue;
                }
            }
            try {
                receiver.onEvent(content);
            } catch (Throwable t) {
                Log.e(TAG, "receiver of \"" + tag + "\" failed", t);
            }
        }
    }
}
