package com.selrelix.appsewing;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.selrelix.appsewing.Uitilitys.SoundPlayUtils;

/**
 * The application: keeps its context for code that has none, loads the beep of the card readers,
 * takes the server address from the EndPoint setting, and holds the one request queue that every
 * screen sends through.
 */
public class App extends Application {
    private static Context context;
    private static RequestQueue requestQueue;

    public static Context getContext() {
        return context;
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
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
