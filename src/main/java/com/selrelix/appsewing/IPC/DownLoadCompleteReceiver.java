/*
 * Waits for DownloadManager completion broadcasts for the base-data archive requested by
 * UpgradeBasicData. When the finished id matches UpgradeBasicData.DownloadId, it unzips the
 * archive into dir, records the new version in shared preferences and Api.Data, and reloads base
 * data. In every case after the id check, including a thrown exception, it then closes the waiting
 * screen and deletes the archive.
 */
package com.selrelix.appsewing.IPC;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.selrelix.appsewing.Uitilitys.ZipArchiver;

import java.io.File;

//接收downManager广播.
public class DownLoadCompleteReceiver extends BroadcastReceiver {
    private final String zip;
    private final String ver;
    private final String dir;
    private final UpgradeBasicData upgradeBasicData;

    public DownLoadCompleteReceiver(UpgradeBasicData upgradeBasics, String zip, String dir, String ver) {
        upgradeBasicData = upgradeBasics;
        this.zip = zip;
        this.dir = dir;
        this.ver = ver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Broadcasts for other downloads are ignored.
            if (downloadApkId != UpgradeBasicData.DownloadId) {
                return;
            }
            try {
                // The version is saved only when extraction reports success, so a failed unzip
                // leaves the previous version recorded.
                if (ZipArchiver.unzipFile(new File(zip), dir, "ZIP_PASSWORD")) {
                    DefaultSharedPreferencesUtil.getInstantiation(context).putString(DefaultSharedPreferencesUtil.SP_DATA, ver);
                    Api.Data = ver;
                    Api.getBaseData(upgradeBasicData.getApplicationContext());
                } else {
                    Toast.makeText(context, "文件解压失败！", Toast.LENGTH_LONG).show();
                }
                // 退出等待框
                upgradeBasicData.finish();
                // 删除压缩包
                new File(zip).delete();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                // 退出等待框
                upgradeBasicData.finish();
                // 删除压缩包
                new File(zip).delete();
            }
        }
    }
}
