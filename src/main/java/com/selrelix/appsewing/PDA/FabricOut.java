/*
 * Records how much material a production step takes out of stock and posts it to the server. The
 * "type" extra picks one of three modes: "零布" sends a width and a height for a leftover piece,
 * while "整料" and "辅料" send a single length. onCreate finds the views and calls getQuantity once;
 * getQuantity sums the items selected in the static Api lists, fills the inputs with a default and
 * wires the two confirm buttons. Each button parses the inputs, may show a confirmation dialog,
 * and ends in zeroFabricOut or fabricOut, which serialize the shared fields to JSON and queue a
 * Volley POST. On success, and on the back icon or Back key, control returns to
 * BlankingListActivity with the same StepWorkId.
 */
package com.selrelix.appsewing.PDA;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ApiMaterialDetail;
import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;
import com.selrelix.appsewing.Uitilitys.pda.OptionMaterialDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are written by getQuantity and the click handlers and read later by the request
 * builders. The values sent are therefore the last ones parsed from the inputs, not the computed
 * defaults.
 */
public class FabricOut extends AppCompatActivity {

    /**
     * Single-value input used in the "整料" and "辅料" modes. It is filled with the computed quantity
     * and parsed again on each confirm tap.
     */
    EditText Fabric;
    /**
     * Width input for the "零布" mode. It is filled from newWidth and overwritten whenever
     * directionOut is tapped.
     */
    EditText zeroFabric;
    /**
     * Height input for the "零布" mode. It is filled from newHeight and gets focus each time the
     * defaults are rewritten.
     */
    EditText zeroFabric2;
    LinearLayout lineFabric2;
    LinearLayout lineFabric;
    /**
     * Id read from the "sku" extra and matched against Api.FabricList in the "整料" mode to find the
     * fabric width used for row packing.
     */
    private int sku;
    /**
     * Label whose text, "幅宽" or otherwise, decides which default the summed piece sizes are
     * subtracted from.
     */
    TextView directionOut;
    String direction;
    /**
     * width and height are sums over the selected odds and are only filled in the "零布" mode;
     * otherwise they stay 0.0. quantity is sent as Length by fabricOut, and newWidth and newHeight
     * are sent by zeroFabricOut.
     */
    private Double width=0.0,height=0.0,quantity=0.0,newWidth=0.0,newHeight=0.0;
    /** 捕获到的原料id */
    private int StepMaterialId;
    /**
     * Value of the "id" extra; fabricOut sends it as RollId and zeroFabricOut sends it as OddId.
     */
    private int RollId;
    /**
     * Passed back to BlankingListActivity on every exit path. It stays 0 until getQuantity reads
     * it, and it stays 0 if "type" matches none of the three modes.
     */
    private int StepWorkId;
    ImageView im_title_fanhui;
    Button bt_confirm,bt_confirm2;
    private Intent intent;
    private String showType;
    /**
     * Sent as Use_up. Only the second confirm button sets it to true.
     */
    private  boolean use_up=false;
    /**
     * One dialog instance shared by every over-stock prompt. Each tap reassigns its title, buttons
     * and dismiss listener, so only the configuration from the most recent tap is in effect.
     */
    final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(this);

