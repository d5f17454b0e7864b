/*
 * Exercises the tablet's hardware paths under Robolectric with native graphics. Card readers are
 * fed through named FIFOs in a temporary folder that the serialport.root system property points
 * at. A simulated USB label printer's outgoing bytes are collected on a background thread and cut
 * into labels at each PRINT 1 line. Expected label text is rebuilt with the printer library's
 * LabelCommand and MyPrintContent's bitmap so whole command strings can be compared. Further tests
 * drive settings, process restart, app update and the step-confirm list, reading app state through
 * static fields and reflection.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.milerio.own.ntzzDecode.StringtoHex;
import com.milerio.trans18.UHFLib;
import com.selrelix.appsewing.Entity.StepsBean;
import com.selrelix.appsewing.IPC.Choose;
import com.selrelix.appsewing.IPC.Dashboard;
import com.selrelix.appsewing.IPC.DashboardRope;
import com.selrelix.appsewing.IPC.Login_tablet;
import com.selrelix.appsewing.IPC.Settings;
import com.selrelix.appsewing.IPC.StepConfirm;
import com.selrelix.appsewing.PDA.SplashActivity;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.Uitilitys.AndroidOPermissionActivity;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.killSelfService;
import com.selrelix.appsewing.Uitilitys.printer.MyPrintContent;
import com.selrelix.appsewing.Uitilitys.printer.PrinterManager;
import com.selrelix.appsewing.Uitilitys.printer.UsbDeviceList;
import com.selrelix.appsewing.Uitilitys.rfid.HelpUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The tablet's devices: card readers, the label printer, settings, restart and app update. */
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest extends AppTest {
    private static final String ZHANG = "06101k7m2p9x4";

    /**
     * The temporary device folder made by the last reader call.
     */
    private File root;

    /** A folder standing for the root of the device files, with a FIFO for the reader at path. */
    private File reader(String path) throws Exception {
        // A new temporary folder per call; the FIFO's parent folders are created so paths such as
        // /dev/ttyS1 resolve beneath it.
        root = Files.createTempDirectory("devices").toFile();
        File fifo = new File(root, path);
        fifo.getParentFile().mkdirs();
        // Needs the host's mkfifo command; a non-zero exit fails the test before the app looks for
        // the device.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        // Cleared after each test, so tests without a reader do not inherit the folder.
        System.setProperty("serialport.root", root.getPath());
        return fifo;
    }

    @After
    public void noDeviceFolder() {
        System.clearProperty("serialport.root");
    }

    /** A card held to the reader (a person does not hold two within a second). */
    private static void write(File fifo, byte[] bytes) throws Exception {
        // Opening a FIFO for writing blocks until the app's reader has it open for reading, so the
        // write completes only once the app listens.
        pause();
        try (FileOutputStream out = new FileOutputStream(fifo)) {
            out.write(bytes);
        }
    }

    /** The built-in reader's answer to an inventory: command 40, the card's text, the count and 7 bytes more. */
    static byte[] cardRead(String card) {
        // Payload: card hex, "0001", then 14 hex zeros. For the 13-character ZHANG that is 26 + 4
        // + 14 = 44 hex digits, so length becomes 22 bytes, "1600".
        StringBuilder payload = new StringBuilder(hex(card));
        payload.append("0001").append("00000000000000");
        String length = String.format("%02X00", payload.length() / 2);
        // The frame is the fixed header, "00", the length, the value getfinaljym computes over the
        // payload, then the payload, all turned into bytes.
        return StringtoHex.toByteArray(("73000000000028" + "00" + length + StringtoHex.getfinaljym(payload.toString()) + payload).replace(" ", ""));
    }

    /** The card's text as the hex of its EPC. */
    private static String hex(String card) {
        StringBuilder hex = new StringBuilder();
        // One uppercase two-digit hex pair per ASCII byte, so "011001" becomes twelve hex digits.
        for (byte b : card.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The external reader's line for a card. */
    private static String epc(String card) {
        // Newline-terminated, because the external reader reads whole lines.
        return hex(card) + "\n";
    }

    private static void readBy(String badge) {
        // Drops the first two and last eight characters and parses the rest as the worker number:
        // "06101k7m2p9x4" gives substring(2, 5) = "101".
        int worker = Integer.parseInt(badge.substring(2, badge.length() - 8));
        // Null entries in the map are skipped; waits until a logged-in user has that number.
        waitUntil(() -> RFID_data.UsersMap.values().stream().anyMatch(u -> u != null && u.getUser() == worker));
    }

    @Test
    public void aCardOnTheBuiltInReaderLogsInAndOpensAnOrder() throws Exception {
        File fifo = reader("/dev/ttyS1");
        Login_tablet login = splash(Login_tablet.class);
        write(fifo, cardRead(ZHANG));
        readBy(ZHANG);
        // The login's user list shows the worker's name once the card read is processed.
        waitUntil(() -> ((TextView) login.findViewById(R.id.user_list)).getText().toString().equals("张三"));
        Choose choose = enter(login, 15);
        // A second card, read while the Choose screen is open, opens the curtain order's
        // Dashboard.
        write(fifo, cardRead("011001"));
        follow(Dashboard.class);
    }

    @Test
    public void aCardOnTheExternalReaderLogsInAndOpensAnOrder() throws Exception {
        File fifo = reader("/dev/ttyACM0");
        // This setting selects the external reader, which reads ttyACM0 instead of ttyS1.
        setting("OutSerialPort", true);
        Login_tablet login = splash(Login_tablet.class);
        write(fifo, epc(ZHANG).getBytes(StandardCharsets.US_ASCII));
        readBy(ZHANG);
        Choose choose = enter(login, 15);
        // The order card "011004" opens the rope dashboard instead of the curtain one.
        write(fifo, epc("011004").getBytes(StandardCharsets.US_ASCII));
        follow(DashboardRope.class);
    }

    @Test
    public void theExternalReaderStoppedAndStartedAgainReadsOnOneThread() throws Exception {
        File fifo = reader(HelpUtil.OUT_PORT_PATH);
        UHFLib reader = new UHFLib(0);
        assertEquals(0, reader.Connect(HelpUtil.OUT_PORT_PATH, HelpUtil.OUT_PORT_BAUD));
        reader.StartRead(0);
        Thread first = ReflectionHelpers.getField(reader, "mThread");
        // Waits until the reading thread is blocked inside readLine, so the stop below happens
        // while a read is pending.
        waitUntil(() -> Arrays.toString(first.getStackTrace()).contains("readLine"));
        reader.StopRead();
        // Started again while the first thread is still blocked; the check below is that the first
        // thread ends instead of reading alongside the new one.
        reader.StartRead(0);
        // the card ends the wait of the first thread, which then stops
        write(fifo, epc(ZHANG).getBytes(StandardCharsets.US_ASCII));
        first.join(5000);
        assertFalse(first.isAlive());
        reader.StopRead();
    }

    /** A TSC label printer as the USB host sees it: printer class, bulk out and in. */
    static UsbDevice printer() {
        // Printer-class interface with two 64-byte bulk endpoints: 0x01 has the direction bit
        // clear (host to printer), 0x81 has it set (printer to host).
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printer});
        // The path and product name reappear in the connection text the login screen shows.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1203, 0x0230, 0, 0, 0, "TSC", "TTP-244",
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    static void attach(UsbDevice device) {
        // Registered with permission granted, so no permission request is needed.
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /**
     * One buffer per printer connection, filled by that connection's reading thread; seen is the
     * offset in the current buffer up to which labels have been handed out.
     */
    private static final Map<UsbDeviceConnection, StringBuffer> received = new HashMap<>();
    private static int seen;

    /** What the printer received up to the end of the next label, as ISO-8859-1 text. */
    static String printed() {
        StringBuffer text = listen();
        // Searches from seen, so each call returns the next label and never one already returned.
        waitUntil(() -> text.indexOf("PRINT 1\r\n", seen) >= 0);
        // "PRINT 1\r\n" is 9 characters, so the label ends just after it.
        int end = text.indexOf("PRINT 1\r\n", seen) + 9;
        String label = text.substring(seen, end);
        seen = end;
        return label;
    }

    /** The printer of the connection takes what it is sent from now on. */
    static StringBuffer listen() {
        // The printer manager's private connection picks the buffer; a new connection gets a new
        // buffer and resets seen to 0.
        UsbDeviceConnection connection = ReflectionHelpers.getField(PrinterManager.getPrinterManager(), "connection");
        return received.computeIfAbsent(connection, c -> {
            seen = 0;
            // The shadow connection exposes what the app writes as an input stream.
            InputStream in = shadowOf(c).getOutgoingDataStream();
            StringBuffer all = new StringBuffer();
            // the printer takes what comes as it comes
            Thread printer = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    // Reads until end of stream; each byte is masked to 0–255 and stored as one
                    // char, the ISO-8859-1 mapping.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        for (int i = 0; i < n; i++) {
                            all.append((char) (buffer[i] & 0xff));
                        }
                    }
                } catch (java.io.IOException e) {
                    // the connection was closed
                }
            });
            // A daemon thread, so a reader still blocked when the tests end does not keep the JVM
            // running.
            printer.setDaemon(true);
            printer.start();
            return all;
        });
    }

    /** The TSC bitmap of a label with these rows, as MyPrintContent draws it. */
    static String bitmap(int x, int width, String remark, String... rows) {
        java.util.List<com.selrelix.appsewing.Entity.TitleValue> data = new java.util.ArrayList<>();
        // Rows come as title, value pairs; an odd count would fail on rows[i + 1].
        for (int i = 0; i < rows.length; i += 2) {
            data.add(new com.selrelix.appsewing.Entity.TitleValue(rows[i], rows[i + 1]));
        }
        com.gprinter.command.LabelCommand tsc = new com.gprinter.command.LabelCommand();
        // y is fixed at 25, as in the expected BITMAP lines of
        // eachLabelHoldsItsSizeDensityAndBarcode.
        tsc.addBitmap(x, 25, width, MyPrintContent.GetCommonBitmap(data, remark));
        StringBuilder text = new StringBuilder();
        // The command bytes are mapped to chars the same way the printer thread maps them, so the
        // two texts compare directly.
        for (byte b : tsc.getCommand()) {
            text.append((char) (b & 0xff));
        }
        return text.toString();
    }

    private static String state(Activity login) {
        return ((TextView) login.findViewById(R.id.tv_connState)).getText().toString();
    }

    @Test
    public void theTabletConnectsAnAttachedPrinterOrTheOneChosenAndSaysWhenThereIsNone() throws Exception {
        setting("isLabelPrint", true);
        Login_tablet login = splash(Login_tablet.class);
        // With label printing on and no device attached, the tablet reports it with a toast.
        toasted(getString(R.string.str_cann_printer));
        attach(printer());
        login.findViewById(R.id.button_init2).performClick();
        // The connect button starts the device list for a result; the list is built by hand with
        // that intent and its result handed back below.
        Intent choose = shadowOf(login).getNextStartedActivityForResult().intent;
        UsbDeviceList list = Robolectric.buildActivity(UsbDeviceList.class, choose).setup().get();
        // The list view is the first child of the content view.
        ListView shown = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        shown.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(login).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitUntil(() -> state(login).startsWith(getString(R.string.printer_connected)));
        assertTrue(state(login).endsWith("USB: /dev/bus/usb/001/002 TTP-244"));

        // With the login destroyed and the port closed, a new login must connect again without the
        // list, to the printer still attached.
        controller(login).pause().stop().destroy();
        PrinterManager.getPrinterManager().closePort();
        Login_tablet again = splash(Login_tablet.class);
        waitUntil(() -> state(again).startsWith(getString(R.string.printer_connected)));
    }

    @Test
    public void completingACurtainPrintsItsRoomLabel() throws Exception {
        setting("isLabelPrint", true);
        attach(printer());
        // Logs ZHANG in on the tablet and opens order 1001 on the curtain dashboard.
        Choose choose = ipcLogin(this, new String[]{ZHANG}, 15);
        Dashboard card = open(choose, 1001, Dashboard.class);
        card.findViewById(R.id.complete).performClick();
        String label = printed();
        assertTrue(label.contains("SIZE 60 mm,40 mm\r\nGAP 2 mm,0 mm\r\nDENSITY 5\r\n"));
        assertTrue(label.contains("BARCODE 433,50,\"128\",85,1,90,2,2,\"011001\"\r\nPRINT 1\r\n"));
        // With label_7x5 unset, the small-label x 26 and width 416 apply, as in
        // eachLabelHoldsItsSizeDensityAndBarcode.
        MyPrintContent.init(app());
        assertTrue(label.contains(bitmap(26, 416, "", "客户号", "王女士", "房间", "主卧(2.8x2.7)", "打孔", "成品帘A")));
        // A different customer must give a different bitmap, so the match above depends on the
        // order's customer.
        assertFalse(label.contains(bitmap(26, 416, "", "客户号", "李先生", "房间", "主卧(2.8x2.7)", "打孔", "成品帘A")));
    }

    @Test
    public void thePrintButtonOfARopeOrderPrintsItsSurplusLabel() throws Exception {
        setting("isSurplusPrint", true);
        setting("label_7x5", true);
        attach(printer());
        DashboardRope rope = open(ipcLogin(this, new String[]{ZHANG}, 15), 1004, DashboardRope.class);
        rope.findViewById(R.id.bt_printer).performClick();
        String label = printed();
        // label_7x5 switches to the 70 by 50 mm size and density 3.
        assertTrue(label.contains("SIZE 70 mm,50 mm\r\nGAP 2 mm,0 mm\r\nDENSITY 3\r\n"));
        assertTrue(label.contains("BARCODE 470,50,\"128\",85,1,90,2,2,\"021004\"\r\n"));
    }

    @Test
    public void eachLabelHoldsItsSizeDensityAndBarcode() throws Exception {
        attach(printer());
        // Opens the port directly, without a login screen, so MyPrintContent's calls below go to
        // the attached printer.
        new PrinterManager.Build().setUsbDevice(printer()).setContext(app()).build().openPort();
        // Creates the buffer before anything is printed, so no bytes are missed.
        listen();
        // Both sizes share one connection; seen carries over, so each printed call takes the next
        // label.
        for (boolean large : new boolean[]{false, true}) {
            setting("label_7x5", large);
            MyPrintContent.init(app());
            MyPrintContent.printRoom("王女士", "主卧", "成品帘A", 1001, "打孔");
            String room = printed();
            MyPrintContent.printExcessStock("华东门店", "王女士", "成品帘A", "2026-12-18", 1001, "寄回");
            String surplus = printed();
            String size = large ? "SIZE 70 mm,50 mm\r\nGAP 2 mm,0 mm\r\n" : "SIZE 60 mm,40 mm\r\nGAP 2 mm,0 mm\r\n";
            // In a BITMAP line the third field is the width in bytes of eight dots each: 416 dots
            // give 52, and the large room bitmap takes 61.
            assertTrue(room.contains(size + (large ? "DENSITY 3" : "DENSITY 5") + "\r\nREFERENCE 0,0\r\nCLS\r\n"
                    + (large ? "BITMAP 30,25,61,352,0," : "BITMAP 26,25,52,265,0,")));
            assertTrue(room.endsWith("BARCODE " + (large ? 505 : 433) + ",50,\"128\",85,1,90,2,2,\"011001\"\r\nPRINT 1\r\n"));
            assertTrue(surplus.contains(size + (large ? "DENSITY 3" : "DENSITY 4")));
            // For order 1001 the room barcode is "011001" and the surplus barcode "021001".
            assertTrue(surplus.endsWith("BARCODE " + (large ? 470 : 392) + ",50,\"128\",85,1,90,2,2,\"021001\"\r\nPRINT 1\r\n"));
            assertTrue(surplus.contains(bitmap(large ? 30 : 26, large ? 485 : 416, "寄回",
                    "华东门店", "王女士", "产品名称", "成品帘A", "交单日期", "2026-12-18")));
        }
    }

    @Test
    public void theReaderIsResetTheWorkersLoggedOutAndTheAppRestarted() throws Exception {
        File fifo = reader("/dev/ttyS1");
        Login_tablet login = splash(Login_tablet.class);
        // The read thread of HelpUtil's static modelControl before the reset, kept to check that
        // it ends.
        Thread before = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(HelpUtil.class, "modelControl"), "mReadThread");
        click(login.findViewById(R.id.button_reset));
        toasted("重置读卡器成功");
        // a card held to the reader is read again and again; the reader of before the reset has stopped
        write(fifo, cardRead(ZHANG));
        write(fifo, cardRead(ZHANG));
        readBy(ZHANG);
        // Up to five seconds for the old read thread to end.
        before.join(5000);
        assertFalse(before.isAlive());
        login.findViewById(R.id.button_logout).performClick();
        waitUntil(() -> RFID_data.UsersMap.isEmpty());
        assertEquals(getString(R.string.hint_first), ((TextView) login.findViewById(R.id.welcomeHint)).getText().toString());

        login.findViewById(R.id.button_restart).performClick();
        assertTrue(login.isFinishing());
        // Restart kills the process and starts killSelfService, both checked on the shadows.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent restart = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(killSelfService.class.getName(), restart.getComponent().getClassName());
        // The service is created and started by hand with the intent the app sent.
        killSelfService service = Robolectric.buildService(killSelfService.class, restart).create().get();
        service.onStartCommand(restart, 0, 1);
        // After 1.5 seconds of clock the splash screen is started again.
        idleFor(1500);
        follow(SplashActivity.class);
    }

    @Test
    public void settingsKeepOnePrintOptionOneLabelSizeTheSwitchesAndTheServer() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        CheckBoxPreference label = fragment.findPreference("isLabelPrint"), surplus = fragment.findPreference("isSurplusPrint");
        // The two print options exclude each other: after clicking both, only the second is on.
        label.performClick();
        surplus.performClick();
        assertTrue(prefs.getBoolean("isSurplusPrint", false));
        assertFalse(prefs.getBoolean("isLabelPrint", true));
        CheckBoxPreference small = fragment.findPreference("label_6x4"), large = fragment.findPreference("label_7x5");
        large.performClick();
        assertTrue(prefs.getBoolean("label_7x5", false));
        assertFalse(prefs.getBoolean("label_6x4", true));
        // Clicking the checked size again leaves it checked and the other size unchecked.
        large.performClick();
        assertTrue(large.isChecked());
        assertFalse(small.isChecked());
        ((CheckBoxPreference) fragment.findPreference("OutSerialPort")).performClick();
        ((CheckBoxPreference) fragment.findPreference("isRemake")).performClick();
        // the address typed in the preference's dialog, and OK
        fragment.findPreference("EndPoint").performClick();
        AlertDialog server = dialog();
        ((EditText) server.findViewById(android.R.id.edit)).setText("http://127.0.0.1:6556");
        server.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(prefs.getBoolean("OutSerialPort", false));
        assertTrue(prefs.getBoolean("isRemake", false));
        assertEquals("http://127.0.0.1:6556", prefs.getString("EndPoint", null));
        // The new address also reaches Api's static EndPoint, not only the preferences.
        assertEquals("http://127.0.0.1:6556", Api.EndPoint);
    }

    @Test
    public void aNewerAppIsDownloadedAndInstalledOnceAndroidAllowsIt() throws Exception {
        byte[] apk = "a newer package".getBytes(StandardCharsets.US_ASCII);
        // The test server offers version 4.2 with these bytes, so the scan below leads to the
        // Update screen.
        TestApp.server.publishApp("4.2", apk);
        Login_tablet login = splash(Login_tablet.class);
        scan(login.findViewById(R.id.username), ZHANG);
        Update update = follow(Update.class);
        // The download lands in the app's external Downloads folder as mesipc.apk.
        File file = new File(app().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "mesipc.apk");
        android.content.pm.PackageManager pm = app().getPackageManager();
        PackageInfo signed = new PackageInfo();
        signed.signatures = new Signature[]{new Signature("0102030405")};
        // The installed package and the downloaded archive get the same signatures before the
        // download is delivered.
        shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = signed.signatures;
        shadowOf(pm).setPackageArchiveInfo(file.getPath(), signed);
        deliverDownloads(update);
        assertEquals("a newer package", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        // Without install permission, the app first asks for the unknown-sources setting.
        AndroidOPermissionActivity ask = follow(AndroidOPermissionActivity.class);
        Intent unknownSources = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknownSources.getAction());
        // Permission is granted before the result comes back, so the install intent follows.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        shadowOf(ask).receiveResult(unknownSources, Activity.RESULT_OK, null);
        Intent install = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is shared through the app's FileProvider authority.
        assertEquals("com.selrelix.appsewing.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void registerAndStepConfirmOpenAndChooseSteps() {
        assertNotNull(Robolectric.buildActivity(com.selrelix.appsewing.RegisterActivity.class).setup().get().getWindow());
        StepConfirm steps = Robolectric.buildActivity(StepConfirm.class,
                new Intent(app(), StepConfirm.class).putExtra("userSteps", new String[]{"3", "5", "8"})).setup().get();
        ListView list = steps.findViewById(R.id.listveiw);
        steps.findViewById(R.id.button1).performClick();
        assertEquals("[true, true, true]", checks(list));
        // a tap on a row's own box goes to the row
        idleFor(100);
        CheckBox box = checkBoxOf(list.getChildAt(1));
        int[] at = new int[2], origin = new int[2];
        box.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The box's centre in the list's coordinates: its window position minus the list's, plus
        // half its size.
        float x = at[0] - origin[0] + box.getWidth() / 2f, y = at[1] - origin[1] + box.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1000);
        assertEquals("[true, false, true]", checks(list));
        assertFalse(box.isChecked());
        steps.findViewById(R.id.button2).performClick();
        // button2 inverts each step, so true, false, true becomes false, true, false.
        assertEquals("[false, true, false]", checks(list));
        steps.findViewById(R.id.button3).performClick();
        // button3 clears every step.
        assertEquals("[false, false, false]", checks(list));
    }

    private static String checks(ListView list) {
        java.util.List<Boolean> checked = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the checked flag from each StepsBean of the adapter, not from the row views.
            checked.add(((StepsBean) list.getAdapter().getItem(i)).isChecked());
        }
        return checked.toString();
    }
}
