package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.IPC.Choose;
import com.selrelix.appsewing.IPC.Login_tablet;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.PDA.FunctionSelect;
import com.selrelix.appsewing.PDA.SplashActivity;
import com.selrelix.appsewing.PDA.loginPDA;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.RFID_data;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** What the tests share: the app as Android runs it, the server, and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final int SEEDED_WAGES = 2;
    private static long lastInput;
    /** The toasts and dialogs the app showed before the last input, or up to the last one checked. */
    private static int toastsSeen, dialogsSeen;
    /** The tablet's login screen of the last ipcLogin. */
    protected static Login_tablet tablet;
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private final Set<Long> downloaded = new HashSet<>();

    protected static JsonObject server() {
        return TestApp.server.state();
    }

    /** The wages the server has recorded for an order since it started: worker:process:wage. */
    protected static List<String> wages(int order) {
        List<String> wages = new ArrayList<>();
        JsonArray all = server().getAsJsonArray("wages");
        for (JsonElement wage : all.asList().subList(SEEDED_WAGES, all.size())) {
            JsonObject w = wage.getAsJsonObject();
            if (w.get("work").getAsInt() == order) {
                wages.add(w.get("user").getAsInt() + ":" + w.get("process").getAsInt() + ":" + w.get("price").getAsDouble());
            }
        }
        return wages;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String getString(int id) {
        return app().getString(id);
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
        controllers.clear();
        toastsSeen = dialogsSeen = 0;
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
        Login_tablet login = tablet = splash(Login_tablet.class);
        for (String badge : badges) {
            badge(login.findViewById(R.id.username), badge);
        }
        return test.enter(login, processes);
    }

    /** The login button of the tablet, then the process dialog (no processes: all of them). */
    protected Choose enter(Login_tablet login, int... processes) throws Exception {
        login.findViewById(R.id.button_login).performClick();
        if (!server().get("dataVersion").getAsString().equals(Api.Data)) {
            updateBaseData();
            login.findViewById(R.id.button_login).performClick();
        }
        AlertDialog dialog = dialog();
        tickProcesses(dialog, processes);
        dialog.getButton(processes.length == 0 ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
        return follow(Choose.class);
    }

    /** An order code typed into Choose and confirmed with its button (which adds the 01). */
    protected static <T extends Activity> T open(Choose choose, int order, Class<T> screen) {
        pause();
        ((EditText) choose.findViewById(R.id.orderCode)).setText(String.valueOf(order));
        choose.findViewById(R.id.btnConfirm).performClick();
        return follow(screen);
    }

    /** Ticks the rows of these processes in a process dialog. */
    protected static void tickProcesses(AlertDialog dialog, int... processes) {
        ListView list = dialog.findViewById(R.id.process_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            int process = row instanceof ProcessUserRate ? ((ProcessUserRate) row).getProcess() : ((Processes) row).getProcess();
            if (Arrays.stream(processes).anyMatch(p -> p == process)) {
                tick(list, i);
            }
        }
    }

    /** The badges scanned into loginPDA and confirmed (the base data updated on the way). */
    protected FunctionSelect pdaLogin(String... badges) throws Exception {
        loginPDA login = splash(loginPDA.class);
        for (String badge : badges) {
            badge(login.findViewById(R.id.barcode), badge);
        }
        login.findViewById(R.id.pdaConfirm).performClick();
        if (!server().get("dataVersion").getAsString().equals(Api.Data)) {
            updateBaseData();
            login.findViewById(R.id.pdaConfirm).performClick();
        }
        return follow(FunctionSelect.class);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static JsonObject item(String list, int id) {
        for (JsonElement item : server().getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError(list + " has no " + id);
    }

    /** The row a list shows at a position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Presses the button with this text in the dialog shown last. */
    protected static void press(String button) {
        Dialog dialog = dialog();
        View found = find(dialog.getWindow().getDecorView(), v -> v instanceof Button && button.equals(((Button) v).getText().toString()));
        assertNotNull(button, found);
        click(found);
    }

    /** A tap of a person: what the app showed before it is no answer to it. */
    protected static void click(View view) {
        input();
        view.performClick();
    }

    /** A person's input begins: the toasts and dialogs shown so far answer what came before. */
    protected static void input() {
        toastsSeen = ShadowToast.shownToastCount();
        dialogsSeen = ShadowDialog.getShownDialogs().size();
    }

    protected static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ticks the check box of a list row, as a tap on it does. */
    protected static void tick(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        checkBoxOf(row).performClick();
    }

    protected static CheckBox checkBoxOf(View view) {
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
        ActivityController<T> controller = Robolectric.buildActivity(screen, next[0]).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Android's side of a screen the app started: pause, resume, back. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) controllers.get(activity);
    }

    /** The dialog the screen shows last. */
    @SuppressWarnings("unchecked")
    protected static <D extends Dialog> D dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (D) ShadowDialog.getLatestDialog();
    }

    protected static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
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

    /** Two badges scanned in within one second, faster than the app takes a second input. */
    protected static void twoBadgesAtOnce(EditText field, String first, String second) {
        pause();
        field.setText(first);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.setText(second);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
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
        input();
    }

    /** Waits until the app shows this toast after the last input and the toasts checked since. */
    protected static void toasted(String text) {
        toastsSeen = firstShown(toastsSeen, () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts(),
                toast -> text.equals(ReflectionHelpers.getField(Shadow.extract(toast), "text"))) + 1;
    }

    /** The same for a dialog that shows this message, such as the PDA's success notice. */
    protected static void shown(String message) {
        dialogsSeen = firstShown(dialogsSeen, ShadowDialog::getShownDialogs, dialog -> find(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && message.equals(((TextView) v).getText().toString())) != null) + 1;
    }

    /** Waits for the first of what the app has shown, from this index on, that matches, and gives its index. */
    private static <T> int firstShown(int from, Supplier<List<T>> shown, Predicate<T> match) {
        int[] at = {from};
        waitUntil(() -> {
            for (List<T> all = shown.get(); at[0] < all.size(); at[0]++) {
                if (match.test(all.get(at[0]))) {
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /** Does DownloadManager's part: fetches every queued download and reports it complete. */
    protected void deliverDownloads() throws Exception {
        deliverDownloads(null);
    }

    /**
     * The same, reporting to the screen that registered for it (Robolectric keeps only the
     * registering screen's base context, where Android hands the screen itself).
     */
    protected void deliverDownloads(Activity registeredBy) throws Exception {
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        waitUntil(() -> shadow.getRequestCount() > downloaded.size());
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
            Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (receiver.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    receiver.broadcastReceiver.onReceive(registeredBy == null ? receiver.context : registeredBy, done);
                }
            }
        }
        idleFor(100);
    }

}
