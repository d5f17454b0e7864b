package com.selrelix.appsewing.Uitilitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app: killSelfService, in a process of its own, starts the launcher activity again
 * after its delay while this process ends.
 */
public class RestartAPPTool {

    public static void restartAPP(Context context) {
        Intent intent = new Intent(context, killSelfService.class);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("Delayed", 1500L);
        context.startService(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
