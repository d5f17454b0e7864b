/*
 * Downloads a basic-data archive from the Url extra and hands completion to a
 * DownLoadCompleteReceiver, along with the archive path, the basicData folder and the Ver extra.
 * onCreate works out both paths, registers the receiver for download-complete broadcasts and posts
 * message 200 with a one-second delay. The handler then deletes the old archive and folder, and
 * enqueues the download with DownloadManager if storage write permission is held; otherwise it
 * asks for the permission and closes. reStartApp relaunches SplashActivity in a new task and ends
 * the current process.
 */
package com.selrelix.appsewing.IPC;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selrelix.appsewing.App;
import com.selrelix.appsewing.PDA.SplashActivity;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.File;

public class UpgradeBasicData extends Activity {
    /**
     * Id returned by DownloadManager.enqueue for the current download.
     */
    static long DownloadId;
    int REQUEST_CODE;

    private final String FILENAME = "dataMes.zip";
    public String url;
    public String dir;
    public String zip;
    public String ver;

    /**
     * Runs on the main thread; only message 200, which onCreate posts, does anything.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {

                try {
                    File zips = new File(zip);
                    zips.delete();
                    File dirs = new File(dir);
                    // File.delete removes a directory only when it is empty, and it returns false
                    // rather than throwing when it cannot delete.
                    dirs.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        DownloadId = downloadFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityCompat.requestPermissions(UpgradeBasicData.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                    // The activity finishes right after asking, so a grant does not start the
                    // download from this instance.
                    finish();
                }
            }
        }
    };


    DownLoadCompleteReceiver downLoadCompleteReceiver;


@Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_basic_data);
        collapse(this,true);
        Intent intent = getIntent();
        url = intent.getStringExtra("Url");
        ver = intent.getStringExtra("Ver");
        dir = getExternalFilesDir(null).getPath() + "/basicData";
        // The Url extra is required; the archive name is the text after its last "/", or the whole
        // string if it has none, so a Url ending in /data.zip gives the app's external Download
        // folder plus data.zip, the place downloadFile saves to.
        zip = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + url.substring(url.lastIndexOf("/") + 1);
        try {
            // The receiver is registered before the download is queued, so it is already listening
            // when completion arrives.
            initBroadcast();
            Message msg = Message.obtain();
            msg.what = 200;
            handler.sendMessageDelayed(msg, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBroadcast() {
        downLoadCompleteReceiver = new DownLoadCompleteReceiver(this, zip, dir, ver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downLoadCompleteReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This relies on initBroadcast having registered the receiver, since unregistering an
        // unknown receiver throws.
        unregisterReceiver(downLoadCompleteReceiver);
    }
    //下载
    private long downloadFile() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The destination name must stay equal to the one used for zip in onCreate, because the
        // receiver is given that path.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1));

        // 开始下载

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
    public void reStartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Ends the current process right after the start request, so all in-memory state is
        // dropped.
        Process.killProcess(Process.myPid());
    }

    public void collapse(Activity activity, boolean isCollapse) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // true hides the status and navigation bars in immersive mode and lets the window extend
        // past the screen limits; false clears the full-screen and no-limits flags.
        if (isCollapse) {
            window.setAttributes(attr);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//打开
            int flag = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(flag |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE);
            attr.flags = attr.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attr.flags = attr.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attr);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//关闭
        }
    }
}
