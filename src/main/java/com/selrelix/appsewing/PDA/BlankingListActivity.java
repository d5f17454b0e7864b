/*
 * Shows the material picking list for the step-work id passed in the "StepWorkId" extra, which
 * defaults to 1. Each onResume reads the current intent and requests /material/{id}; onNewIntent
 * swaps in a later intent so that a relaunch with a new id is picked up. The Rolls response
 * chooses between a whole-roll list (rollId above 0) and a per-material list. An empty work-order
 * array shows a message and closes the screen. On an error response, 426 opens one of two upgrade
 * screens, 401 returns to login on a cleared task, and any other status shows the response body.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.Rolls;
import com.selrelix.appsewing.Entity.WorkOrder;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.pda.BlankingListAdapter;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;
import com.selrelix.appsewing.Uitilitys.pda.RollListAdapter;

import java.util.Arrays;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankingListActivity extends AppCompatActivity {
    private ListView listView;
    double height;
    ImageView im_title_fanhui;
    /**
     * The last response, stored in the success callback before either fill method runs; both read
     * it.
     */
    Rolls rolls;
    int stepWorkId;
    TextView title;
    int piece;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blanking_list);
        Objects.requireNonNull(getSupportActionBar()).hide();
        listView = findViewById(R.id.listView);
        im_title_fanhui = findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


    }

    /**
     * Only the first press of Back closes the screen; key repeats fall through to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();// finish当前activity
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the onResume that follows read the new StepWorkId.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this screen refetches the list.
        stepWorkId = this.getIntent().getIntExtra("StepWorkId", 1);
        getWorkOrder();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





    public void getWorkOrder() {
        String uri = Api.EndPoint + "/material/" + stepWorkId;
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<Rolls> request = new GsonRequest<Rolls>(uri, Rolls.class, Request.Method.GET, null, rolls -> {
            this.rolls = rolls;
            // An empty work-order array means nothing needs to leave stock, so the screen closes
            // after the message.
            if (this.rolls.getWorkOrders().length == 0) {
                Toast.makeText(getApplicationContext(), "当前加工单无面料需要出库", Toast.LENGTH_LONG).show();
                this.finish();
            } else if (this.rolls.getRollId() > 0) {
                fillRollData();
                try {
                    title = findViewById(R.id.list_title);
                    title.setText("整卷编号:" + this.rolls.getRollId() + " 货架位:" + this.rolls.shelf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                fillData();
                try {
                    title = findViewById(R.id.list_title);
                    title.setText("下料清单");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
            try {
                // Decodes the error body with the charset from the response headers; if the error
                // has no network response, the null access throws and the last catch shows the
                // exception message.
                String res = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                if (error.networkResponse.statusCode == 426) {
                    JSONObject _json = new JSONObject(res);
                    // Type "soft" opens Update with the bare file name; any other type opens
                    // UpgradeBasicData with the full resource URL and version.
                    if (_json.get("type").toString().equals("soft")) {

                        String fileName = _json.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", fileName);
                        startActivity(intent);

                    } else {
                        String fileName = _json.get("name").toString();
                        String url = Api.ResourcePath + "/" + fileName;
                        String version = _json.getString("version");
                        showDialog(url, version);

                    }


                } else if (error.networkResponse.statusCode == 401) {
                    // New-task and clear-task flags drop this screen and everything under it
                    // before login shows.
                    startActivity(new Intent(this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
                }

            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e1) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception e2) {
                Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Opens UpgradeBasicData rather than a dialog, passing the download URL as "Url" and the
     * version as "Ver".
     */
    public void showDialog(String url, String version) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", version);
        startActivity(intent);

    }

    private void fillRollData() {
        RollListAdapter adapter = new RollListAdapter(rolls, stepWorkId, this, this);
        listView.setAdapter(adapter);
    }

    public void fillData() {
        // Only the first work order's SKU is passed on, and 0 when there is none; on this path the
        // array is non-empty, because an empty one closes the screen first.
        WorkOrder workOrder = Arrays.stream(rolls.getWorkOrders()).findFirst().orElse(null);
        BlankingListAdapter adapter = new BlankingListAdapter(rolls.rollId, rolls.shelf, rolls.materials, this.stepWorkId, this, this, workOrder != null ? workOrder.getSku() : 0);
        listView.setAdapter(adapter);
    }


}
