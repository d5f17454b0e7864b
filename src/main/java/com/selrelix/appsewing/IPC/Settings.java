/*
 * Shows the app's preference screen full screen by hosting SettingsFragment, which loads
 * root_preferences and adds rules between related options. A changed server endpoint is copied
 * into Api.EndPoint right away. The label-print and surplus-print boxes exclude each other, and
 * the two label sizes behave as a pair of radio buttons. The activity also holds a
 * MessageReceiver, and mSendMessage forwards serial port or socket commands to it.
 */
package com.selrelix.appsewing.IPC;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.milerio.own.comm.callbackimp.CallBack;
import com.milerio.own.comm.callbackimp.MessageReceiver;
import com.milerio.serialport.SerialPort;

import java.net.Socket;
import java.util.Objects;

public class Settings extends AppCompatActivity {    //设置activity
    private MessageReceiver mRemote = new MessageReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView because a window feature must be
        // requested before any content is added.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        // Throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

    }

    public void setFullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Passes cmd and reciverType to executeMessage with null in the fifth position; any exception
     * is printed and dropped, so callers get no failure signal.
     */
    private  void mSendMessage(SerialPort port, Socket socket, int reciverType, int cmd, CallBack callBack) {
        try {
            mRemote.executeMessage(port, socket, cmd, reciverType, null, callBack);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // The findPreference results are used without null checks, so root_preferences must
            // define every one of these keys.
            CheckBoxPreference checkBoxPreference = findPreference(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT);
            CheckBoxPreference checkBoxPreference2 = findPreference(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT);
            CheckBoxPreference label6x4 = findPreference("label_6x4");
            CheckBoxPreference label7x5 = findPreference(DefaultSharedPreferencesUtil.SP_PRINT_PAPER_7x5);
            // A new server address takes at once, not only at the app's next start.
            findPreference(DefaultSharedPreferencesUtil.SP_ENDPOINT).setOnPreferenceChangeListener((preference, value) -> {
                Api.EndPoint = (String) value;
                return true;
            });
            // The click listener runs after the box has toggled, so isChecked is the new state;
            // checking label print clears surplus print, but both may end up unchecked.
            checkBoxPreference.setOnPreferenceClickListener(preference -> {
                if(checkBoxPreference.isChecked()){
                    checkBoxPreference2.setChecked(false);
                }
                // Returning false lets the preference's default click handling continue.
                return false;
            });
            checkBoxPreference2.setOnPreferenceClickListener(preference -> {
                if(checkBoxPreference2.isChecked()){
                    checkBoxPreference.setChecked(false);
                }
                return false;
            });
            // Exactly one label size stays selected
            label6x4.setOnPreferenceClickListener(preference -> {
                // If this click has just unchecked 6x4, it is checked again so the size cannot be
                // cleared; if it has checked it, 7x5 is cleared.
                if (label6x4.isChecked()) {
                    label7x5.setChecked(false);
                } else {
                    label6x4.setChecked(true);
                }
                return false;
            });

            label7x5.setOnPreferenceClickListener(preference -> {
                if (label7x5.isChecked()) {
                    label6x4.setChecked(false);
                } else {
                    label7x5.setChecked(true);
                }
                return false;
            });
        }
    }
}
