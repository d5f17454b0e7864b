/*
 * Shows the stock of one work order and lets the operator select from it. initView() reads the
 * work order, step, type and quantity from the launching intent. getFabric() then fetches the
 * stock for that work order. On success, fillData() gives each ListView an adapter and stretches
 * each list to the full height of its rows. The type "面料" fills the roll and odd lists from the
 * shared Api.rolls and Api.odds arrays. Any other type gets one QuantityAdapter row, which
 * publishes the quantity and its selection through shared Api fields.
 */
package com.selrelix.appsewing.PDA;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ApiMaterialDetail;
import com.selrelix.appsewing.Entity.Fabric;
import com.selrelix.appsewing.Entity.FabricListRequest;
import com.selrelix.appsewing.Entity.ZeroFabric;
import com.selrelix.appsewing.Entity.odd_addSupporter;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;
import com.selrelix.appsewing.Uitilitys.pda.FabricCheckListAdapter;
import com.selrelix.appsewing.Uitilitys.pda.OddsListAdapter;
import com.selrelix.appsewing.Uitilitys.pda.RollsListAdapter;
import com.selrelix.appsewing.Uitilitys.pda.ZeroFabricCheckListAdapter;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FabricListActivity extends Activity {
    private int workId;
    private int wck;
    private int sku;
    private int piece;
    private Double height;
    private String name;
    private double quantity;
    List<Fabric> fabrics;
    List<ZeroFabric> zeroFabrics;
    /**
     * Roll and zero stock from the last successful getFabric() response. fillData() hands them to
     * the two check-list adapters.
     */
    private Fabric[] Fabric;
    private ZeroFabric[] ZeroFabric;
    private int StepWorkId;
    private Button add_odd;
    private Intent intent;
    private ApiMaterialDetail[] list = null;
    private ApiMaterialDetail[] rolls;
    private ApiMaterialDetail[] odds;
    ListView lv_roll;
    ListView lv_odd;
    ListView lv_fabric;
    ListView lv_zero_fabric;
    TextView tv_quantity;
    TextView tv_sn_name;
    /**
     * Type from the intent. The value "面料" switches both fillData() and QuantityAdapter to the
     * roll and odd layout.
     */
    private String type;
    private int size;
    ImageView im_title_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabric_list);
        add_odd = findViewById(R.id.button2);
        add_odd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared odd_addSupporter.odd_add_mark flag before opening ZeroCloth.
                // This screen then finishes, so it is not left behind.
                odd_addSupporter.odd_add_mark = 1;
                Intent intent = new Intent(FabricListActivity.this, ZeroCloth.class);
                startActivity(intent);
                FabricListActivity.this.finish();
            }
        });
        // initView() must run first, because getFabric() and fillData() read the workId, type and
        // quantity it loads.
        initView();
        getFabric();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back press and ignores auto-repeats. With size 1 the screen
        // just closes. Otherwise it reopens BlankingListActivity with the same StepWorkId.
        // Returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (size == 1) {
                finish();
            }else{
                Intent intent = new Intent(this, BlankingListActivity.class);
                intent.putExtra("StepWorkId", StepWorkId);
                startActivity(intent);
                finish();
            }
        }
        return false;
    }

    private void initView() {
        tv_sn_name = findViewById(R.id.tv_sn_name);
        tv_quantity = findViewById(R.id.tv_quantity);
        im_title_fanhui = findViewById(R.id.im_title_fanhui);
        lv_roll = findViewById(R.id.rolls);
        lv_odd = findViewById(R.id.odds);
        lv_fabric = findViewById(R.id.Fabric);
        lv_zero_fabric = findViewById(R.id.ZeroFabric);
        intent = this.getIntent();
        // Missing extras fall back to 0, or null for strings, so a missing "id" asks for the stock
        // of work order 0.
        workId = intent.getIntExtra("id", 0);
        sku = intent.getIntExtra("sku", 0);
        name = intent.getStringExtra("Name");
        type = intent.getStringExtra("type");
        quantity = intent.getDoubleExtra("quantity", 0);
        StepWorkId = intent.getIntExtra("StepWorkId", 0);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FabricListActivity.this, BlankingListActivity.class);
                intent.putExtra("StepWorkId", StepWorkId);
                startActivity(intent);
                FabricListActivity.this.finish();
            }
        });
        tv_sn_name.setText(name);
        // For example, a quantity of 12.5 is shown as "12.5米  ".
        tv_quantity.setText(quantity + "米  ");
    }

    //获取当前工单的布匹库存
    private void getFabric() {
        // workId is a path segment, so work order 42 gives .../material/stock/42.
        String url = Api.EndPoint + "/material/stock/" + workId;
        GsonRequest<FabricListRequest> gsonRequest = new GsonRequest<>(url, FabricListRequest.class, Request.Method.GET,
                null, response -> {
            // Both arrays are stored before fillData() runs, because it builds the check-list
            // adapters from them.
            Fabric = response.getRollFabrics();
            ZeroFabric = response.getZeroFabrics();
            fillData();
        }, error -> {
            try {
                String responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // Same handling as in DistributionBind.rollRq(). 426 opens Update or
                // UpgradeBasicData depending on the "type" field. 401 clears the task and returns
                // to login. Any other status shows the raw body.
                if (error.networkResponse.statusCode == 426) {
                    JSONObject json = new JSONObject(responseBody);
                    if(json.get("type").toString().equals("soft")) {
                        String url1 = json.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", url1);
                        startActivity(intent);
                    }else {
                        showDialog(Api.ResourcePath+"/"+json.get("name").toString(),json.getString("version"));
                    }
                }else if (error.networkResponse.statusCode == 401) {
                    Intent intent = new Intent(FabricListActivity.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), responseBody, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            }catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        App.getRequestQueue().add(gsonRequest);
    }

    public void showDialog(String url,String ver) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }

    /**
     * Holds a row's views in the row's tag, so a recycled row can skip findViewById.
     */
    class ViewHolderQuantity {
        public TextView height;
        public CheckBox selected;
    }

    /**
     * 设置ListView高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter set, the list keeps its current height.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh and measured with an unspecified size, since a spec of 0 is
            // MeasureSpec.UNSPECIFIED. Its natural height is then added to the total.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, plus 10 pixels. For 3 rows of 50 px and a 2
        // px divider: 150 + 2×2 + 10 = 164. With no rows the divider term is negative, e.g. 0 − 2
        // + 10 = 8.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        params.height += 10;
        listView.setLayoutParams(params);
    }

    public void fillData() {
        if(type.equals("面料")){
            // These lists come from the shared Api.rolls and Api.odds arrays, not from the
            // getFabric() response. lv_odd gets an adapter only on this branch.
            RollsListAdapter rollsListAdapter = new RollsListAdapter(Api.rolls, StepWorkId, this, FabricListActivity.this);
            lv_roll.setAdapter(rollsListAdapter);
            setListViewHeightBasedOnChildren(lv_roll);

            OddsListAdapter  oddsListAdapter =new OddsListAdapter(Api.odds,StepWorkId,this,FabricListActivity.this);
            lv_odd.setAdapter(oddsListAdapter);
            setListViewHeightBasedOnChildren(lv_odd);
        }else{
            // Other types show one row for the whole quantity in the roll list.
            QuantityAdapter quantityAdapter = new QuantityAdapter(StepWorkId,this);
            lv_roll.setAdapter(quantityAdapter);
            setListViewHeightBasedOnChildren(lv_roll);
        }
        // The fabric and zero-fabric lists are built for every type from the arrays stored by
        // getFabric(). Each adapter gets the step and work order ids along with the array.
        FabricCheckListAdapter fabricCheckListAdapter = new FabricCheckListAdapter(Fabric, StepWorkId, workId, this, FabricListActivity.this,quantity,type,sku);
        lv_fabric.setAdapter(fabricCheckListAdapter);
        setListViewHeightBasedOnChildren(lv_fabric);

        ZeroFabricCheckListAdapter zeroFabricCheckListAdapter = new ZeroFabricCheckListAdapter(ZeroFabric,StepWorkId,workId,this,FabricListActivity.this);
        lv_zero_fabric.setAdapter(zeroFabricCheckListAdapter);
        setListViewHeightBasedOnChildren(lv_zero_fabric);
    }

    private class QuantityAdapter extends BaseAdapter {
        protected Context context;
        private int stepWorkId;

        public QuantityAdapter(int stepWorkId, Context context) {
            this.context = context;
            this.stepWorkId = stepWorkId;
        }

        @Override
        public int getCount() {
            // Always exactly one row, whose item is the work order quantity.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return quantity;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderQuantity holder = null;
            if (null == convertView) {
                // Inflates the roll row layout only when no recycled view is offered.
                // setListViewHeightBasedOnChildren always passes null, so each measuring pass
                // builds a new row.
                convertView = LayoutInflater.from(context).inflate(R.layout.roll, null);
                holder = new ViewHolderQuantity();
                holder.height = convertView
                        .findViewById(R.id.tv_length);
                holder.selected = convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderQuantity) convertView.getTag();
            }
            // For other types, rendering the row writes the quantity to Api.quantityForOut and
            // sets Api.quantity_isSelect to true. Every render does this, including the measuring
            // pass, so the row comes back selected each time it is drawn.
            if(type.equals("面料")) {
                holder.height.setText(list[position].getQuantity() + "");
            }else{
                holder.height.setText(quantity+"");
                Api.quantityForOut = quantity;
                Api.quantity_isSelect = true;
            }
            // The box is set from the shared flag before the new listener is attached. On a
            // recycled row only the previous listener can fire, and it writes the same value back.
            holder.selected.setChecked(Api.quantity_isSelect);
            holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    // Copies the checked state straight into the shared Api.quantity_isSelect
                    // flag.
                    if (b) {
                        Api.quantity_isSelect = true;
                    } else {
                        Api.quantity_isSelect = false;
                    }
                }
            });
            return convertView;
        }
    }
}
