package com.selrelix.appsewing;

import android.app.Application;
import android.content.Context;

import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.selrelix.appsewing.Uitilitys.SoundPlayUtils;

/**
 * The application: keeps its context for code that has none, loads the beep of the card readers,
 * and takes the server address from the EndPoint setting.
 */
public class App extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SoundPlayUtils.init(this);
        String endPoint = DefaultSharedPreferencesUtil.getInstantiation(this).getString(DefaultSharedPreferencesUtil.SP_ENDPOINT, "");
        if (endPoint != null && !endPoint.isEmpty()) {
            Api.EndPoint = endPoint;
        }
    }
}
