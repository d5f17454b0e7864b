/*
 * Posts an outbound record for defective goods, as the success message says, taken from a
 * whole-roll barcode and a length. Everything happens in the confirm lambda set up in onCreate. It
 * checks both fields, turns the digits after the "11" prefix into RollId and the length into
 * Length, and serialises the map with Gson. It then queues a Volley POST to the inferior endpoint.
 * Success shows a dialog and closes the screen two seconds later; errors are handled by status
 * code in the same way as on the blanking screen.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Inferior extends AppCompatActivity {
    EditText et_length;
    Button bt_confirm;
    ImageView im_title_fanhui;
    EditText et_allBarcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inferior);
        et_length=findViewById(R.id.length);
        et_allBarcode=findViewById(R.id.order);
        im_title_fanhui=findViewById(R.id.im_title_fanhui);
        bt_confirm=findViewById(R.id.confirm);
        // The back icon only finishes this activity, which returns to whichever screen started it.
        im_title_fanhui.setOnClickListener(view -> finish());
        bt_confirm.setOnClickListener(view -> {
            String OrderCode=et_allBarcode.getText().toString();
            String length=et_length.getText().toString();
            // The fields are not cleared here, so after a message the user can correct a value and
            // press confirm again.
            if (OrderCode.equals("") ||length.equals("")){
                Toast.makeText(getApplicationContext(),"不能提交空的选项！",Toast.LENGTH_LONG).show();
            }else{
                // Requires the "11" prefix plus at least one more character; "11" alone and any
                // "12" code are rejected with the same message.
                if(!OrderCode.startsWith("11") || OrderCode.length()<=2){
                    Toast.makeText(getApplicationContext(),"来源布匹条码不正确！",Toast.LENGTH_LONG).show();
                    Api.setEditText(et_allBarcode);
                    return;
                }
                // Example: "110007" with length "2.5" gives RollId 7 and Length 2.5. Codes like
                // "11x7", or a length like "2,5", fail to parse and stop before any request is
                // queued.
                String rollId=OrderCode.substring(2);
                Map<String, Object> jsonParams = new HashMap<>();
                try {
                    jsonParams.put("RollId", Integer.parseInt(rollId));
                    jsonParams.put("Length", Double.parseDouble(length));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(),"来源布匹条码或长度不正确！",Toast.LENGTH_LONG).show();
                    return;
                }

                Gson gson = new Gson();
                String Postjson = gson.toJson(jsonParams);
                String endPoint = Api.EndPoint + "/material/inferior";
                RequestQueue queue = App.getRequestQueue();

                GsonRequest<String> gsonRequest = new GsonRequest<>(endPoint, String.class, Request.Method.POST, Postjson, response -> {
                    Api.ShowSucDialog(Inferior.this,"次品出库成功! ");

                    //延时2秒后退出
                    TimerTask task = new TimerTask() {
                        public void run() {
                            Inferior.this.finish();
                        }
                    };
                    // The Timer runs the task on its own background thread after 2000 ms, so
                    // finish() is called from that thread rather than the main thread.
                    Timer timer = new Timer();
                    timer.schedule(task, 2000);
                }, error -> {
                    try {
                        // When no reply arrived, networkResponse is null. The exception thrown
                        // here is reported by the last catch, which shows the exception message.
                        String string=new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        // Status 426: a "soft" type opens Update with the raw name. Any other type
                        // builds a full path from Api.ResourcePath and passes it, with the
                        // version, to showDialog.
                        if(error.networkResponse.statusCode==426){
                            JSONObject object=new JSONObject(string);
                            if(object.get("type").toString().equals("soft")){
                                String resourcepath=object.get("name").toString();
                                Intent intent=new Intent(Inferior.this, Update.class);
                                intent.putExtra("Url",resourcepath);
                                startActivity(intent);

                            }else{
                                String resourcepath=object.get("name").toString();
                                String ver=object.getString("version");

                                resourcepath=Api.ResourcePath+"/"+resourcepath;
                                showDialog(resourcepath,ver);
                            }
                        }else if (error.networkResponse.statusCode==401){   //未登陆统一处理方式
                            Intent intent = new Intent(Inferior.this, loginPDA.class);
                            // Clearing the task means the user cannot navigate back to this screen
                            // from the login screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(),"获取信息失败！请重新登录",Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getApplicationContext(),string,Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(),"解析失败！",Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                });
                queue.add(gsonRequest);
            }
        });
    }

    /**
     * Opens the data upgrade screen with the resource path and version as the Url and Ver extras.
     */
    public void showDialog(String Url, String Ver) {
        Intent intent=new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url",Url);
        intent.putExtra("Ver",Ver);
        startActivity(intent);
    }
}
