/*
 * Downloads an APK through the system DownloadManager into the app's own Downloads folder under a
 * fixed name, then installs it when the completion broadcast arrives. A caller constructs it with
 * an Activity, calls resume to register the content observer and DownloadReceiver, starts
 * downloadApk, and calls onPause to unregister. On Android O and later, DownloadReceiver first
 * checks that the app may install packages and defers through AndroidOPermissionActivity when it
 * may not. installApk then matches the broadcast id to the queued request, requires the archive's
 * signatures to equal the installed app's, and hands the file to the installer with a URI form
 * chosen by Android version.
 */
package com.selrelix.appsewing.Uitilitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * 下载器
 */

public class AppDownloadManager {

    public static final String TAG = "AppDownloadManager";
    private DownloadManager mDownloadManager;
    private DownloadChangeObserver mDownLoadChangeObserver;
    private DownloadReceiver mDownloadReceiver;

    /**
     * Methods call get() directly, so the Activity must still be alive whenever any of them runs.
     */
    private WeakReference<Activity> weakReference;
    private OnUpdateListener mUpdateListener;

    /**
     * Holds the id returned by enqueue. cancel removes that download, and installApk ignores
     * completion broadcasts with any other id. It stays 0 until downloadApk runs.
     */
    private long mReqId;

    //构造函数
    public AppDownloadManager(Activity activity) {
        weakReference = new WeakReference<>(activity);
        mDownloadManager = (DownloadManager) weakReference.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // The observer is bound to a Handler on the constructing thread's Looper, so the
        // constructor must run on a thread that has one.
        mDownLoadChangeObserver = new DownloadChangeObserver(new Handler());
        mDownloadReceiver = new DownloadReceiver();
    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    }

    public void setUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }

    //获取更新数据
    public interface OnUpdateListener {
        void update(int id, int type);
    }

    //下载
    public void downloadApk(String apkUrl, String title, String description) {
        //目标文件
        File file = new File(weakReference.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "mesipc.apk");

        // Deleting an earlier copy keeps the fixed name free for this download, because installApk
        // on Android N and later looks for the file by that exact name.
        if (file.exists()) {
            //存在则删除
            file.delete();
        }

        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(apkUrl));
        req.setTitle(title);
        //设置描述
        req.setDescription(description);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置放置地点
        req.setDestinationInExternalFilesDir(weakReference.get(), Environment.DIRECTORY_DOWNLOADS, "mesipc.apk");
        //设置下载的文件类型，这里设置好了后，在接收广播那边就不用判断了
        req.setMimeType("application/vnd.android.package-archive");

        //加入队列
        mReqId = mDownloadManager.enqueue(req);

    }

    //取消下载
    public void cancel() {
        mDownloadManager.remove(mReqId);
    }

    //注册下载监听
    public void resume() {
        // Call this once before onPause; unregisterReceiver in onPause throws if this registration
        // has not happened.
        weakReference.get().getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"),
                true,
                mDownLoadChangeObserver);

        weakReference.get().registerReceiver(mDownloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    //注销下载监听
    public void onPause() {
        weakReference.get().getContentResolver().unregisterContentObserver(mDownLoadChangeObserver);
        weakReference.get().unregisterReceiver(mDownloadReceiver);
    }

    //接收下载完毕的intent广播
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            //检查是否有未知应用安装权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // canRequestPackageInstalls exists only from Android O on, hence the version
                // guard; below O the install goes ahead directly.
                boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    // The listener is handed over through a static field of
                    // AndroidOPermissionActivity. It captures the receiver's context and intent,
                    // so installApk still sees the original download id once permission is
                    // granted. A refusal does nothing, and the downloaded file stays where it is.
                    AndroidOPermissionActivity.sListener = new AndroidOInstallPermissionListener() {
                        @Override
                        public void permissionSuccess() {
                            installApk(context, intent);
                        }

                        @Override
                        public void permissionFail() {

                        }
                    };

                    context.startActivity(new Intent(context, AndroidOPermissionActivity.class));
                    return;
                }
            }

            //执行安装
            installApk(context, intent);
        }
    }

    //运行安装包
    private void installApk(Context context, Intent intent) {
        // An intent without the id extra yields -1, which never matches a real id, so such an
        // intent is ignored along with completions of other requests.
        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);

        if (downId == mReqId) {
            Uri downloadFileUri;

            // Below Android N the path comes from the DownloadManager record and may be null; from
            // N on it is the fixed name that downloadApk wrote to.
            File apkFile = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    ? queryDownloadedApk(context, downId)
                    : new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "mesipc.apk");
            // A missing file, an archive that cannot be read or signatures that differ stop the
            // install without any message.
            if (!matchesInstalledSignature(context, apkFile)) {
                return;
            }

            // Below M the DownloadManager's own content URI is used, and from M up to N a plain
            // file URI is used. From N on, passing a file URI to another app is not allowed, so a
            // FileProvider URI with read and write access granted is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                downloadFileUri = mDownloadManager.getUriForDownloadedFile(downId);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                downloadFileUri = Uri.fromFile(apkFile);
            } else {
                downloadFileUri = FileProvider.getUriForFile(context, "com.selrelix.appsewing.fileProvider", apkFile);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        }
    }

    //安装包签名须与当前应用一致
    @SuppressWarnings("deprecation")
    private static boolean matchesInstalledSignature(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A null archive info means the file could not be parsed as a package, and an archive
            // with no signatures is rejected rather than compared.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // Arrays.equals compares the two signature arrays element by element and in order. An
            // archive signed with the same single key as the installed app passes, while a
            // different key or a different number of signatures fails.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static File queryDownloadedApk(Context context, long downloadId) {
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Returns null when the id is -1, when the query finds no successful download with that
        // id, or when the row has no local URI.
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    @SuppressLint("Range") String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    if (!TextUtils.isEmpty(uriString)) {
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }

                cur.close();
            }
        }

        return targetApkFile;
    }

    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();

        void permissionFail();
    }
}
