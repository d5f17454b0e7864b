/*
 * Tests that drive the tablet's order screens in landscape against the test server and check both
 * what the screens show and what the server's JSON state records afterwards. Each test logs
 * workers in by badge with a set of process ids and gets a Choose screen. From there it opens an
 * order by id onto the Dashboard, DashboardRope or DashboardValanceOrBlind screen and presses its
 * buttons. The effects are read back through order(), which finds an order in the server state,
 * wages(), which lists wage entries as "user:process:amount", and strip(), which reads the process
 * row on the card.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selrelix.appsewing.IPC.Choose;
import com.selrelix.appsewing.IPC.Dashboard;
import com.selrelix.appsewing.IPC.DashboardRope;
import com.selrelix.appsewing.IPC.DashboardValanceOrBlind;
import com.selrelix.appsewing.IPC.Login_tablet;
import com.selrelix.appsewing.IPC.PicturePopPage;
import com.selrelix.appsewing.IPC.ProcessTraceShow;
import com.selrelix.appsewing.IPC.ProcessesShow;
import com.selrelix.appsewing.IPC.RedoMaterialActivity;
import com.selrelix.appsewing.IPC.RedoProcessActivity;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.IPC.controls.DisplayProcesses;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.velnozo.multi_picture.MultiPictureView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The tablet's order work through the server replacement, from Choose after a login. */
@Config(qualifiers = "land")
public class IpcOrderTest extends AppTest {
    /**
     * Badge codes of five workers. In wage entries and process user lists, the tests expect ZHANG,
     * LI, WANG and ZHAO as users 101 to 104.
     */
    private static final String ZHANG = "06101k7m2p9x4", LI = "06102r3t8w1z6", WANG = "06103b5n0q2v7",
            ZHAO = "06104h4j6l8c1", QIAN = "06105d9f3g5s2";

    /**
     * The varargs are the process ids picked at login. An empty list is allowed, and then
     * completing opens a dialog to choose the processes.
     */
    private Choose login(String[] badges, int... processes) throws Exception {
        return ipcLogin(this, badges, processes);
    }

    /**
     * Scans the server's "orders" array linearly and matches on the nested order.id. It returns
     * the outer object, since that is where "processes" and "redo" live. An unknown id throws
     * AssertionError, so the test fails naming the id rather than on a null.
     */
    private static JsonObject order(int id) {
        for (JsonElement order : server().getAsJsonArray("orders")) {
            if (order.getAsJsonObject().getAsJsonObject("order").get("id").getAsInt() == id) {
                return order.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + id);
    }

    /** The process strip: each process's name, "+" when done. */
    private static List<String> strip(DisplayProcesses processes) {
        // Only the even-indexed children are read as name cells; the odd children between them are
        // skipped. A cell counts as done when its background was inflated from
        // txt_dash_shape_done. For example, order 1001 reads as [裁剪+, 车缝, 熨烫, 锁边], with only the
        // first process done.
        GridLayout grid = processes.findViewById(R.id.gridProcess);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i += 2) {
            TextView cell = (TextView) grid.getChildAt(i);
            boolean done = shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.txt_dash_shape_done;
            cells.add(cell.getText() + (done ? "+" : ""));
        }
        return cells;
    }

