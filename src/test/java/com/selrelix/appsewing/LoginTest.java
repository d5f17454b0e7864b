/*
 * Tests for the three login flows the splash screen can lead to: PDA in portrait, tablet in
 * landscape and TV, each run against the test server. They check the menu or screen reached, the
 * supplier and base data taken from the server, and how a scanned badge that was refused, dropped
 * or unanswered is handled. Badges are fed through the text field each login screen listens on.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.selrelix.appsewing.IPC.Choose;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.PDA.FunctionSelect;
import com.selrelix.appsewing.PDA.loginPDA;
import com.selrelix.appsewing.TV.BoardActivity;
import com.selrelix.appsewing.TV.WorkerDataAdapter;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.RFID_data;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/** The three logins through the server replacement, from SplashActivity's choice of screen. */
public class LoginTest extends AppTest {

    @Test
    @Config(qualifiers = "port")
    public void pdaLoginShowsTheMenuOfTheWorkersRoles() throws Exception {
        loginPDA login = splash(loginPDA.class);
        EditText barcode = login.findViewById(R.id.barcode);
        // Two badges are logged in together. The first confirm installs base data, and only the
        // second confirm, after the update, opens the menu.
        badge(barcode, "06101k7m2p9x4");
        badge(barcode, "06103b5n0q2v7");
        login.findViewById(R.id.pdaConfirm).performClick();
        updateBaseData();
        login.findViewById(R.id.pdaConfirm).performClick();
        FunctionSelect menu = follow(FunctionSelect.class);
        // The six menu entries shown for this pair of workers. shape_confirm stays hidden because
        // neither of them has the role it needs.
        for (int shown : new int[]{R.id.blanking, R.id.on_shelf, R.id.off_shelf, R.id.bind_shelf, R.id.bind_cargo, R.id.btnDashM}) {
            assertEquals(View.VISIBLE, menu.findViewById(shown).getVisibility());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.shape_confirm).getVisibility());

        // after 退出 the login's 注销 ends the session, and the next group logs in afresh, with
        // its own supplier
        menu.findViewById(R.id.logout).performClick();
        login.findViewById(R.id.logoutPda).performClick();
        // Logout clears the session asynchronously, so the test waits for Api.Session to empty
        // before the next badge.
        waitUntil(() -> Api.Session.isEmpty());
        badge(barcode, "06104h4j6l8c1");
        assertEquals("赵六", text(login, R.id.loggedUser));
        login.findViewById(R.id.pdaConfirm).performClick();
        follow(FunctionSelect.class);
        // ZHAO's login switches the supplier to 105, the supplier the tablet card test shows for
        // the same badge.
        assertEquals(105, Api.supplier);
    }

    @Test
    @Config(qualifiers = "land")
    public void ipcLoginUpdatesTheBaseDataAndOpensChooseWithTheChosenProcesses() throws Exception {
        Choose choose = ipcLogin(this, new String[]{"06101k7m2p9x4", "06102r3t8w1z6"}, 12, 18);
        assertEquals("已选工序:裁剪,熨烫", ((TextView) choose.findViewById(R.id.steps_content)).getText().toString());
        // The login also leaves the app pointed at the test server's address.
        assertEquals(TestApp.server.url(), Api.EndPoint);
    }

    @Test
    @Config(qualifiers = "land-television")
    public void tvLoginOpensTheBoard() {
        UiModeManager uiMode = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        // The TV qualifier alone does not set the system UI mode, so the UiModeManager shadow is
        // set to television too.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        com.selrelix.appsewing.TV.Login_tablet login = splash(com.selrelix.appsewing.TV.Login_tablet.class);
        badge(login.findViewById(R.id.username), "06104h4j6l8c1");
        BoardActivity board = follow(BoardActivity.class);
        waitUntil(() -> BoardTest.shows(board, WorkerDataAdapter.class, R.id.linearLayoutWorker));
        // The board's first chart is expected to hold two data sets once the worker list shows.
        assertEquals(2, ((BarChart) board.findViewById(R.id.board_chart_1)).getData().getDataSets().size());
    }

    @Test
    @Config(qualifiers = "port")
    public void aBadgeWhoseLoginGotNoAnswerIsTakenWhenScannedAgain() throws Exception {
        loginPDA login = splash(loginPDA.class);
        EditText barcode = login.findViewById(R.id.barcode);
        String server = Api.EndPoint;
        // Port 0 binds a free port, and the socket closes when the block ends. Requests to that
        // port are refused, so the badge gets no answer and a timeout toast.
        try (ServerSocket closed = new ServerSocket(0)) {
            Api.EndPoint = "http://127.0.0.1:" + closed.getLocalPort();
        }
        scan(barcode, "06101k7m2p9x4");
        toasted("网络请求超时");
        Api.EndPoint = server;
        // After the address is restored, the same badge logs in. A badge that got no answer is not
        // remembered as already scanned.
        badge(barcode, "06101k7m2p9x4");
    }

    @Test
    @Config(qualifiers = "port")
    public void aBadgeWithoutItsPrefixIsRefused() {
        // Only the first digits differ from a valid badge, and the scan is refused before any user
        // is stored.
        scan(splash(loginPDA.class).findViewById(R.id.barcode), "07101k7m2p9x4");
        toasted("无效条码！");
        assertTrue(RFID_data.UsersMap.isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void aBadgeDroppedAsTooQuickIsTakenWhenScannedAgain() {
        com.selrelix.appsewing.IPC.Login_tablet login = splash(com.selrelix.appsewing.IPC.Login_tablet.class);
        EditText field = login.findViewById(R.id.username);
        // the second, within the second of the first: dropped, and taken when scanned again
        twoBadgesAtOnce(field, "06101k7m2p9x4", "06102r3t8w1z6");
        pause();
        waitUntil(() -> text(login, R.id.user_list).equals("张三"));
        badge(field, "06102r3t8w1z6");
        waitUntil(() -> text(login, R.id.user_list).equals("张三,李四"));
    }

    @Test
    @Config(qualifiers = "land")
    public void aWrongCodeShowsTheServersRefusal() {
        com.selrelix.appsewing.IPC.Login_tablet login = splash(com.selrelix.appsewing.IPC.Login_tablet.class);
        // The badge keeps the valid prefix, so it reaches the server, and the server's refusal is
        // shown as a toast with no user stored.
        scan(login.findViewById(R.id.username), "06101aaaaaaaa");
        toasted("工号或密码错误");
        assertTrue(RFID_data.UsersMap.isEmpty());
    }
}
