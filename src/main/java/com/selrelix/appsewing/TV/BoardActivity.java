/*
 * Shows a TV dashboard: four charts drawn once from a JSON report passed in the launching intent,
 * and a table that alternates between worker rows and order rows fetched from the server. onCreate
 * binds the views. onStart parses the intent extra, renders the charts, starts with the worker
 * table, then arms a 300 ms poll on the main-thread handler. Whenever the table's layout manager
 * reports that the list has scrolled to its end, the poll posts a runnable that requests the other
 * table, using the flag field to tell which table is showing. Both requests go through the shared
 * app Volley queue, and on success their callbacks replace the table adapter.
 */
package com.selrelix.appsewing.TV;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.BoardOrderResponse;
import com.selrelix.appsewing.Entity.BoardOrders;
import com.selrelix.appsewing.Entity.BoardResponse;
import com.selrelix.appsewing.Entity.BoardWorkerResponse;
import com.selrelix.appsewing.ICodeSplit.NumberFormatter;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BoardActivity extends AppCompatActivity {

    ImageView image_view_1,image_view_2;

    TextView tv_content_1,tv_content_1_1,tv_content_2,tv_content_3;

    BarChart board_chart_1,board_chart_3;

    LineChart board_chart_4,board_chart_5;

    /**
     * Parsed from the intent's "response" extra in onStart; it is null when the extra is missing,
     * and then RenderView draws nothing.
     */
    BoardResponse boardResponse;

    /**
     * Taken from App.getRequestQueue by whichever fetch runs first, then reused by both fetches.
     */
    RequestQueue board_queue;

    LinearLayout linearLayoutWorker;
    LinearLayout linearLayoutOrder;
    RecyclerView tableView;
    /**
     * Custom manager; the poll calls its isEnd result to decide when to switch tables.
     */
    LJLinearLayoutManager linearLayoutManager;
    List<BoardWorkerResponse> workerResponseList=null;
    /**
     * Holds the latest order rows; the worker fetch resets it to null, so only the visible table's
     * data is kept.
     */
    List<BoardOrders> boardOrdersList=null;

    private static final int WhiteColor = Color.WHITE;

    private static final String AxisLineColor = "#657ca8";

    private static final String AxisGridColor = "#0D1D3E";

    private static final int LabelCount = 7;

    private static final float ValueTextSize = 8f;

    /**
     * With AxisMinimum 1, the x axis spans seven one-unit slots from 1 to 8, one per data key, and
     * LabelCount gives seven labels to match; points placed at index + 1.5 sit in the middle of
     * slot index.
     */
    private static final int AxisMaximum = 8;

    private static final int AxisMinimum = 1;

    /**
     * True once GetOrderData has started and false once GetWorkerData has, so the scroll-end
     * runnable fetches whichever table is not showing.
     */
    private boolean flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_tv);
        // Views must be bound here, because onStart renders into them.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 每300ms检查一次列表是否已滚动到底，到底后切换到另一张表
    private final  Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // The message reschedules itself every 300 ms for as long as it is not removed;
            // onDestroy removes it for good, while onStart and the error callbacks remove it and
            // re-arm it at once.
            switch (msg.what) {
                case 10086:
                    // The switch is posted rather than run inline, so it executes after this
                    // message returns, on the same main thread.
                    if(linearLayoutManager.isEnd())
                        mHandler.post(mTimeCounterRunnable);
                    mHandler.sendEmptyMessageDelayed(10086, 300);
                    break;
            }
        }

    };

    /**
     * With flag true, meaning orders are showing, it loads workers, otherwise orders; each fetch
     * flips flag itself, so successive scroll-ends alternate the two tables.
     */
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            if (flag) {
                GetWorkerData();
            } else {
                GetOrderData();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The report JSON arrives as a string extra and is parsed with Gson into BoardResponse.
        String response = getIntent().getStringExtra("response");
        Gson gson=new Gson();
        boardResponse = gson.fromJson(response,BoardResponse.class);
        RenderView(boardResponse);
        image_view_1.setVisibility(View.INVISIBLE);
        linearLayoutOrder.setVisibility(View.INVISIBLE);
        image_view_2.setVisibility(View.VISIBLE);
        linearLayoutWorker.setVisibility(View.VISIBLE);
        // Always starts with the worker table; onStart runs again each time the activity comes
        // back to the foreground, which re-parses, re-renders and refetches.
        GetWorkerData();

        // Polling starts 100 ms after the first request is queued; a restart replaces the earlier
        // poll, so one runs.
        mHandler.removeMessages(10086);
        mHandler.sendEmptyMessageDelayed(10086, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both the posted runnable and the pending message stops the poll, so the handler
        // starts no further switch.
        mHandler.removeCallbacks(mTimeCounterRunnable);
        mHandler.removeMessages(10086);
        finish();
    }

    private void GetOrderData(){
        // flag flips as soon as the switch starts, not when data arrives, so the next switch goes
        // back to workers even if this request fails.
        this.flag=true;
        image_view_1.setVisibility(View.VISIBLE);
        linearLayoutOrder.setVisibility(View.VISIBLE);
        image_view_2.setVisibility(View.INVISIBLE);
        linearLayoutWorker.setVisibility(View.INVISIBLE);
        String url= Api.EndPoint+"/kanban/order";
        // The app's queue is taken once and serves both requests.
        if (board_queue==null)
            board_queue = App.getRequestQueue();
        GsonRequest<BoardOrderResponse> request = new GsonRequest<>(
                url,
                BoardOrderResponse.class,
                Request.Method.GET,
                null,

                t -> {
                    StringBuilder createDtBuilder=new StringBuilder();
                    createDtBuilder.append("今日已完成发货").append(t.getFinish()).append("套，待完成").append(t.getUnfinish()).append("套");
                    tv_content_3.setText(createDtBuilder);
                    boardOrdersList=t.getOrders();
                    Calendar ca = Calendar.getInstance();
                    // Every order gets today's date as month.day; Calendar.MONTH is zero-based,
                    // hence the + 1, so 5 March becomes "3.5".
                    for (BoardOrders order : boardOrdersList) {
                        order.setSendDate((ca.get(Calendar.MONTH) + 1)+"."+ca.get(Calendar.DATE));
                    }
                    // A new adapter replaces the current one, which swaps the table from worker
                    // rows to order rows.
                    OrderDataAdapter adapter = new OrderDataAdapter(boardOrdersList);
                    tableView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                },
                error -> {
                        try {
                            // The body is decoded with the charset named in the response headers;
                            // when error.networkResponse is null the dereference throws, and the
                            // last catch shows that exception's message.
                            String response = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            // A 401 only shows the re-login message and leaves the 300 ms poll as
                            // it is; any other status shows the server's body text.
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                                // The next check waits 1.5 s, without holding up the screen.
                                mHandler.removeMessages(10086);
                                mHandler.sendEmptyMessageDelayed(10086, 1500);
                            }
                        } catch (UnsupportedEncodingException e1) {
                            // Thrown when parseCharset names a charset the platform does not
                            // support.
                            Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                });
        board_queue.add(request);
    }

    private void GetWorkerData(){
        // flag false marks the worker table as current, so the next scroll-end loads orders.
        this.flag=false;
        image_view_1.setVisibility(View.INVISIBLE);
        linearLayoutOrder.setVisibility(View.INVISIBLE);
        image_view_2.setVisibility(View.VISIBLE);
        linearLayoutWorker.setVisibility(View.VISIBLE);
        // The finished/unfinished summary is cleared because only the order view fills it.
        tv_content_3.setText("");
        String url= Api.EndPoint+"/kanban/worker";

        if (board_queue==null)
            board_queue = App.getRequestQueue();
        GsonRequest<BoardWorkerResponse[]> request = new GsonRequest<>(
                url,
                BoardWorkerResponse[].class,
                Request.Method.GET,
                null,

                t -> {
                    // The JSON array becomes a list for the adapter and the loop below.
                    workerResponseList= Arrays.stream( t).collect(Collectors.toList());
                    for (BoardWorkerResponse w : workerResponseList) {
                        // Each worker is stamped with the current time passed through
                        // Utils.dealDateZone; if this fails for one worker the error is only
                        // logged, that worker keeps its previous value, and the rest are still
                        // stamped.
                        try {
                            w.setTimeCurrent(Utils.dealDateZone(new Date().toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Order rows are dropped once the worker table takes over.
                    boardOrdersList=null;
                    WorkerDataAdapter adapter = new WorkerDataAdapter(workerResponseList);
                    tableView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                },
                error -> {
                        try {
                            String response = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                                // The next check waits 1.5 s, without holding up the screen.
                                mHandler.removeMessages(10086);
                                mHandler.sendEmptyMessageDelayed(10086, 1500);
                            }
                        } catch (UnsupportedEncodingException e1) {
                            Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                });
        board_queue.add(request);
    }

    /**
     * Each of the report's four maps feeds one chart; every double[] must hold at least two
     * values, because all renderers read indexes 0 and 1.
     */
    private void RenderView(BoardResponse boardResponse){
        if(boardResponse==null)
            return;
        RenderView_1_2(boardResponse.data1,1);
        RenderView_3(boardResponse.data2);
        RenderView_4(boardResponse.data3);
        RenderView_5(boardResponse.data4);
    }

    /**
     * Forecast line chart: for each key, value[0] forms the first line and value[1] the second,
     * and the sum of value[1] gives the headline in tv_content_2.
     */
    private void RenderView_5(Map<String, double[]> data){
        LineChart chart=board_chart_5;
        StringBuilder info=new StringBuilder();
        final String[] dataKey = new String[data.size()];
        int index=0;
        List<Entry> entries1 = new ArrayList<Entry>();//上周平均产能
        List<Entry> entries2 = new ArrayList<Entry>();//需发货

        float total=0;
        // Keys are taken in the map's iteration order, which becomes their left-to-right order on
        // the x axis.
        for (Map.Entry<String,double[]> map : data.entrySet()){
            dataKey[index]=map.getKey();
            total += (float)map.getValue()[1];
            // x = index + 1.5 puts key 0 at 1.5, the middle of the first slot, and key 6 at 7.5.
            entries1.add(new Entry(index + 1.5f, (float) map.getValue()[0]));
            entries2.add(new Entry(index + 1.5f, (float) map.getValue()[1]));
            index = index + 1;
        }
        // The daily target is the total divided by a fixed 7, rounded: a total of 100 gives 100 /
        // 7 = 14.29, shown as 14.
        float eachDayFinish = Math.round(total / 7);
        info.append("未来7日需发货").append(Math.round(total)).append("套,每日需完成").append((int)eachDayFinish).append("套");
        tv_content_2.setText(info.toString());
        LineDataSet set1 = new LineDataSet(entries1, "上周平均产能");
        set1.setColor(Color.parseColor("#07BA79"));
        set1.setValueTextColor(WhiteColor);
        set1.setValueTextSize(ValueTextSize);
        set1.setCircleRadius(1f);

        // Dashes 0.6 long with 0.2 gaps, and no phase offset.
        set1.enableDashedLine(0.6f, 0.2f, 0f);
        // 与上一个数值相同时不重复显示
        float[] prevValue=new float[]{-1f};
        // The one-cell array lets the anonymous formatter remember the last label it produced; a
        // value equal to that one gets an empty label, so 5, 5, 6 are labelled "5.0", "", "6.0".
        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value!=prevValue[0]){
                    prevValue[0]=value;
                    return String.valueOf(value);
                }
                return "";
            }
        });


        LineDataSet set2 = new LineDataSet(entries2, "需发货");
        //修改图右上角的描述的颜色
        set2.setColor(Color.parseColor("#BF42FF"));
        set2.setValueTextColor(WhiteColor);
        set2.setValueTextSize(ValueTextSize);
        set2.setCircleRadius(1f);

        LineData lineData = new LineData(set1);
        lineData.addDataSet(set2);
        lineData.setValueTextColor(WhiteColor);
        chart.setData(lineData);
        chart.getDescription().setEnabled(false);//下描述
        chart.setDrawGridBackground(false);
        chart.getXAxis().setAxisMaximum(AxisMaximum);
        chart.getXAxis().setAxisMinimum(AxisMinimum);
        chart.getXAxis().setLabelCount(LabelCount, false);
        chart.getXAxis().setAxisLineColor(Color.parseColor(AxisLineColor));
        chart.getXAxis().setCenterAxisLabels(true);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);//X名称放底部
        chart.getXAxis().setDrawGridLines(false);//去掉X轴内部刻度线,就是与背景的格子挨着
        // Maps an x position back to its key: 1.5 gives (int)1.5 - 1 = 0, the first key; 0 and
        // anything above 7 get no label.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value==0||value>7) return "";
                return dataKey[(int)value-1];
            }
        });
        chart.getXAxis().setTextColor(WhiteColor);
        chart.getXAxis().setTextSize(ValueTextSize);

        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setAxisLineColor(Color.parseColor(AxisLineColor));
        chart.getAxisLeft().setGridColor(Color.parseColor(AxisGridColor));
        // Left-axis numbers are hidden and only the axis line and grid are drawn; the point values
        // carry the numbers.
        chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        chart.getAxisLeft().setTextColor(WhiteColor);
        chart.getAxisLeft().setTextSize(ValueTextSize);

        Legend l = chart.getLegend();
        l.setTextColor(WhiteColor);
    }

    /**
     * Past-seven-days line chart: value[0] is pushed orders and value[1] shipped orders, drawn as
     * two lines and summed for tv_content_1 and the comparison in tv_content_1_1.
     */
    private void RenderView_4(Map<String, double[]> data){
        LineChart chart=board_chart_4;
        StringBuilder info=new StringBuilder();
        final String[] dataKey = new String[data.size()];
        int index=0;
        List<Entry> entries1 = new ArrayList<Entry>();//推送
        List<Entry> entries2 = new ArrayList<Entry>();//已发货
        float totalPushed=0,totalShipped=0;
        for (Map.Entry<String,double[]> map : data.entrySet()){
            dataKey[index]=map.getKey();
            totalPushed += (float)map.getValue()[0];
            totalShipped += (float)map.getValue()[1];
            entries1.add(new Entry(index + 1.5f, (float) map.getValue()[0]));
            entries2.add(new Entry(index + 1.5f, (float) map.getValue()[1]));
            index = index + 1;
        }
        // The gap is pushed minus shipped, rounded: pushed 120 and shipped 135 give -15, so the
        // text reads capacity > sales 15, in green; a positive gap is red.
        float totalGap=Math.round(totalPushed-totalShipped);

        info.append("过去7日，推送订单").append(Math.round(totalPushed)).append("套,完成订单").append(Math.round(totalShipped)).append("套,");
        tv_content_1.setText(info.toString());
        // With a zero gap the text color is left as it was and the comparison shows "=".
        if(totalGap!=0)
            if(totalGap<0)//推送<发货 => 产能 > 销售
                tv_content_1_1.setTextColor(Color.GREEN);
            else
                tv_content_1_1.setTextColor(Color.RED);
        StringBuilder  info1=new StringBuilder();
        // The sign is already expressed by the comparison symbol, so only the absolute gap goes to
        // NumberFormatter.ChineseRound with 0 and is shown as an int.
        info1.append("产能").append(totalGap==0?"=":totalGap>0?"<":">").append("销售 ").append(NumberFormatter.ChineseRound(totalGap<0?-totalGap:totalGap,0).intValue()).append("套");
        tv_content_1_1.setText(info1.toString());

        LineDataSet set1 = new LineDataSet(entries1, "推送");
        set1.setColor(Color.parseColor("#BF42FF"));
        set1.setValueTextColor(WhiteColor);
        set1.setValueTextSize(ValueTextSize);
        set1.setCircleRadius(1f);
        
        LineDataSet set2 = new LineDataSet(entries2, "发货");
        //修改图右上角的描述的颜色
        set2.setColor(Color.parseColor("#07BA79"));
        set2.setValueTextColor(WhiteColor);
        set2.setValueTextSize(ValueTextSize);
        set2.setCircleRadius(1f);

        LineData lineData = new LineData(set1);
        lineData.addDataSet(set2);
        lineData.setValueTextColor(WhiteColor);
        chart.setData(lineData);
        chart.getDescription().setEnabled(false);//下描述
        chart.setDrawGridBackground(false);
        chart.getXAxis().setAxisMaximum(AxisMaximum);
        chart.getXAxis().setAxisMinimum(AxisMinimum);
        chart.getXAxis().setLabelCount(LabelCount, false);
        chart.getXAxis().setAxisLineColor(Color.parseColor(AxisLineColor));
        chart.getXAxis().setCenterAxisLabels(true);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);//X名称放底部
        chart.getXAxis().setDrawGridLines(false);//去掉X轴内部刻度线,就是与背景的格子挨着
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value==0||value>7) return "";
                return dataKey[(int)value-1];
            }
        });
        chart.getXAxis().setTextColor(WhiteColor);
        chart.getXAxis().setTextSize(ValueTextSize);

        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setAxisLineColor(Color.parseColor(AxisLineColor));
        chart.getAxisLeft().setGridColor(Color.parseColor(AxisGridColor));
        chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        chart.getAxisLeft().setTextColor(WhiteColor);
        chart.getAxisLeft().setTextSize(ValueTextSize);

        Legend l = chart.getLegend();
        l.setTextColor(WhiteColor);
    }

    /**
     * Grouped bar chart with value[0] and value[1] side by side for each key; flag picks the chart
     * and first-bar color, and with 1, the only value RenderView passes, that is board_chart_1 in
     * blue.
     */
    private void RenderView_1_2(Map<String, double[]> data,int flag){
        BarChart chart=null;
        String color = null;
        if(flag==1){
            chart=board_chart_1;
            color="#1C87F1";
        }   else {
            if(flag==2){
                color="#BF439B";
            } else {
                color="#07BA79";
            }
        }
        final String[] dataKey = new String[data.size()];
        int index=0;
        List<BarEntry> entries1 = new ArrayList<BarEntry>();//推送
        List<BarEntry> entries2 = new ArrayList<BarEntry>();//已发货

        for (Map.Entry<String,double[]> map : data.entrySet()){
            dataKey[index]=map.getKey();
            // x = index is provisional; groupBars below moves each group into place.
            entries1.add(new BarEntry(index, (float) map.getValue()[0]));
            entries2.add(new BarEntry(index, (float) map.getValue()[1]));
            index = index + 1;
        }

        BarDataSet set1 = new BarDataSet(entries1, "推送量");
        set1.setColor(Color.parseColor(color));
        set1.setValueTextSize(ValueTextSize);
        set1.setValueTextColor(WhiteColor);

        BarDataSet set2 = new BarDataSet(entries2, "完成量");
        //修改图右上角的描述的颜色
        set2.setColor(Color.parseColor("#07BA79"));
        set2.setValueTextColor(WhiteColor);
        set2.setValueTextSize(ValueTextSize);

        BarData barData = new BarData(set1);//柱状图表中柱状图的器数据
        barData.addDataSet(set2);
        // The group width is groupSpace + 2 × (barWidth + barSpace) = 0.48 + 2 × 0.26 = 1.0, so
        // with groupBars starting at 1 each group fills exactly one slot of the 1–8 axis under its
        // centered label; changing any of the three values breaks that fit.
        float groupSpace = 0.48f;
        float barSpace = 0.06f;
        float barWidth = 0.2f;
        barData.setBarWidth(barWidth);
        barData.setValueTextColor(WhiteColor);
        barData.groupBars(1f, groupSpace, barSpace);
        chart.setData(barData);

        RenderBarChartCommon(chart,dataKey);
    }

    /**
     * Stacked bars per key: value[0] forms the lower segment and value[1] the upper one, named
     * unshipped and shipped by the stack labels and colored in that order.
     */
    private void RenderView_3(Map<String, double[]> data){
        BarChart chart=board_chart_3;
        final String[] dataKey = new String[data.size()];
        int index=0;
        List<BarEntry> entries1 = new ArrayList<BarEntry>();//堆叠
        for (Map.Entry<String,double[]> map : data.entrySet()){
            dataKey[index]=map.getKey();
            // x = index + 1.5 centers each bar in its slot, as in the line charts; a width of 0.35
            // leaves space between bars.
            entries1.add(new BarEntry(index+1.5f, new float[]{(float) map.getValue()[0],(float) map.getValue()[1]}));
            index = index + 1;
        }

        BarDataSet set1 = new BarDataSet(entries1, "");
        set1.setStackLabels(new String[]{"未发货","已发货"});
        set1.setColors(Color.parseColor("#EB6472"), Color.parseColor("#07BA79"));
        set1.setValueTextSize(ValueTextSize);
        set1.setValueTextColor(WhiteColor);

        BarData barData = new BarData(set1);//柱状图表中柱状图的器数据
        barData.setBarWidth(0.35f);
        barData.setValueTextColor(WhiteColor);
        chart.setData(barData);
        chart.setDrawValueAboveBar(true);
        chart.setFitBars(true);
        RenderBarChartCommon(chart,dataKey);
    }

    /**
     * Axis, label and legend styling shared by both bar charts, called after setData; dataKey
     * feeds the same key lookup the line charts use.
     */
    private void RenderBarChartCommon(BarChart chart,String[] dataKey){
        chart.getDescription().setEnabled(false);//下描述
        chart.setDrawGridBackground(false);
        chart.getXAxis().setAxisMaximum(AxisMaximum);
        chart.getXAxis().setAxisMinimum(AxisMinimum);
        chart.getXAxis().setLabelCount(LabelCount, false);
        chart.getXAxis().setAxisLineColor(Color.parseColor(AxisLineColor));
        chart.getXAxis().setCenterAxisLabels(true);//柱状图分隔
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);//X名称放底部
        chart.getXAxis().setDrawGridLines(false);//去掉X轴内部刻度线,就是与背景的格子挨着
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value==0||value>7) return "";
                return dataKey[(int)value-1];
            }
        });
        chart.getXAxis().setTextColor(WhiteColor);
        chart.getXAxis().setTextSize(ValueTextSize);

        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setAxisLineColor(Color.parseColor(AxisLineColor));
        chart.getAxisLeft().setGridColor(Color.parseColor(AxisGridColor));
        chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        chart.getAxisLeft().setTextColor(WhiteColor);
        chart.getAxisLeft().setTextSize(ValueTextSize);

        Legend l = chart.getLegend();
        l.setTextColor(WhiteColor);
    }

    /**
     * Binds every view; tableView gets the LJLinearLayoutManager kept in a field, because the poll
     * asks that same instance whether the list is at its end.
     */
    private void initView() {
        image_view_1 = findViewById(R.id.image_view_1);
        image_view_2 = findViewById(R.id.image_view_2);
        tv_content_1 = findViewById(R.id.tv_content_1);
        tv_content_1_1=findViewById(R.id.tv_content_1_1);
        tv_content_2 = findViewById(R.id.tv_content_2);
        tv_content_3 = findViewById(R.id.tv_content_3);
        board_chart_1 = findViewById(R.id.board_chart_1);
        board_chart_3 = findViewById(R.id.board_chart_3);
        board_chart_4 = findViewById(R.id.board_chart_4);
        board_chart_5 = findViewById(R.id.board_chart_5);

        linearLayoutWorker=findViewById(R.id.linearLayoutWorker);
        linearLayoutOrder=findViewById(R.id.linearLayoutOrder);

        tableView=findViewById(R.id.tableView);
        linearLayoutManager=new LJLinearLayoutManager(this);
        tableView.setLayoutManager(linearLayoutManager);
    }
}
