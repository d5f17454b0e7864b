package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.IPC.Choose;
import com.selrelix.appsewing.IPC.Login_tablet;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.PDA.SplashActivity;
import com.selrelix.appsewing.Uitilitys.RFID_data;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** What the tests share: the app as Android runs it, the server, and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static long lastInput;
    private final Set<Long> downloaded = new HashSet<>();

    protected static JsonObject server() {
        return TestApp.server.state();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app as Android does and follows the splash to the login screen. */
    protected static <T extends Activity> T splash(Class<T> login) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2000);
        return follow(login);
    }

    /** The base-data update a 426 starts: the download is delivered and unzipped. */
    protected void updateBaseData() throws Exception {
        UpgradeBasicData upgrade = follow(UpgradeBasicData.class);
        idleFor(1000);
        deliverDownloads();
        waitUntil(upgrade::isFinishing);
    }

    /**
     * Logs the badges in on the tablet (the base data updated on the way), ticks the given
     * processes in the process dialog and returns the Choose screen that opens.
     */
    protected static Choose ipcLogin(AppTest test, String[] badges, int... processes) throws Exception {
        Login_tablet login = splash(Login_tablet.class);
        for (String badge : badges) {
            badge(login.findViewById(R.id.username), badge);
        }
        login.findViewById(R.id.button_login).performClick();
        test.updateBaseData();
        login.findViewById(R.id.button_login).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.process_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int process = ((ProcessUserRate) list.getAdapter().getItem(i)).getProcess();
            if (Arrays.stream(processes).anyMatch(p -> p == process)) {
                tick(list, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow(Choose.class);
    }

    /** Ticks the check box of a list row, as a tap on it does. */
    protected static void tick(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        checkBoxOf(row).performClick();
    }

    private static CheckBox checkBoxOf(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = checkBoxOf(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the next screen the app starts, checks it and starts it as Android does. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** A scanner's input: the text, then Enter (the editor's done action). */
    protected static void scan(EditText field, String text) {
        pause();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleFor(1000);
    }

    /** A badge scanned in, and the login screen's answer for that worker awaited. */
    protected static void badge(EditText field, String badge) {
        scan(field, badge);
        int worker = Integer.parseInt(badge.substring(2, badge.length() - 8));
        waitUntil(() -> RFID_data.UsersMap.values().stream().anyMatch(u -> u != null && u.getUser() == worker));
    }

    /** A second passes between two inputs of a person (the app drops faster repeats). */
    protected static void pause() {
        long wait = lastInput + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastInput = System.currentTimeMillis();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Does DownloadManager's part: fetches every queued download and reports it complete. */
    protected void deliverDownloads() throws Exception {
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 0; id <= shadow.getRequestCount() + downloaded.size(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || !downloaded.add(id)) {
                continue;
            }
            Uri destination = shadowOf(request).getDestination();
            File file = new File(destination.getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        idleFor(100);
    }

}
