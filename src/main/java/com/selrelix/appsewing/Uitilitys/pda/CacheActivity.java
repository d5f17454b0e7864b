package com.selrelix.appsewing.Uitilitys.pda;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that leaving the app must close: each registers itself, and finishActivity closes
 * every one that is still open.
 */
public class CacheActivity {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
