/*
 * Drives the TV board under Robolectric: each test logs in on the tablet login screen with a
 * badge, follows to BoardActivity and waits for the worker table, then reads chart series, summary
 * texts and table cells. The board alternates between the worker table and the day's order table.
 * runUntil advances the screen's clock step by step until a switch is seen, and records the wall
 * time of each step. polls and the last test read private handler and message-queue fields by
 * reflection to count queued table checks and pending page-up callbacks.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.selrelix.appsewing.TV.BoardActivity;
import com.selrelix.appsewing.TV.LJLinearLayoutManager;
import com.selrelix.appsewing.TV.Login_tablet;
import com.selrelix.appsewing.TV.OrderDataAdapter;
import com.selrelix.appsewing.TV.WorkerDataAdapter;
import com.selrelix.appsewing.Uitilitys.RFID_data;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The kanban board after a TV login: the summary charts and the alternating tables. */
@Config(qualifiers = "land-television")
public class BoardTest extends AppTest {

    /**
     * Runs before every test so the UI mode service reports a television, alongside the
     * land-television resource qualifier of the class.
     */
    @Before
    public void television() {
        shadowOf((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Shared setup: the board is returned only once the worker table and its heading are visible,
     * so the first fetch has landed before any assertion.
     */
    private BoardActivity board() {
        Login_tablet login = splash(Login_tablet.class);
        badge(login.findViewById(R.id.username), "06104h4j6l8c1");
        BoardActivity board = follow(BoardActivity.class);
        waitUntil(() -> shows(board, WorkerDataAdapter.class, R.id.linearLayoutWorker));
        return board;
    }

    /** The board shows this table, and the table it fetched last is this one. */
    static boolean shows(BoardActivity board, Class<?> table, int heading) {
        // The adapter class alone is not enough; the heading of that table must also be VISIBLE.
        return table.isInstance(((RecyclerView) board.findViewById(R.id.tableView)).getAdapter())
                && board.findViewById(heading).getVisibility() == View.VISIBLE;
    }

    /** The y values of a series of a chart, as "a,b,…". */
    private static String series(BarLineChartBase<?> chart, int set) {
        List<String> values = new ArrayList<>();
        // The cast to DataSet reaches getEntries; each y is truncated to an int, so 2.7 would read
        // as 2.
        for (Object entry : ((DataSet<?>) chart.getData().getDataSets().get(set)).getEntries()) {
            values.add(String.valueOf((int) ((Entry) entry).getY()));
        }
        return String.join(",", values);
    }

    /**
     * The board's clock runs on until the condition holds; gives the longest the screen was held
     * up in one step.
     */
    private static long runUntil(BooleanSupplier condition) {
        long slowest = 0;
        // At most 600 steps of idleFor(100); the loop stops as soon as the condition holds, and
        // the assertion after it fails the test if it never did.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            long start = System.nanoTime();
            idleFor(100);
            // Wall time of the step in nanoseconds; the largest is returned so a caller can check
            // that no single step held the main thread for long.
            slowest = Math.max(slowest, System.nanoTime() - start);
            try {
                // A short real sleep between steps gives threads outside the main looper time to
                // deliver their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
        return slowest;
    }

    private static String cell(RecyclerView table, int position, int id) {
        RecyclerView.Adapter adapter = table.getAdapter();
        // A fresh holder with a throwaway parent and view type 0 is bound at the position, so the
        // text comes from the adapter's binding whichever rows are laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app()), 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theChartsShowTheSevenDaysOfEachSeriesAndTheirSums() {
        BoardActivity board = board();
        // pushed and completed orders of the last seven days
        BarChart pushed = board.findViewById(R.id.board_chart_1);
        // The first series sums to 2+2+1+1+2+2+1 = 11, the pushed count in the summary text below.
        assertEquals("2,2,1,1,2,2,1", series(pushed, 0));
        assertEquals("0,0,0,1,2,0,1", series(pushed, 1));
        assertEquals("推送量", pushed.getData().getDataSets().get(0).getLabel());
        // orders due each day, stacked not shipped over shipped
        BarChart due = board.findViewById(R.id.board_chart_3);
        assertEquals("0,0,0,0,1,1,3", series(due, 0));
        // The last due day totals 3, and the first stacked value of its entry is 2.
        assertEquals(2f, due.getData().getDataSets().get(0).getEntries().get(6).getYVals()[0], 0);
        // pushed and shipped: 11 pushed, 3 shipped
        assertEquals("0,0,0,0,1,1,1", series(board.findViewById(R.id.board_chart_4), 1));
        // 11 pushed against the 3 shipped of chart 4's second series (0+0+0+0+1+1+1) gives the gap
        // of 8 shown in red below.
        assertEquals("过去7日，推送订单11套,完成订单3套,", ((TextView) board.findViewById(R.id.tv_content_1)).getText().toString());
        TextView balance = board.findViewById(R.id.tv_content_1_1);
        assertEquals("产能<销售 8套", balance.getText().toString());
        assertEquals(Color.RED, balance.getCurrentTextColor());
        // the next seven days: 6 orders to ship
        assertEquals("1,1,1,1,1,1,0", series(board.findViewById(R.id.board_chart_5), 1));
        // 1+1+1+1+1+1+0 = 6 orders to ship over seven days, reported as one a day.
        assertEquals("未来7日需发货6套,每日需完成1套", ((TextView) board.findViewById(R.id.tv_content_2)).getText().toString());
    }

    @Test
    public void theTablesAlternateBetweenWorkersAndTheDaysOrdersEachFetchedAtTheSwitch() {
        BoardActivity board = board();
        RecyclerView table = board.findViewById(R.id.tableView);
        // Five worker rows; row 3 is read through cell, not through the laid-out views.
        assertEquals(5, table.getAdapter().getItemCount());
        assertEquals("赵六", cell(table, 3, R.id.tv_Name));
        assertEquals("1", cell(table, 3, R.id.tv_Quantity));
        assertEquals(View.VISIBLE, board.findViewById(R.id.linearLayoutWorker).getVisibility());

        // Waits for the clock-driven switch to the order table and its heading.
        runUntil(() -> shows(board, OrderDataAdapter.class, R.id.linearLayoutOrder));
        assertEquals(3, table.getAdapter().getItemCount());
        assertEquals("今日已完成发货1套，待完成2套", ((TextView) board.findViewById(R.id.tv_content_3)).getText().toString());
        assertEquals("窗幔缝制", cell(table, 0, R.id.tv_process));
        assertEquals(View.VISIBLE, board.findViewById(R.id.linearLayoutOrder).getVisibility());

        // A new wage for user 101 today is added to the test server before the switch back, so the
        // worker table shows it only if it is fetched again at that switch.
        JsonObject wage = new JsonObject();
        wage.addProperty("user", 101);
        wage.addProperty("work", 1001);
        wage.addProperty("process", 15);
        wage.addProperty("price", 4.5);
        wage.addProperty("time", LocalDate.now() + "T11:00:00");
        server().getAsJsonArray("wages").add(wage);
        runUntil(() -> shows(board, WorkerDataAdapter.class, R.id.linearLayoutWorker));
        // Row 0's quantity is now 1, after the wage added since the first worker fetch.
        assertEquals("1", cell(table, 0, R.id.tv_Quantity));
    }

    @Test
    public void theTvLoginRefusesABadgeWithoutItsPrefixAndLogsEveryoneOut() {
        Login_tablet login = splash(Login_tablet.class);
        // A badge without the expected prefix is refused with a toast before the valid one is
        // tried.
        scan(login.findViewById(R.id.username), "0710aaaaaaaa1");
        toasted("无效条码！");
        badge(login.findViewById(R.id.username), "06104h4j6l8c1");
        BoardActivity board = follow(BoardActivity.class);
        waitUntil(() -> shows(board, WorkerDataAdapter.class, R.id.linearLayoutWorker));
        // The logout button is on the login screen, still reachable behind the board; the wait is
        // on the shared user map emptying.
        login.findViewById(R.id.button_logout).performClick();
        waitUntil(RFID_data.UsersMap::isEmpty);
        assertEquals(getString(R.string.hint_first), ((TextView) login.findViewById(R.id.welcomeHint)).getText().toString());
    }

    @Test
    public void aTvBadgeDroppedAsTooQuickLeavesTheFirstToLogIn() {
        Login_tablet login = splash(Login_tablet.class);
        // Two badges presented together; only the first remains in the shared user map once the
        // board opens.
        twoBadgesAtOnce(login.findViewById(R.id.username), "06104h4j6l8c1", "06105d9f3g5s2");
        follow(BoardActivity.class);
        assertEquals(Collections.singleton("06104h4j6l8c1"), RFID_data.UsersMap.keySet());
    }

    @Test
    public void aFailedFetchIsToldWithoutHoldingUpTheBoardAndTriedAgain() {
        board();
        TestApp.server.publishApp("4.2", new byte[1]);
        // the order fetch fails, then the worker fetch the next switch makes
        int toasts = ShadowToast.shownToastCount();
        // Two more toasts must appear, and no clock step may take a second (1_000_000_000 ns) of
        // wall time, so the failures are reported without blocking the main thread.
        assertTrue(runUntil(() -> ShadowToast.shownToastCount() == toasts + 2) < 1_000_000_000L);
    }

    /** The board's table checks queued on its screen's clock. */
    private static int polls(BoardActivity board) {
        // Reads private fields by reflection: the board's handler, then the main looper's pending
        // message list, walked through each message's next link.
        Handler handler = ReflectionHelpers.getField(board, "mHandler");
        int polls = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Only messages of that handler with what 10086 count; other handlers' messages on the
            // same queue are skipped.
            if (m.getTarget() == handler && m.what == 10086) {
                polls++;
            }
        }
        return polls;
    }

    @Test
    public void theBoardShownAgainChecksItsTableOnceAndStopsPagingWhenClosed() {
        BoardActivity board = board();
        // A full hide-and-show cycle; after a second of clock exactly one table check must be
        // queued, not one per resume.
        controller(board).pause().stop().restart().resume();
        idleFor(1000);
        assertEquals(1, polls(board));
        LJLinearLayoutManager pager = (LJLinearLayoutManager) ((RecyclerView) board.findViewById(R.id.tableView)).getLayoutManager();
        // After destroy, the layout manager's handler must hold no pending page-up runnable, read
        // by reflection.
        controller(board).pause().stop().destroy();
        Handler handler = ReflectionHelpers.getField(pager, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(pager, "pageUpRunnable")));
    }
}
