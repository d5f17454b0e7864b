/*
 * Shows a splash screen, decides the device role from the screen shape and UI mode, records that
 * role, and opens the matching login screen after two seconds. onCreate first resets the
 * basic-data flag when the stored action number differs from Api.ActionNumber. Jump then saves the
 * endpoint and device type to shared preferences and Api.DeviceType and posts a delayed message.
 * mHandler turns that message into the start of the chosen login activity and finishes the splash.
 */
package com.selrelix.appsewing.PDA;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.appsewing.R;
import com.selrelix.appsewing.RegisterActivity;
import com.selrelix.appsewing.TV.Login_tablet;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;

import java.util.Objects;

public class SplashActivity extends AppCompatActivity {

    /**
     * Jump sends GO_PDA, GO_IPC or GO_TV. GO_REGISTER is handled but never sent from this class.
     */
    private static final int GO_PDA = 0;        //PDA进入登录界面
    private static final int GO_IPC = 1;        //IPC进入登录界面
    private static final int GO_TV = 2;         //TV进入登录界面
    private static final int GO_REGISTER = 3;   //未初始化进入注册页面

    /**
     * The handler is created during field setup on the main thread, so it uses that thread's
     * looper and the delayed start runs on the UI thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GO_PDA:
                    Intent intent = new Intent(SplashActivity.this, loginPDA.class);
                    startActivity(intent);
                    // Finishing the splash after each start keeps it out of the back stack.
                    finish();
                    break;
                case GO_IPC:
                    intent = new Intent(SplashActivity.this, com.selrelix.appsewing.IPC.Login_tablet.class);
                    startActivity(intent);
                    finish();
                    break;
                case GO_TV:
                    startActivity(new Intent(SplashActivity.this, Login_tablet.class));
                    finish();
                    break;
                case GO_REGISTER:
                    startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestWindowFeature must be
        // called before any content is added.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Objects.requireNonNull(getSupportActionBar()).hide();

        UpdateBaseDataOrNot();
        Jump();
    }

    //根据是否升级改变是否更新动作
    private void UpdateBaseDataOrNot() {
        String json = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext())
                .getString(DefaultSharedPreferencesUtil.SP_ACTION_NUMBER, "");

        // When the stored action number is missing or differs, SP_DATA is reset to "0" and the new
        // number is saved, so the reset happens once for each change of Api.ActionNumber.
        if (!Api.ActionNumber.equals(json)) {
            DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext())
                    .putString(DefaultSharedPreferencesUtil.SP_DATA, "0");
            DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext())
                    .putString(DefaultSharedPreferencesUtil.SP_ACTION_NUMBER, Api.ActionNumber);
        }
    }

    /**
     * Removes the title, sets the window to fullscreen and keeps the soft keyboard hidden.
     */
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void Jump() {
        //竖屏为PDA；横屏时电视模式为看板，否则为IPC
        DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putString(DefaultSharedPreferencesUtil.SP_ENDPOINT, Api.EndPoint);
        // Current display size in pixels, which changes with the screen's rotation.
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        // Only a strictly taller screen counts as a PDA: 720×1280 gives "pda", while a square or
        // landscape screen goes on to the UI mode check.
        if (height > width) {
            DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putString(DefaultSharedPreferencesUtil.SP_DEVICE_TYPE, "pda");
            Api.DeviceType = "pda";
            // The two-second delay keeps the splash visible before the login screen opens.
            mHandler.sendEmptyMessageDelayed(GO_PDA, 2000);
        } else {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            // A landscape device in television UI mode becomes the "kanban" board; any other
            // landscape device becomes "ipc".
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putString(DefaultSharedPreferencesUtil.SP_DEVICE_TYPE, "kanban");
                Api.DeviceType = "kanban";
                mHandler.sendEmptyMessageDelayed(GO_TV, 2000);
            } else {
                DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putString(DefaultSharedPreferencesUtil.SP_DEVICE_TYPE, "ipc");
                Api.DeviceType = "ipc";
                mHandler.sendEmptyMessageDelayed(GO_IPC, 2000);
            }
        }
    }
}
