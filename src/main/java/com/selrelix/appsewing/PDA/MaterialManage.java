/*
 * Main material menu. It shows the current operator, accepts a processing barcode, and links to
 * the Inferior, ZeroCloth, WholeRoll, Subsection and production_count screens. onCreate only wires
 * the title icon. initView runs from onResume, so each time the screen comes back into view it
 * looks the views up again, reattaches listeners and empties the barcode field. A barcode starting
 * with "01" can be submitted by the confirm button or by the keyboard action, and both open
 * BlankingListActivity with the number after the prefix as StepWorkId. Pressing back twice within
 * two seconds closes the cached activities and ends the process.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.appsewing.Entity.odd_addSupporter;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

public class MaterialManage extends AppCompatActivity {
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;
    Button bt_count;
    ImageView im_title_fanhui;
    EditText singleBarcode;
    String OrderCode;
    Button bt_confirm;
    Button bt_ciPin;
    Button bt_fabricBind;
    Button bt_roll;
    Button bt_subsection;
    TextView tv_Name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_manage);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        im_title_fanhui=findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onBackPressed() {
        long t = System.currentTimeMillis();
        try{
            // Example: presses at 10000 ms and 11500 ms are 1500 apart, so the second one exits. A
            // second press more than 2000 ms later only shows the hint again and resets exitTime.
            if(t-exitTime>2000){
                Toast.makeText(MaterialManage.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = t;
            }else{
                // finishActivity closes the screens registered through CacheActivity.addActivity
                // before System.exit ends the process.
                CacheActivity.finishActivity();
                System.exit(0);
            }
        }catch (Exception ex){
            Toast.makeText(MaterialManage.this, "Error:L-144", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    public void initView(){
        tv_Name=findViewById(R.id.userM);
        // Set on every resume, so a changed Api.UserName shows up when returning to this screen.
        tv_Name.setText("当前操作人："+ Api.UserName);
        bt_confirm=findViewById(R.id.confirm);
        bt_confirm.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // singleBarcode is assigned further down in initView; this listener reads it
                    // only when clicked, after initView has finished.
                    OrderCode = singleBarcode.getText().toString();
                    if (OrderCode.equals("") || !OrderCode.startsWith("01")) {
                        Toast.makeText(getApplicationContext(), "无效加工条码！", Toast.LENGTH_LONG).show();
                    } else {
                        //跳转裁剪单据列表
                        Intent intent1=new Intent(MaterialManage.this, BlankingListActivity.class);
                        // Example: "01123" gives StepWorkId 123. A bare "01" or non-digits after
                        // the prefix make parseInt throw. The catch only prints the error, so no
                        // toast appears, and finally still clears the field.
                        int stepworkid=Integer.parseInt(OrderCode.substring(2));
                        intent1.putExtra("StepWorkId",stepworkid);
                        startActivity(intent1);
                    }
                }catch (Exception e)
                {
                    System.out.println(e);
                }
                finally {
                    singleBarcode.setText("");
                }
            }
        });
        // The check runs once per initView call, so the red background is applied only if the
        // button already has focus at that moment.
        if (bt_confirm.hasFocus()) {
            bt_confirm.setBackgroundColor(Color.RED);
        }

        singleBarcode = this.findViewById(R.id.order);
        singleBarcode.setText("");
        singleBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Accepts the IME send or done action, or an Enter key-down event. keyEvent is
                // null for plain IME actions, which is why it is null-checked first.
                if (i == EditorInfo.IME_ACTION_SEND ||
                        i == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && KeyEvent.ACTION_DOWN == keyEvent.getAction())) {
                    try {
                        // The barcode is handled only when Api.isFastClick returns false, so rapid
                        // repeats are ignored. The body repeats the confirm button's checks and
                        // navigation.
                        if (!Api.isFastClick()) {
                            try {
                                    OrderCode = singleBarcode.getText().toString();
                                    if (OrderCode.equals("") || !OrderCode.startsWith("01")) {
                                        Toast.makeText(getApplicationContext(), "无效加工条码！", Toast.LENGTH_LONG).show();
                                    } else {
                                        //跳转裁剪单据列表
                                        Intent intent1=new Intent(MaterialManage.this, BlankingListActivity.class);
                                        int stepworkid=Integer.parseInt(OrderCode.substring(2));
                                        intent1.putExtra("StepWorkId",stepworkid);
                                        startActivity(intent1);
                                    }
                            }catch (Exception e)
                            {
                                System.out.println(e);
                            }
                            finally {
                                singleBarcode.setText("");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Returning false leaves the event unconsumed, so the view's default handling of
                // the action still runs.
                return false;
            }
        });
        //次品出库
        bt_ciPin=findViewById(R.id.cipin);
        bt_ciPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MaterialManage.this, Inferior.class);
                startActivity(intent);
            }
        });
        bt_fabricBind=findViewById(R.id.logout);
        bt_fabricBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // odd_addSupporter.odd_add_mark is reset to 0 each time ZeroCloth is opened from
                // this button.
                odd_addSupporter.odd_add_mark=0;
                Intent intent=new Intent(MaterialManage.this, ZeroCloth.class);
                startActivity(intent);
            }
        });
        bt_roll=findViewById(R.id.roll);
        bt_roll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MaterialManage.this, WholeRoll.class);
                startActivity(intent);
            }
        });
        bt_subsection=findViewById(R.id.subsection);
        bt_subsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MaterialManage.this, Subsection.class);
                startActivity(intent);
            }
        });
        bt_count=findViewById(R.id.production_count);
        bt_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaterialManage.this, production_count.class);
                startActivity(intent);
            }
        });
    }
}
