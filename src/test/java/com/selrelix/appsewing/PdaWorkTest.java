/*
 * Runs the PDA's process, yield and shelf screens under Robolectric against the test server. Each
 * test logs in through pdaLogin with one or more of the four codes, moves from FunctionSelect
 * through dialogs and scanned codes, and checks toasts, screen text and the server's wage, roll,
 * remnant and pick records. processes() is the shared way into ChooseM. Several tests call
 * forgetSessions on the server to show that a lost session leads back to loginPDA.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selrelix.appsewing.PDA.ChooseM;
import com.selrelix.appsewing.PDA.DashBoardM;
import com.selrelix.appsewing.PDA.DistributionBind;
import com.selrelix.appsewing.PDA.FunctionSelect;
import com.selrelix.appsewing.PDA.GroundOff;
import com.selrelix.appsewing.PDA.Grounding;
import com.selrelix.appsewing.PDA.Scan;
import com.selrelix.appsewing.PDA.ViewYieldM;
import com.selrelix.appsewing.PDA.loginPDA;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The PDA's process work, yields and shelves through the server replacement. */
@Config(qualifiers = "port")
public class PdaWorkTest extends AppTest {
    /**
     * PDA login codes. pdaLogin takes several at once: one test logs in two of them, and both are
     * paid for the same process.
     */
    static final String ZHANG = "06101k7m2p9x4", LI = "06102r3t8w1z6", WANG = "06103b5n0q2v7", ZHAO = "06104h4j6l8c1";

