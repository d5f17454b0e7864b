package com.selrelix.appsewing.Uitilitys;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/*
 * 结束程序之后启动该服务，延时后重新启动结束的应用程序
 * 通过 Intent 的 "PackageName" 和 "Delayed" 参数传入要启动的包名和延时（毫秒）
 */
public class killSelfService extends Service {

    private String PackageName;
    private static long stopDelayed=1500;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler handler=new Handler(Looper.getMainLooper());
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The delay is static, so the last start sets it for all instances. It is 1500 ms when
        // "Delayed" is absent.
        stopDelayed=intent.getLongExtra("Delayed",1500);
        PackageName=intent.getStringExtra("PackageName");
        // PackageName is read when the delay ends, so a later start changes the target of pending
        // launches.
        handler.postDelayed(() -> {
            startActivity(getPackageManager().getLaunchIntentForPackage(PackageName));
            stopSelf();
        }, stopDelayed);

        // A service the system restarts gets its intent again, never a null one.
        return START_REDELIVER_INTENT;
    }
}