    /**
     * Ids of every selected roll or odd, gathered by getQuantity and sent unchanged as Details by
     * both requests. In the "辅料" mode nothing is added, so an empty list is sent.
     */
    List<Integer> Details = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(FabricOut.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabric_out);
        getSupportActionBar().hide();
        im_title_fanhui=findViewById(R.id.im_title_fanhui);
        // Opens a new BlankingListActivity rather than returning to an earlier one, then finishes
        // this screen. StepWorkId is read at tap time, after getQuantity has set it.
        im_title_fanhui.setOnClickListener(v->{
            Intent intent=new Intent(this, BlankingListActivity.class);
            intent.putExtra("StepWorkId", StepWorkId);
            startActivity(intent);
            finish();
        });
        Fabric=findViewById(R.id.order);
        zeroFabric=findViewById(R.id.zerofabric);
        zeroFabric2=findViewById(R.id.zerofabric2);
        lineFabric=findViewById(R.id.lineFabric);
        lineFabric2=findViewById(R.id.lineFabric2);
        directionOut=findViewById(R.id.directionOut);
        // getQuantity needs the views found above and showType read here, because it writes into
        // the inputs and branches on showType. The "type" extra must be present, since equals is
        // called on it.
        intent=getIntent();
        showType=intent.getStringExtra("type");
        getQuantity();
        // The initial label comes from the "direction" extra. The tap handler only tests for "幅宽",
        // so any other initial text turns into "幅宽" on the first tap.
        directionOut.setText(intent.getStringExtra("direction"));
        // Each tap flips the label and recomputes both defaults from the original Width and Height
        // extras. Repeated taps therefore never subtract twice, but they do overwrite whatever the
        // user has typed.
        directionOut.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(directionOut.getText().toString().equals("幅宽")){
                    directionOut.setText("米数");
                }else{
                    directionOut.setText("幅宽");
                }
                direction=directionOut.getText().toString().trim();
                // Example: Width 1.5 and Height 3.0 with selected odds summing to a width of 0.4
                // and a height of 1.2. "幅宽" gives newHeight 1.8, so the inputs show 1.5 and 1.8.
                // "米数" gives newWidth 1.1, so they show 1.1 and 3.0. Outside the "零布" mode both
                // sums are 0.0, and the extras are shown as they are.
                newWidth=intent.getDoubleExtra("Width", 0);
                newHeight=intent.getDoubleExtra("Height", 0);
                if(direction.equals("幅宽")){
                    // Rounds to two decimals by formatting and parsing the text back. For example,
                    // 3.0 minus 1.2 gives 1.7999999999999998, which becomes 1.8.
                    newHeight=Double.parseDouble(String.format("%.2f",(newHeight-height)));
                }else {
                    newWidth=Double.parseDouble(String.format("%.2f",(newWidth-width)));
                }
                zeroFabric.setText(""+newWidth);
                zeroFabric2.setText(""+newHeight);
                zeroFabric2.requestFocus();
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Checking repeat count 0 acts on the first Back event only, ignoring auto-repeat while
        // the key is held. The method returns false for every key, including Back.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)
        {
            Intent intent=new Intent(this, BlankingListActivity.class);
            intent.putExtra("StepWorkId", StepWorkId);
            startActivity(intent);
            finish();
        }
        return false;
    }

    /**
     * Builds the mode-specific screen and handlers; onCreate runs it once. RollLength is captured
     * here and used by the over-stock checks in the "整料" and "辅料" modes. When that extra is absent
     * it is 0, so any positive quantity triggers the prompt.
     */
    private void getQuantity(){
        double RollLength =intent.getDoubleExtra("RollLength", 0);
        if (showType.equals("零布")){
            lineFabric2.setVisibility(View.VISIBLE);
            lineFabric.setVisibility(View.GONE);
            // Each selected odd adds its quantity to width and its height to height, and its id
            // goes into Details.
            for(ApiMaterialDetail material : Api.odds){
                if(material.getSelected()){
                    width = width + material.getQuantity();
                    height = height +material.getHeight();
                    Details.add(material.getId());
                }
            }
            RollId=intent.getIntExtra("id",0);
            StepWorkId=intent.getIntExtra("StepWorkId",0);
            StepMaterialId=intent.getIntExtra("StepMaterialId", 0);
            newWidth=intent.getDoubleExtra("Width", 0);
            newHeight=intent.getDoubleExtra("Height", 0);
            // In this mode the "direction" extra must be present, because equals is called on it
            // below. The label tap handler repeats the same subtraction.
            direction=intent.getStringExtra("direction");
            if(direction.equals("幅宽")){
                newHeight=Double.parseDouble(String.format("%.2f",(newHeight-height)));
            }else {
                newWidth=Double.parseDouble(String.format("%.2f",(newWidth-width)));
            }
            // Concatenation uses Double.toString, so 1.8 is shown as "1.8", not "1.80".
            zeroFabric.setText(""+newWidth);
            zeroFabric2.setText(""+newHeight);
            zeroFabric2.requestFocus();
            bt_confirm=findViewById(R.id.confirm);
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The height is parsed only after the width parses, so a bad entry produces a
                    // single toast. If either parse fails, the method returns and newWidth and
                    // newHeight keep their old values.
                    Double typedWidth = typedNumber(zeroFabric);
                    Double typedHeight = typedWidth == null ? null : typedNumber(zeroFabric2);
                    if (typedHeight == null)
                        return;
                    newWidth = typedWidth;
                    newHeight = typedHeight;
                    // A negative value means the entry exceeds the remaining piece. The shared
                    // dialog then asks before sending, and 确定 sends the request regardless.
                    if((newWidth-0.0)<0.0||(newHeight-0.0)<0.0){
                        try {
                            mMaterialDialog.setTitle("操作提示");
                            mMaterialDialog.setTitleTextColor(R.color.colorPrimary);
                            mMaterialDialog.setTitleTextSize(22.5f);
                            mMaterialDialog.setMessage("出库超出库存，是否强制出库！");
                            mMaterialDialog.setMessageTextColor(R.color.colorPrimary);
                            mMaterialDialog.setMessageTextSize(16.5f);
                            mMaterialDialog.setPositiveButtonTextColor(R.color.colorAccent);
                            mMaterialDialog.setNegativeButtonTextColor(R.color.colorPrimary);
                            mMaterialDialog.setPositiveButtonTextSize(12f);
                            mMaterialDialog.setNegativeButtonTextSize(12f);
                            // Confirming the forced submit also dismisses the shared dialog, so a
                            // second tap sends nothing more.
                            mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    zeroFabricOut();
                                    mMaterialDialog.dismiss();
                                }
                            });
                            mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();

                                }
                            });
                            mMaterialDialog.setCanceledOnTouchOutside(true);
                            // The empty listener replaces any listener an earlier use-up tap
                            // installed. use_up is not set on this path, so nothing needs to be
                            // cleared on dismiss.
                            mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                            
                                }
                            });
                            // Any exception thrown while configuring or showing the dialog becomes
                            // the generic "未知错误！" toast, and no request is sent.
                            mMaterialDialog.show();
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // Entries of zero or more are sent at once with no prompt.
                        zeroFabricOut();
                    }
                }
            });
            bt_confirm2=findViewById(R.id.confirm2);
            // The use-up variant: it sends the same values but with Use_up true, and it always
            // asks for confirmation first, through one of two dialogs.
            bt_confirm2.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    Double typedWidth = typedNumber(zeroFabric);
                    Double typedHeight = typedWidth == null ? null : typedNumber(zeroFabric2);
                    if (typedHeight == null)
                        return;
                    newWidth = typedWidth;
                    newHeight = typedHeight;
                    // The flag is raised before any dialog appears. It is cleared only at the end
                    // of zeroFabricOut or fabricOut, or when its dialog closes (取消 or a touch
                    // outside).
                    use_up=true;
                    if((newWidth-0.0)<0.0||(newHeight-0.0)<0.0){
                        try {
                            mMaterialDialog.setTitle("操作提示(正在操作出库且面料用完)");
                            mMaterialDialog.setTitleTextColor(R.color.colorPrimary);
                            mMaterialDialog.setTitleTextSize(22.5f);
                            mMaterialDialog.setMessage("出库超出库存，是否强制出库！");
                            mMaterialDialog.setMessageTextColor(R.color.colorPrimary);
                            mMaterialDialog.setMessageTextSize(16.5f);
                            mMaterialDialog.setPositiveButtonTextColor(R.color.colorAccent);
                            mMaterialDialog.setNegativeButtonTextColor(R.color.colorPrimary);
                            mMaterialDialog.setPositiveButtonTextSize(12f);
                            mMaterialDialog.setNegativeButtonTextSize(12f);
                            // zeroFabricOut serializes use_up while it is still true and clears it
                            // itself. The dismiss that follows then finds the flag already false.
                            mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    zeroFabricOut();
                                    mMaterialDialog.dismiss();
                                }
                            });
                            mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    use_up=false;
                                    mMaterialDialog.dismiss();

                                }
                            });
                            mMaterialDialog.setCanceledOnTouchOutside(true);
                            // Closing the dialog without confirming, by 取消 or a touch outside,
                            // goes through this listener, so use_up cannot stay true for a later
                            // plain confirm.
                            mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    use_up=false;
                                }
                            });
                            mMaterialDialog.show();
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // A fresh local dialog shadows the shared field, so this within-stock
                        // prompt does not disturb the shared dialog's settings. It is built with
                        // chained setters and asks for confirmation even though stock suffices.
                        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(FabricOut.this);
                        try {
                            mMaterialDialog.setTitle("操作提示")
                                    .setTitleTextColor(R.color.colorPrimary)
                                    .setTitleTextSize(22.5f)
                                    .setMessage("正在操作出库且面料用完，确认继续")
                                    .setMessageTextColor(R.color.colorPrimary)
                                    .setMessageTextSize(16.5f)
                                    .setPositiveButtonTextColor(R.color.colorAccent)
                                    .setNegativeButtonTextColor(R.color.colorPrimary)
                                    .setPositiveButtonTextSize(15f)
                                    .setNegativeButtonTextSize(15f)
                                    .setPositiveButton("确定", (v) -> {
                                        zeroFabricOut();
                                        mMaterialDialog.dismiss();
                            
                                    })
                                    .setNegativeButton("取消", (v)->{
                                        use_up=false;
                                        mMaterialDialog.dismiss();
                            
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(dialog -> use_up=false)
                                    .show();
                        }catch (Exception e){
                            Toast.makeText(FabricOut.this,"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }else if(showType.equals("整料")){
            lineFabric2.setVisibility(View.GONE);
            lineFabric.setVisibility(View.VISIBLE);
            // Whole rolls contribute their full quantity. Their ids go into Details ahead of any
            // odds added below.
            for(ApiMaterialDetail material : Api.rolls){
                if(material.getSelected()){
                    quantity = quantity + material.getQuantity();
                    Details.add(material.getId());
                }
            }
            sku=intent.getIntExtra("sku", 0);
            // When no BaseFabric in Api.FabricList has this id, 2.8 is used as the width.
            BaseFabric fabres = Api.FabricList.stream().filter(x->x.getId() == sku).findFirst().orElse(null);
            double wide = fabres!=null?fabres.getWidth():2.8;
            int rowCount=0;
            double overLength = 0.0;
            double rollLength = 0.0;
            // Packs the selected odds' heights greedily into rows no wider than wide. When a piece
            // would overflow the current row, the row is closed and the piece starts a new one.
            // Example with wide 2.8 and heights 1.2, 1.0 and 1.5: the running total goes 1.2, then
            // 2.2, then 3.7, which overflows, so rowCount becomes 1 and the new row holds 1.5.
            for(ApiMaterialDetail material : Api.odds){
                if(material.getSelected()){
                    if(overLength+material.getHeight()>wide){
                        rowCount++;
                        overLength = material.getHeight();
                    }else{
                        overLength+=material.getHeight();
                    }
                    // Overwritten on each selected odd, so every row is charged at the quantity of
                    // the last selected odd.
                    rollLength = material.getQuantity();
                    Details.add(material.getId());
                }
            }
            // Counts the final partly filled row. In the example above this makes rowCount 2.
            if(overLength>0){
                rowCount++;
            }
            // Continuing the example with each odd's quantity at 0.6 and rolls summing to 10.0:
            // 10.0 plus 2 times 0.6 gives 11.2. It is then rounded to two decimals like the other
            // defaults.
            quantity += rowCount*rollLength;
            quantity = Double.parseDouble(String.format("%.2f",quantity));
            RollId=intent.getIntExtra("id",0);
            StepWorkId=intent.getIntExtra("StepWorkId",0);
            StepMaterialId=intent.getIntExtra("StepMaterialId", 0);
            Fabric.setText(""+quantity);
            bt_confirm=findViewById(R.id.confirm);
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Double typedQuantity = typedNumber(Fabric);
                    if (typedQuantity == null)
                        return;
                    quantity = typedQuantity;
                    // The entry is compared with the RollLength extra captured at setup, not with
                    // the computed default. An entry of exactly RollLength is sent without a
                    // prompt.
                    if((RollLength-quantity)<0){
                        try {
                            mMaterialDialog.setTitle("操作提示");
                            mMaterialDialog.setTitleTextColor(R.color.colorPrimary);
                            mMaterialDialog.setTitleTextSize(22.5f);
                            mMaterialDialog.setMessage("出库超出库存，是否强制出库！");
                            mMaterialDialog.setMessageTextColor(R.color.colorPrimary);
                            mMaterialDialog.setMessageTextSize(16.5f);
                            mMaterialDialog.setPositiveButtonTextColor(R.color.colorAccent);
                            mMaterialDialog.setNegativeButtonTextColor(R.color.colorPrimary);
                            mMaterialDialog.setPositiveButtonTextSize(12f);
                            mMaterialDialog.setNegativeButtonTextSize(12f);
                            mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fabricOut();
                                    mMaterialDialog.dismiss();
                                }
                            });
                            mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();

                                }
                            });
                            mMaterialDialog.setCanceledOnTouchOutside(true);
                            mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                            mMaterialDialog.show();
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        fabricOut();
                    }
                }
            });
            bt_confirm2=findViewById(R.id.confirm2);
            // The use-up variant for single-value modes. It sets use_up and always asks before
            // calling fabricOut, through either the shared over-stock dialog or a fresh local one.
            bt_confirm2.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    Double typedQuantity = typedNumber(Fabric);
                    if (typedQuantity == null)
                        return;
                    quantity = typedQuantity;
                    use_up=true;
                    if((RollLength-quantity)<0){
                        try {
                            mMaterialDialog.setTitle("操作提示(正在操作出库且面料用完)");
                            mMaterialDialog.setTitleTextColor(R.color.colorPrimary);
                            mMaterialDialog.setTitleTextSize(22.5f);
                            mMaterialDialog.setMessage("出库超出库存，是否强制出库！");
                            mMaterialDialog.setMessageTextColor(R.color.colorPrimary);
                            mMaterialDialog.setMessageTextSize(16.5f);
                            mMaterialDialog.setPositiveButtonTextColor(R.color.colorAccent);
                            mMaterialDialog.setNegativeButtonTextColor(R.color.colorPrimary);
                            mMaterialDialog.setPositiveButtonTextSize(12f);
                            mMaterialDialog.setNegativeButtonTextSize(12f);
                            mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // fabricOut runs before dismiss, so the body carries Use_up
                                    // true. fabricOut then clears the flag itself.
                                    fabricOut();
                                    mMaterialDialog.dismiss();
                                }
                            });
                            mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    use_up=false;
                                    mMaterialDialog.dismiss();

                                }
                            });
                            mMaterialDialog.setCanceledOnTouchOutside(true);
                            mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    use_up=false;
                                }
                            });
                            mMaterialDialog.show();
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // A new local dialog for the within-stock case. As in the "零布" mode, it
                        // asks for confirmation even when stock suffices.
                        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(FabricOut.this);
                        try {
                            mMaterialDialog.setTitle("操作提示")
                                    .setTitleTextColor(R.color.colorPrimary)
                                    .setTitleTextSize(22.5f)
                                    .setMessage("正在操作出库且面料用完，确认继续")
                                    .setMessageTextColor(R.color.colorPrimary)
                                    .setMessageTextSize(16.5f)
                                    .setPositiveButtonTextColor(R.color.colorAccent)
                                    .setNegativeButtonTextColor(R.color.colorPrimary)
                                    .setPositiveButtonTextSize(15f)
                                    .setNegativeButtonTextSize(15f)
                                    .setPositiveButton("确定", (v) -> {
                                        fabricOut();
                                        mMaterialDialog.dismiss();
                            
                                    })
                                    .setNegativeButton("取消",(v)-> {
                                        use_up=false;
                                        mMaterialDialog.dismiss();
                            
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(dialog -> use_up=false)
                                    .show();
                        }catch (Exception e){
                            Toast.makeText(FabricOut.this,"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }else if(showType.equals("辅料")){
            lineFabric2.setVisibility(View.GONE);
            lineFabric.setVisibility(View.VISIBLE);
            quantity=quantity+quantity;
            // When Api.quantity_isSelect is set, the default is Api.quantityForOut, so 3.456 is
            // shown as 3.46. Otherwise the input shows 0.0.
            if(Api.quantity_isSelect){
                quantity=Api.quantityForOut;
            }
            quantity=Double.parseDouble(String.format("%.2f",quantity));
            // Ids and StepWorkId are read the same way as in the other modes, but no items are
            // added to Details here.
            RollId=intent.getIntExtra("id",0);
            StepWorkId=intent.getIntExtra("StepWorkId",0);
            StepMaterialId=intent.getIntExtra("StepMaterialId", 0);
            Fabric.setText(""+quantity);
            bt_confirm=findViewById(R.id.confirm);
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Double typedQuantity = typedNumber(Fabric);
                    if (typedQuantity == null)
                        return;
                    quantity = typedQuantity;
                    // Uses the same RollLength comparison as the "整料" mode. Both confirm buttons
                    // in this mode end in fabricOut, not zeroFabricOut.
                    if((RollLength-quantity)<0){
                        try {
                            mMaterialDialog.setTitle("操作提示");
                            mMaterialDialog.setTitleTextColor(R.color.colorPrimary);
                            mMaterialDialog.setTitleTextSize(22.5f);
                            mMaterialDialog.setMessage("出库超出库存，是否强制出库！");
                            mMaterialDialog.setMessageTextColor(R.color.colorPrimary);
                            mMaterialDialog.setMessageTextSize(16.5f);
                            mMaterialDialog.setPositiveButtonTextColor(R.color.colorAccent);
                            mMaterialDialog.setNegativeButtonTextColor(R.color.colorPrimary);
                            mMaterialDialog.setPositiveButtonTextSize(12f);
                            mMaterialDialog.setNegativeButtonTextSize(12f);
                            mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fabricOut();
                                    mMaterialDialog.dismiss();
                                }
                            });
                            mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();

                                }
                            });
                            mMaterialDialog.setCanceledOnTouchOutside(true);
                            mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                            mMaterialDialog.show();
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        fabricOut();
                    }
                }
            });
            bt_confirm2=findViewById(R.id.confirm2);
            // This handler matches the "整料" use-up handler, with the same dialogs and the same
            // flag handling.
            bt_confirm2.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    Double typedQuantity = typedNumber(Fabric);
                    if (typedQuantity == null)
                        return;
                    quantity = typedQuantity;
                    use_up=true;
                    if((RollLength-quantity)<0){
                        try {
                            mMaterialDialog.setTitle("操作提示(正在操作出库且面料用完)");
                            mMaterialDialog.setTitleTextColor(R.color.colorPrimary);
                            mMaterialDialog.setTitleTextSize(22.5f);
                            mMaterialDialog.setMessage("出库超出库存，是否强制出库！");
                            mMaterialDialog.setMessageTextColor(R.color.colorPrimary);
                            mMaterialDialog.setMessageTextSize(16.5f);
                            mMaterialDialog.setPositiveButtonTextColor(R.color.colorAccent);
                            mMaterialDialog.setNegativeButtonTextColor(R.color.colorPrimary);
                            mMaterialDialog.setPositiveButtonTextSize(12f);
                            mMaterialDialog.setNegativeButtonTextSize(12f);
                            mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fabricOut();
                                    mMaterialDialog.dismiss();
                                }
                            });
                            mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    use_up=false;
                                    mMaterialDialog.dismiss();

                                }
                            });
                            mMaterialDialog.setCanceledOnTouchOutside(true);
                            mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    use_up=false;
                                }
                            });
                            mMaterialDialog.show();
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(FabricOut.this);
                        try {
                            mMaterialDialog.setTitle("操作提示")
                                    .setTitleTextColor(R.color.colorPrimary)
                                    .setTitleTextSize(22.5f)
                                    .setMessage("正在操作出库且面料用完，确认继续")
                                    .setMessageTextColor(R.color.colorPrimary)
                                    .setMessageTextSize(16.5f)
                                    .setPositiveButtonTextColor(R.color.colorAccent)
                                    .setNegativeButtonTextColor(R.color.colorPrimary)
                                    .setPositiveButtonTextSize(15f)
                                    .setNegativeButtonTextSize(15f)
                                    .setPositiveButton("确定", (v) -> {
                                        fabricOut();
                                        mMaterialDialog.dismiss();
                            
                                    })
                                    .setNegativeButton("取消",(v)-> {
                                        use_up=false;
                                        mMaterialDialog.dismiss();
                            
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(dialog -> use_up=false)
                                    .show();
                        }catch (Exception e){
                            Toast.makeText(FabricOut.this,"未知错误！",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

    }
    /**
     * The number typed in the field, or null after telling the user it is not one.
     */
    private Double typedNumber(EditText field) {
        // Double.parseDouble ignores leading and trailing whitespace. Empty text, or text that is
        // not a number, throws NumberFormatException, which is turned into the toast and a null
        // result.
        try {
            return Double.parseDouble(field.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(),"请输入正确的数字！",Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Sends the single-value outflow to the roll endpoint. Gson turns the map into a JSON object,
     * with Details as an array of ids and Length taken from quantity.
     */
    private void fabricOut(){
        Map<String, Object> params = new HashMap<>();
        params.put("StepMaterialId",StepMaterialId);
        params.put("Details", Details);
        params.put("RollId", RollId);
        params.put("Length", quantity);
        params.put("Use_up",use_up);
        // The body is fixed at this point. Clearing use_up at the end of the method therefore
        // cannot change what is sent.
        String json = new Gson().toJson(params);
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest gsonRequest = new GsonRequest<>(Api.EndPoint + "/material/blanking/roll", String.class, Request.Method.POST, json,
                (res) -> {
                    // The success callback does not use the response value. It shows a toast,
                    // opens a new list screen for the same StepWorkId and finishes this one.
                    Toast.makeText(FabricOut.this, "操作成功!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(FabricOut.this,BlankingListActivity.class);
                    intent.putExtra("StepWorkId", StepWorkId);
                    startActivity(intent);
                    finish();
                }, err -> {
            try {
                // The error body is decoded with the charset named in the response headers. Any
                // exception raised here or below, including one from reading networkResponse when
                // the error carries none, ends in one of the catch blocks as a toast.
                String data = new String(err.networkResponse.data, HttpHeaderParser.parseCharset(err.networkResponse.headers));
                // Status 426 carries JSON with type, name and version. For "soft", name is used
                // directly as the Url for Update. Otherwise name is appended to Api.ResourcePath
                // and passed with version to showDialog.
                if (err.networkResponse.statusCode == 426) {
                    JSONObject jsonres = new JSONObject(data);
                    if (jsonres.get("type").toString().equals("soft")) {
                        String url = jsonres.get("name").toString();
                        Intent intent = new Intent(FabricOut.this, Update.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                    } else {
                        String url = Api.ResourcePath+"/"+jsonres.get("name").toString();
                        showDialog(url, jsonres.getString("version"));
                    }
                }else if (err.networkResponse.statusCode==401) {
                    // For status 401, NEW_TASK with CLEAR_TASK starts loginPDA on an empty task,
                    // removing this screen and the ones under it.
                    Intent intent = new Intent(FabricOut.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                }else {
                    // For any other status, the raw response body is shown to the user as it is.
                    Toast.makeText(getApplicationContext(), data, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),"解析失败！",Toast.LENGTH_LONG).show();
            } catch (Exception e){
                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
        // The request is queued asynchronously and the method returns at once. This screen stays
        // open until a callback runs.
        requestQueue.add(gsonRequest);
        // Clearing the flag here keeps a later plain confirm from sending Use_up true.
        use_up=false;
    }
    /**
     * Starts UpgradeBasicData with the resource Url and the server's version string, rather than
     * showing a dialog on this screen.
     */
    public void showDialog (String url , String ver){
        Intent intent = new Intent(FabricOut.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }
    /**
     * Sends the leftover-piece outflow to the odd endpoint. It differs from fabricOut in sending
     * OddId, Width and Height instead of RollId and Length, and in showing no toast on success.
     */
    private void zeroFabricOut(){
        Map<String, Object> params = new HashMap<>();
        params.put("StepMaterialId",StepMaterialId);
        params.put("Details", Details);
        params.put("OddId", RollId);
        // newWidth and newHeight hold the last values parsed from the two inputs, which may be
        // negative after a forced confirm.
        params.put("Width", newWidth);
        params.put("Height", newHeight);
        params.put("Use_up",use_up);
        String json = new Gson().toJson(params);
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest gsonRequest = new GsonRequest<>(Api.EndPoint + "/material/blanking/odd", String.class, Request.Method.POST, json,
                (res) -> {
                    Intent intent = new Intent(FabricOut.this,BlankingListActivity.class);
                    intent.putExtra("StepWorkId", StepWorkId);
                    startActivity(intent);
                    finish();
                }, err -> {
            try {
                // The error handling matches fabricOut: 426 leads to an update screen, 401 to
                // login with a cleared task, and anything else to a toast with the body.
                String data = new String(err.networkResponse.data, HttpHeaderParser.parseCharset(err.networkResponse.headers));
                if (err.networkResponse.statusCode == 426) {
                    JSONObject jsonres = new JSONObject(data);
                    if (jsonres.get("type").toString().equals("soft")) {
                        String url = jsonres.get("name").toString();
                        Intent intent = new Intent(FabricOut.this, Update.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                    } else {
                        String url = Api.ResourcePath+"/"+jsonres.get("name").toString();
                        showDialog(url, jsonres.getString("version"));
                    }
                }else if (err.networkResponse.statusCode==401) {
                    Intent intent = new Intent(FabricOut.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getApplicationContext(), data, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(),"解析失败！",Toast.LENGTH_LONG).show();
            } catch (Exception e){
                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
        // As in fabricOut, the body was serialized before the flag is cleared, so the queued
        // request keeps the Use_up value it was built with.
        requestQueue.add(gsonRequest);
        use_up=false;
    }

}
