/*
 * Application subclass that stores itself in a static field at startup and tracks live activities
 * through lifecycle callbacks: each activity is added when created and removed when destroyed.
 * finishActivity finishes every tracked activity, and getCache reads values one screen hands to
 * another through NativeAgent's cache, optionally clearing them.
 */
package com.meltazo.ip6;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.base.jninative.NativeAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. Keeps the open activities, oldest first.
 */
public class Meltazo extends Application {
    private static Meltazo instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    public static Meltazo getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public List<Activity> getActivityList() {
        // Returns the live list itself, so callers see later additions and removals.
        return activityList;
    }

    public void finishActivity() {
        // Loops over a copy, so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
    }

    /**
     * The object handed over under key through NativeAgent.putCache; remove drops it after reading,
     * false leaves it for the screen that handed it over.
     */
    public Object getCache(String key, boolean remove) {
        Object value = NativeAgent.getInstance().getCache(key);
        if (remove) {
            // Clearing works by storing null under the same key.
            NativeAgent.getInstance().putCache(key, null);
        }
        return value;
    }
}