    /** The process button, then the processes ticked (none: all of them). */
    static ChooseM processes(FunctionSelect menu, int... processes) {
        menu.findViewById(R.id.btnDashM).performClick();
        AlertDialog dialog = dialog();
        tickProcesses(dialog, processes);
        // With no ids given, the neutral button is pressed, which the next test shows selects all
        // five processes. Otherwise the positive button confirms the ticked ones.
        dialog.getButton(processes.length == 0 ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
        return follow(ChooseM.class);
    }

    @Test
    public void theProcessButtonRefusesNoProcessAndOpensChooseMWithTheChosenOnes() throws Exception {
        FunctionSelect menu = pdaLogin(ZHANG);
        menu.findViewById(R.id.btnDashM).performClick();
        // Confirming with nothing ticked is refused, and no screen opens.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        toasted("工序不能为空");
        ChooseM choose = processes(menu, 15, 18);
        // Processes 15 and 18 are shown by name, joined with commas after the label.
        assertEquals("已选工序:车缝,熨烫", text(choose, R.id.processTxtCheckedM));
        ChooseM all = processes(menu);
        assertEquals("已选工序:裁剪,车缝,熨烫,抱枕缝制,帘体缝制", text(all, R.id.processTxtCheckedM));
        // Once sessions are forgotten, the same button leads to loginPDA instead of the dialog.
        TestApp.server.forgetSessions();
        pause();
        menu.findViewById(R.id.btnDashM).performClick();
        follow(loginPDA.class);
    }

    @Test
    public void chooseMOpensCurtainOrdersAndRefusesTheOtherParts() throws Exception {
        ChooseM choose = processes(pdaLogin(ZHANG), 15);
        EditText order = choose.findViewById(R.id.order);
        // Order codes are refused by kind: two order types get their own toasts, and "012" is
        // refused as no order label at all.
        scan(order, "011004");
        toasted("暂不支持此订单类型");
        scan(order, "011006");
        toasted("暂仅支持成品窗帘");
        scan(order, "012");
        toasted("不是正确的订单标签！");
        scan(order, "011001");
        DashBoardM board = follow(DashBoardM.class);
        assertEquals("成品帘A", text(board, R.id.productTxtM));
        // a lost session leads back to the PDA's own login
        TestApp.server.forgetSessions();
        pause();
        board.findViewById(R.id.btnCompleteM).performClick();
        follow(loginPDA.class);
        // A scan in ChooseM after the session is gone also leads to loginPDA.
        scan(order, "011001");
        follow(loginPDA.class);
    }

    @Test
    public void dashBoardMShowsTheOrderAndSendsTheOnlyOpenProcessAtOnce() throws Exception {
        ChooseM choose = processes(pdaLogin(ZHANG, LI), 15);
        scan(choose.findViewById(R.id.order), "011001");
        DashBoardM board = follow(DashBoardM.class);
        assertEquals("王女士", text(board, R.id.supplierTxtM));
        assertEquals("3.0", text(board, R.id.widthTxtM));
        assertEquals("对开", text(board, R.id.pieceTxtM));
        assertEquals("打孔", text(board, R.id.complexTxtM));
        assertEquals("绑带: 同布绑带加急； ", text(board, R.id.psTxtM));
        // Only process 15 is open, so completing sends at once without a dialog. Each logged-in
        // worker gets a wage entry of 4.5 for order 1001.
        board.findViewById(R.id.btnCompleteM).performClick();
        waitUntil(board::isFinishing);
        assertEquals(List.of("101:15:4.5", "102:15:4.5"), wages(1001));
    }

    @Test
    public void dashBoardMFollowsSupplier105AndChoosesAmongOpenProcesses() throws Exception {
        ChooseM choose = processes(pdaLogin(ZHAO));
        scan(choose.findViewById(R.id.order), "011002");
        DashBoardM board = follow(DashBoardM.class);
        assertEquals("4.0", text(board, R.id.widthTxtM));
        assertEquals("韩式打褶", text(board, R.id.complexTxtM));
        assertEquals("主布:雪尼尔面料 2 * 9个褶", text(board, R.id.psTxtM));
        board.findViewById(R.id.btnCompleteM).performClick();
        // With every process chosen, more than one is open, so completing asks which to send, and
        // only 15 is ticked.
        AlertDialog dialog = dialog();
        tickProcesses(dialog, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(board::isFinishing);
        // 车缝 by width: 3.0 a metre × 4.0 m
        assertEquals(List.of("104:15:12.0"), wages(1002));
    }

    @Test
    public void viewYieldMShowsTheChosenWorkersDay() throws Exception {
        ChooseM choose = processes(pdaLogin(ZHAO));
        choose.findViewById(R.id.bt_view_yield).performClick();
        ViewYieldM yield = follow(ViewYieldM.class);
        // Querying before a worker and a date are chosen is refused.
        click(yield.findViewById(R.id.bt_query_yield));
        toasted("选择错误！");
        yield.findViewById(R.id.tv_select_worker).performClick();
        android.app.AlertDialog workers = dialog();
        workers.getListView().performItemClick(null, 0, 0);
        assertEquals("赵六", text(yield, R.id.tv_select_worker));
        yield.findViewById(R.id.tv_select_date).performClick();
        android.app.Dialog picker = dialog();
        LocalDate today = LocalDate.now();
        DatePicker day = (DatePicker) find(picker.getWindow().getDecorView(), v -> v instanceof DatePicker);
        // DatePicker months count from zero, hence getMonthValue() - 1. The label then shows month
        // and day, zero-padded, such as 03-07.
        day.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        press("确定");
        assertEquals(String.format("%02d-%02d", today.getMonthValue(), today.getDayOfMonth()), text(yield, R.id.tv_select_date));
        yield.findViewById(R.id.bt_query_yield).performClick();
        // The result arrives after a request, so the test waits on the count label before reading
        // the total.
        waitUntil(() -> text(yield, R.id.y_totalCount).equals("总共完成工序1个"));
        assertEquals("合计17.6元", text(yield, R.id.y_totalPrice));
    }

    @Test
    public void rollsArePutOnAShelfAndTakenOff() throws Exception {
        FunctionSelect menu = pdaLogin(ZHANG);
        menu.findViewById(R.id.on_shelf).performClick();
        Grounding on = follow(Grounding.class);
        EditText code = on.findViewById(R.id.order);
        // "113" is too short and "1130l" has a letter in its number part, so both are refused.
        // 10B02 sets the current shelf to B-02.
        scan(code, "113");
        toasted("请先输入合法的条码！");
        scan(code, "1130l");
        toasted("请先输入合法的条码！");
        scan(code, "10B02");
        waitUntil(() -> text(on, R.id.shelf).equals("当前货架号：B-02"));
        scan(code, "11301");
        shown("操作成功!");
        // The roll is stored with shelf 8, the number the server gives B-02, as it does again in
        // the binding test.
        assertEquals(8, item("rolls", 301).get("shelf").getAsInt());
        scan(code, "12401");
        assertEquals(7, item("odds", 401).get("shelf").getAsInt());
        // clear empties the current shelf, leaving only the label.
        on.findViewById(R.id.clear).performClick();
        assertEquals("当前货架号：", text(on, R.id.shelf));

        menu.findViewById(R.id.off_shelf).performClick();
        GroundOff off = follow(GroundOff.class);
        scan(off.findViewById(R.id.order), "1130Z");
        toasted("请先输入合法的条码！");
        scan(off.findViewById(R.id.order), "11302");
        shown("操作成功!");
        // Taking a roll off removes its shelf field entirely instead of storing a zero.
        assertFalse(item("rolls", 302).has("shelf"));
    }

    @Test
    public void rollsRemnantsAndOrdersAreBoundToTheScannedShelf() throws Exception {
        FunctionSelect menu = pdaLogin(LI);
        menu.findViewById(R.id.bind_shelf).performClick();
        Scan bind = follow(Scan.class);
        EditText code = bind.findViewById(R.id.order);
        // Nothing can be bound before a shelf has been scanned.
        scan(code, "11303");
        toasted("请先绑定货架！");
        scan(code, "10B02");
        waitUntil(() -> text(bind, R.id.shelf).contains("B-02"));
        scan(code, "1130E");
        toasted("请先输入合法的条码！");
        scan(code, "11303");
        shown("操作成功!");
        assertEquals(8, item("rolls", 303).get("shelf").getAsInt());
        scan(code, "12402");
        shown("操作成功!");
        assertEquals(8, item("odds", 402).get("shelf").getAsInt());

        menu.findViewById(R.id.bind_cargo).performClick();
        DistributionBind pick = follow(DistributionBind.class);
        EditText order = pick.findViewById(R.id.order);
        scan(order, "10A01");
        waitUntil(() -> text(pick, R.id.shelf).contains("A-01"));
        scan(order, "011005");
        shown("操作成功!");
        // The order is bound to A-01, stored as 7 on the second pick record.
        assertEquals(7, server().getAsJsonArray("picks").get(1).getAsJsonObject().get("shelf").getAsInt());
        scan(order, "02");
        toasted("请先输入合法的条码！");
    }

    @Test
    public void logoutGoesBackToTheLoginAndTwoBacksLeaveTheApp() throws Exception {
        FunctionSelect menu = pdaLogin(ZHANG);
        menu.findViewById(R.id.on_shelf).performClick();
        Grounding on = follow(Grounding.class);
        on.findViewById(R.id.logout).performClick();
        follow(loginPDA.class);
        assertTrue(on.isFinishing());

        // The first back only shows a toast. The second calls System.exit(0), which the temporary
        // SecurityManager turns into a SecurityException so that the test JVM keeps running.
        input();
        menu.onBackPressed();
        toasted("再按一次退出程序");
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission means only the exit is intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            menu.onBackPressed();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The old manager is restored even if the back press fails.
            System.setSecurityManager(system);
        }
        // The activity is already finishing when the exit is attempted.
        assertTrue(menu.isFinishing());
    }
}
