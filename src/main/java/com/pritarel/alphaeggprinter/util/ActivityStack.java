/*
 * Keeps a process-wide set of live activities and a list of notification listeners, both in static
 * fields, so any screen can finish every registered activity or notify every listener at once.
 * Activities are tracked only between their addActivity and removeActivity calls.
 */
package com.pritarel.alphaeggprinter.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import listener.NotifyListener;

public class ActivityStack {

    /**
     * A set, so adding the same activity twice keeps one entry, and the order in which activities
     * are finished is not defined.
     */
    private static HashSet<Activity> activities = new HashSet<>();
    private static final List<NotifyListener> listeners = new ArrayList<>();

    public static void addActivity(Activity activity) {
        try {
            activities.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeActivity(Activity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
        }
    }

    public static void finishAllActivities() {
        try {
            for (Activity activity : activities) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
        }
    }

    public static void notifyAllListeners() {
        // Iterates a snapshot so a listener that adds or removes listeners inside onNotify does
        // not disturb this loop.
        ArrayList<NotifyListener> arrayList = new ArrayList<>(listeners);
        for (NotifyListener listener : arrayList) {
            listener.onNotify();
        }
    }

    public static boolean isTopActivity(Class cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the top activity of the most recent task and compares its fully qualified
        // class name.
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        String clsName = cn.getClassName();
        return clsName.equals(cls.getName());
    }

    public static void addListener(NotifyListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NotifyListener listener) {
        try {
            listeners.remove(listener);
        } catch (Exception e) {
        }
    }
}
