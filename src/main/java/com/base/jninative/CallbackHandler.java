/*
 * Keeps one shared list of weakly held receivers and hands each CallbackMessage given to the
 * static receive method to every receiver still alive, pruning entries whose receiver has been
 * collected. Instances only start and finalize their native side, and the list is static, so every
 * instance shares it.
 */
package com.base.jninative;

import com.selnevik.utils.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackHandler {
    private static final Log LOG = Log.getLog();

    /**
     * Copy-on-write means each loop below walks a snapshot, so removing entries mid-loop is
     * allowed, and a receiver added during dispatch gets only later messages.
     */
    private static List<WeakReference<Receiver>> m_receivers = new CopyOnWriteArrayList<WeakReference<Receiver>>();

    public static interface Receiver
    {
        void handleMessage(Object msg);
    }

    public final native void triggerCallback();

    public CallbackHandler() {
    }

    public void start() {
        native_start();
    }

    /**
     * Only a weak reference is kept, so the caller must hold the receiver strongly or it stops
     * getting messages once collected; registering it twice makes it get each message twice.
     */
    public void registerReceiver(Receiver receiver) {
        if(receiver != null) {
            m_receivers.add(new WeakReference<>(receiver));
        }
    }

    /**
     * Compares by identity and removes only the first live match, returning true; collected
     * entries met before it are removed along the way.
     */
    public boolean unregisterReceiver(Receiver receiver) {
        if(receiver != null) {
        for(WeakReference<Receiver> item : m_receivers) {
           if(item != null && item.get() != null) {
               if(item.get() == receiver) {
                   return m_receivers.remove(item);
               }
           } else {
               m_receivers.remove(item);
           }
        }
        }

        return false;
    }

    /**
     * Runs on the caller's thread in registration order.
     */
    public static void receive(CallbackMessage message) {
        for(WeakReference<Receiver> item : m_receivers) {
            Receiver receiver = item != null ? item.get() : null;
            if(receiver != null) {
                receiver.handleMessage(message);
            } else {
                m_receivers.remove(item);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        native_finalize();
        super.finalize();
    }

    private final native void native_start();

    private final native void native_finalize();

    private final native void native_release();
}