    /**
     * Counts the live Volley NetworkDispatcher threads. The count rises whenever a new request
     * queue is started, so an unchanged count shows the lookups reused an existing queue.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void anOrderCodeOpensTheScreenOfTheOrdersPart() throws Exception {
        // The scanned label carries extra leading digits (011001 for order 1001). The bare id 1001
        // scanned at the end must be refused with the wrong-label toast.
        Choose choose = login(new String[]{ZHANG}, 15);
        scan(choose.findViewById(R.id.orderCode), "011001");
        follow(Dashboard.class);
        // later lookups go through the app's one request queue and start no threads
        long dispatchers = dispatchers();
        open(choose, 1004, DashboardRope.class);
        open(choose, 1006, DashboardValanceOrBlind.class);
        open(choose, 1007, DashboardValanceOrBlind.class);
        assertEquals(dispatchers, dispatchers());
        pause();
        // The field is enabled again by hand, and the screen goes through pause and resume, so
        // that the second scan reaches the code check.
        choose.findViewById(R.id.orderCode).setEnabled(true);
        controller(choose).pause().resume();
        scan(choose.findViewById(R.id.orderCode), "1001");
        toasted("不是正确的订单标签！");
    }

    @Test
    public void loggingEveryoneOutReturnsToAnEmptyLogin() throws Exception {
        // Two workers are logged in, so the test shows that one logout tap clears all of them, not
        // just one.
        Choose choose = login(new String[]{ZHANG, LI}, 15);
        // a second tap before the screen has gone logs out no further
        choose.findViewById(R.id.choose_logout).performClick();
        choose.findViewById(R.id.choose_logout).performClick();
        assertTrue(choose.isFinishing());
        assertTrue(RFID_data.UsersMap.isEmpty());
        // The login screen only refreshes its user list on resume, and the refresh is
        // asynchronous, hence the wait.
        controller(tablet).pause().resume();
        waitUntil(() -> text(tablet, R.id.user_list).trim().isEmpty());
        assertEquals(getString(R.string.hint_first), text(tablet, R.id.welcomeHint));
    }

    @Test
    public void completingTheOnlyOpenProcessSplitsItsWagesAndTheYieldShowsThem() throws Exception {
        Choose choose = login(new String[]{ZHANG, LI}, 15);
        Dashboard dashboard = open(choose, 1001, Dashboard.class);
        dashboard.findViewById(R.id.complete).performClick();
        waitUntil(dashboard::isFinishing);
        // 车缝 is paid by width: 3.0 a metre × 3.0 m × rate 1.0, half each
        assertEquals(List.of("101:15:4.5", "102:15:4.5"), wages(1001));
        // Index 1 of the order's processes is 车缝, the second cell of the strip. Both workers are
        // recorded on it, in login order.
        JsonObject step = order(1001).getAsJsonArray("processes").get(1).getAsJsonObject();
        assertEquals("[101,102]", step.get("users").toString());

        // The yield query picks one worker by name from the logged-in list and sets today's date.
        // It should then find only that worker's half: 1 process and 4.5, not the 9.0 paid to
        // both.
        choose.findViewById(R.id.usersLogged).performClick();
        AlertDialog users = dialog();
        ListView names = users.getListView();
        int zhang = 0;
        // Finds the adapter position of the name, because the list order is not fixed by this
        // test.
        while (!"张三".equals(names.getAdapter().getItem(zhang))) {
            zhang++;
        }
        names.performItemClick(null, zhang, zhang);
        users.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose.findViewById(R.id.editTextDate).performClick();
        android.app.Dialog date = dialog();
        LocalDate today = LocalDate.now();
        ((DatePicker) date.findViewById(R.id.dds_datepicker)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        date.findViewById(R.id.dds_confirm_tv).performClick();
        choose.findViewById(R.id.query).performClick();
        waitUntil(() -> text(choose, R.id.y_totalCount).equals("总共完成工序1个"));
        assertEquals("合计4.5元", text(choose, R.id.y_totalPrice));
        assertEquals(1, ((ListView) choose.findViewById(R.id.y_list)).getAdapter().getCount());
        // Clearing resets the count text to 0 and removes the list's adapter entirely, so
        // getAdapter() returns null rather than an empty adapter.
        choose.findViewById(R.id.bt_clear).performClick();
        assertEquals("总共完成工序0个", text(choose, R.id.y_totalCount));
        assertEquals(null, ((ListView) choose.findViewById(R.id.y_list)).getAdapter());
        // Once the server forgets its sessions, the next query is answered as not logged in, and
        // the app falls back to the tablet login screen.
        TestApp.server.forgetSessions();
        choose.findViewById(R.id.query).performClick();
        follow(Login_tablet.class);
    }

    @Test
    public void severalOpenProcessesAreChosenInADialog() throws Exception {
        // Logged in with no processes, so completing has to ask which process is meant.
        Choose choose = login(new String[]{ZHANG});
        Dashboard dashboard = open(choose, 1001, Dashboard.class);
        dashboard.findViewById(R.id.complete).performClick();
        AlertDialog dialog = dialog();
        // Confirming with nothing ticked only toasts and leaves the dialog flow, so the button is
        // pressed again for a fresh dialog.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        toasted("没有选择工序！");
        dashboard.findViewById(R.id.complete).performClick();
        dialog = dialog();
        tickProcesses(dialog, 18);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(dashboard::isFinishing);
        // 熨烫 is paid by the order: 1.5
        assertEquals(List.of("101:18:1.5"), wages(1001));
    }

    @Test
    public void withNoOpenProcessOfTheWorkersTheScreenSaysSo() throws Exception {
        // Process 12 is 裁剪 (the tablet login test shows 12 and 18 as 裁剪,熨烫), and it is already
        // done on order 1001. So this worker has nothing left to complete and no wage is written.
        Dashboard dashboard = open(login(new String[]{QIAN}, 12), 1001, Dashboard.class);
        click(dashboard.findViewById(R.id.complete));
        toasted("没有可完成的工序!");
        assertTrue(wages(1001).isEmpty());
    }

    @Test
    public void ropeAndBlindOrdersCompleteTheirProcesses() throws Exception {
        // With process 32 picked at login, the rope screen completes straight away with no dialog.
        // Its wage is split between the two logged-in workers.
        Choose choose = login(new String[]{ZHANG, WANG}, 32);
        DashboardRope rope = open(choose, 1004, DashboardRope.class);
        assertEquals("方形抱枕", text(rope, R.id.pNameTxtD2));
        rope.findViewById(R.id.completeD2).performClick();
        waitUntil(rope::isFinishing);
        // 抱枕缝制 is paid 1.0 × rate 1.0, half each
        assertEquals(List.of("101:32:0.5", "103:32:0.5"), wages(1004));

        // A second login in the same test, with no processes, so the blind order's completion goes
        // through the process dialog.
        Choose zhao = login(new String[]{ZHAO});
        DashboardValanceOrBlind blind = open(zhao, 1006, DashboardValanceOrBlind.class);
        assertEquals("宽1.2米 * 高1.5米", text(blind, R.id.quantityTxtD2));
        blind.findViewById(R.id.completeD2).performClick();
        AlertDialog dialog = dialog();
        tickProcesses(dialog, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(blind::isFinishing);
        // 帘体缝制 is paid by area: 4.0 × 1.2 m × 1.5 m
        assertEquals(List.of("104:30:7.2"), wages(1006));
    }

    @Test
    public void theCardOfASupplier1OrderFollowsItsRules() throws Exception {
        Dashboard card = open(login(new String[]{ZHANG}, 15), 1001, Dashboard.class);
        assertEquals("示范工厂:(帘1)(陈审)(1001)", text(card, R.id.DashDepartment));
        assertEquals("客户:王女士", text(card, R.id.DashCostumer));
        // Only the date's format is pinned, not its value.
        assertTrue(text(card, R.id.DashDeadLine).matches("交单:\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("3.0", text(card, R.id.widthTxt));
        assertEquals("2.7", text(card, R.id.heightTxt));
        assertEquals("对开", text(card, R.id.pieceTxt));
        assertEquals("2*1.50", text(card, R.id.sizeTxt));
        assertEquals("成品帘A", text(card, R.id.pNameTxt));
        assertEquals("打孔", text(card, R.id.workTxt));
        assertEquals("成品宽", text(card, R.id.finishWidthTitle));
        assertEquals("2.8", text(card, R.id.finishwidthTxt));
        // supplier 1 leaves the tie out of the remark
        assertEquals("加急; ; ; 圈色：银色", text(card, R.id.psTxt));
        assertEquals("花边:底边", text(card, R.id.complexTxt));
        assertEquals("余料:是", text(card, R.id.wuYuLiao));
        assertEquals(List.of("裁剪+", "车缝", "熨烫", "锁边"), strip(card.findViewById(R.id.grdProcess)));
        // The adjust-process button shows for this supplier-1 order and is hidden for the
        // supplier-105 order in the next test.
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnAdjustProcess).getVisibility());
    }

    @Test
    public void theCardOfASupplier105OrderFollowsItsRules() throws Exception {
        // Processes 15 and 18 are picked, and ZHAO's login brings in base data for supplier 105,
        // which changes the card's titles, remark and material lines.
        Dashboard card = open(login(new String[]{ZHAO}, 15, 18), 1002, Dashboard.class);
        // the base data sent to this login names its own supplier
        assertEquals("锦华缝纫厂:(帘2)(陈审)(1002)", text(card, R.id.DashDepartment));
        assertEquals("4.0", text(card, R.id.widthTxt));
        assertEquals("2*2.00", text(card, R.id.sizeTxt));
        assertEquals("定制布帘", text(card, R.id.pNameTxt));
        assertEquals("定宽", text(card, R.id.finishWidthTitle));
        assertEquals("2片*1.50米", text(card, R.id.finishwidthTxt));
        // a custom product lists its materials; 105 counts the pleats of half a piece at 0.14 m, plus one
        assertEquals("主布:雪尼尔面料; 2 * 9个褶", text(card, R.id.psTxt));
        assertEquals("定宽", text(card, R.id.dingKuan));
        assertEquals("无余料", text(card, R.id.wuYuLiao));
        assertEquals(View.GONE, card.findViewById(R.id.btnAdjustProcess).getVisibility());
    }

    @Test
    public void picturesMaterialsAndHistoryOpenFromTheCard() throws Exception {
        Dashboard card = open(login(new String[]{ZHANG}, 15), 1001, Dashboard.class);
        MultiPictureView grid = card.findViewById(R.id.grid);
        // The card shows three pictures. Tapping the second opens the viewer on it, so one next
        // reaches the last picture, and two previous steps come back to the first.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        PicturePopPage pictures = follow(PicturePopPage.class);
        assertEquals("花边", text(pictures, R.id.pic_name));
        pictures.findViewById(R.id.spNext).performClick();
        assertEquals("客户提供图片", text(pictures, R.id.pic_name));
        click(pictures.findViewById(R.id.spNext));
        toasted("已经是最后一张");
        pictures.findViewById(R.id.spPerv).performClick();
        pictures.findViewById(R.id.spPerv).performClick();
        assertEquals("成品帘A", text(pictures, R.id.pic_name));

        card.findViewById(R.id.chaKanYongLiao).performClick();
        ListView materials = follow(ProcessesShow.class).findViewById(R.id.redoMaterialList);
        // Two material rows. The first one's 3.25 is the quantity that the rework test later
        // expects to be reissued.
        assertEquals(2, materials.getAdapter().getCount());
        View row = materials.getAdapter().getView(0, null, materials);
        assertEquals("棉麻面料", ((TextView) row.findViewById(R.id.mName)).getText().toString());
        assertEquals("3.25", ((TextView) row.findViewById(R.id.mQuantity)).getText().toString());

        card.findViewById(R.id.processesContainer).performClick();
        ListView history = follow(ProcessTraceShow.class).findViewById(R.id.redoMaterialList);
        // One history row for each of the four processes. The first is the done 裁剪 step and shows
        // who did it.
        assertEquals(4, history.getAdapter().getCount());
        row = history.getAdapter().getView(0, null, history);
        assertEquals("裁剪", ((TextView) row.findViewById(R.id.redoProcessConment)).getText().toString());
        assertEquals("王五", ((TextView) row.findViewById(R.id.cekOperator)).getText().toString());
    }

    @Test
    public void aSpliceProcessIsAddedToTheStrip() throws Exception {
        Dashboard card = open(login(new String[]{ZHANG}, 15), 1001, Dashboard.class);
        card.findViewById(R.id.btnAdjustProcess).performClick();
        AlertDialog choice = dialog();
        // Four splice choices are offered. Confirming with none ticked submits the default choice,
        // 布带接高.
        assertEquals(4, choice.getListView().getAdapter().getCount());
        click(choice.getButton(DialogInterface.BUTTON_POSITIVE));
        toasted("提交成功");
        // 布带接高 adds 布带接高 and 拼接检验 after 锁边
        waitUntil(() -> strip(card.findViewById(R.id.grdProcess)).size() == 6);
        assertEquals(List.of("裁剪+", "车缝", "熨烫", "锁边", "布带接高", "拼接检验"), strip(card.findViewById(R.id.grdProcess)));
        assertEquals(6, order(1001).getAsJsonArray("processes").size());
    }

    @Test
    public void reworkSendsTheChosenProcessesAndMaterials() throws Exception {
        // Rework only runs with the isRemake setting switched on.
        setting("isRemake", true);
        Dashboard card = open(login(new String[]{ZHANG}, 15), 1001, Dashboard.class);
        card.findViewById(R.id.remakeProcess).performClick();
        // each redo screen made again, as on a rotation, lists the same order's choices
        RedoProcessActivity processes = controller(follow(RedoProcessActivity.class)).recreate().get();
        // Confirming with no row ticked only toasts; nothing is sent.
        click(processes.findViewById(R.id.redoProcessConfirm));
        toasted("未选中任何工序！");
        ListView list = processes.findViewById(R.id.redoProcessList);
        View row = list.getAdapter().getView(0, null, list);
        ((EditText) row.findViewById(R.id.redoProcessEditer)).setText("0.5");
        tick(list, 0);
        click(processes.findViewById(R.id.redoProcessConfirm));
        toasted("操作成功！");
        JsonArray steps = order(1001).getAsJsonArray("processes");
        JsonObject again = steps.get(steps.size() - 1).getAsJsonObject();
        assertEquals(12, again.get("process").getAsInt());
        assertEquals(0.5, again.get("rate").getAsDouble(), 0);

        card.findViewById(R.id.remakeMeterial).performClick();
        RedoMaterialActivity materials = controller(follow(RedoMaterialActivity.class)).recreate().get();
        ListView rows = materials.findViewById(R.id.redoMaterialList);
        View material = rows.getAdapter().getView(0, null, rows);
        // The first press changes the roll choice. Binding the same view again must reset it to
        // 整料, and the second press then makes the choice that is sent.
        material.findViewById(R.id.redoMaterialBtnRoll).performClick();
        // a row bound again starts with no choice
        rows.getAdapter().getView(0, material, rows);
        assertEquals("整料", ((Button) material.findViewById(R.id.redoMaterialBtnRoll)).getText().toString());
        material.findViewById(R.id.redoMaterialBtnRoll).performClick();
        click(materials.findViewById(R.id.redoMaterialConfirm));
        toasted("操作成功！");
        // The material rework is the second redo entry. It reissues the first material's full 3.25
        // with one roll.
        assertEquals(2, order(1001).getAsJsonArray("redo").size());
        JsonObject reissued = order(1001).getAsJsonArray("redo").get(1).getAsJsonObject().getAsJsonArray("materials").get(0).getAsJsonObject();
        assertEquals(1, reissued.get("rollNumTemp").getAsInt());
        assertEquals(3.25, reissued.get("quantity").getAsDouble(), 0);
    }

    @Test
    public void anUnknownSessionGoesBackToTheLoginAndNewBaseDataIsInstalled() throws Exception {
        Choose choose = login(new String[]{ZHANG}, 15);
        // The server now reports data version 4, so the next order confirm first downloads and
        // installs the new base data, which Api.Data then holds.
        server().addProperty("dataVersion", "4");
        pause();
        ((EditText) choose.findViewById(R.id.orderCode)).setText("1001");
        choose.findViewById(R.id.btnConfirm).performClick();
        updateBaseData();
        assertEquals("4", Api.Data);
        TestApp.server.forgetSessions();
        // With the sessions forgotten, opening an order lands on the tablet login screen with the
        // failed-info toast instead of the order card.
        open(choose, 1001, Login_tablet.class);
        toasted("获取信息失败！请重新登录");
    }
}
