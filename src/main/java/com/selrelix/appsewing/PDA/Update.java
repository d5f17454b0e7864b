/*
 * Starts an APK download as soon as the screen is created, using the address passed in the "Url"
 * extra by the error handlers of other screens. The AppDownloadManager built in onCreate is then
 * told to resume and pause along with the activity.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.AppDownloadManager;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.util.Objects;

public class Update extends AppCompatActivity {
    private AppDownloadManager mDownloadManager;
    private Intent intent;
    private String Url;

    @Override
    public void onResume() {
        super.onResume();
        if (mDownloadManager != null) {
            mDownloadManager.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDownloadManager != null) {
            mDownloadManager.onPause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        Objects.requireNonNull(getSupportActionBar()).hide();

        intent = getIntent();
        Url = intent.getStringExtra("Url");
        //实例化AppDownloadManager
        mDownloadManager = new AppDownloadManager(Update.this);
        // The download call runs on a new thread so onCreate returns at once; the progress
        // listener is set but ignores its done and total values.
        Thread downThread = new Thread(() -> {
            // 设置更新监听
            mDownloadManager.setUpdateListener((done, total) -> {

            });
            //开启下载
            mDownloadManager.downloadApk(Url, "智慧加工", "/download");

        });
        downThread.start();
    }


}
