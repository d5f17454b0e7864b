/*
 * Splits a roll. The operator enters the source piece barcode, the new roll barcode and a length;
 * the click handler checks them and POSTs a JSON body to /material/split_roll. Both barcodes must
 * start with "11" and have at least one more character. The text after that prefix becomes the
 * integer ids RollId and NewRoll, and the length is parsed as a double. For server errors, 426
 * starts an upgrade, 401 returns to login with a cleared task, and other statuses show the
 * server's text.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Subsection extends AppCompatActivity {

    ImageView im_title_fanhui;
    EditText et_singleBarcode, et_barcode, et_width;
    Button bt_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(Subsection.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsection);

        // The field with id order holds the source piece barcode, barcode holds the new roll, and
        // the length field (et_width) holds the amount sent as Length.
        et_singleBarcode = findViewById(R.id.order);
        et_barcode = findViewById(R.id.barcode);
        et_width = findViewById(R.id.length);
        bt_confirm = findViewById(R.id.confirm);

        im_title_fanhui = findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String singleBarcode = et_singleBarcode.getText().toString();
                String barcode = et_barcode.getText().toString();
                String width = et_width.getText().toString();
                // All three fields must be non-empty; otherwise the final else shows a message and
                // nothing is sent.
                if (!singleBarcode.equals("") && !barcode.equals("") && !width.equals("")) {
                    // The prefix "11" alone is refused, while "115" passes this check.
                    if (!singleBarcode.startsWith("11") || singleBarcode.length() <= 2) {
                        Toast.makeText(getApplicationContext(), "来源布匹条码有误！", Toast.LENGTH_LONG).show();
                        Api.setEditText(et_singleBarcode);
                        return;
                    }

                    if (!barcode.startsWith("11") || barcode.length() <= 2) {
                        Toast.makeText(getApplicationContext(), "分卷条码有误！", Toast.LENGTH_LONG).show();
                        Api.setEditText(et_barcode);
                        return;
                    }

                    // For inputs "110042", "110043" and "12.5", the body is
                    // {"RollId":42,"NewRoll":43,"Length":12.5}; key order may vary because the map
                    // is a HashMap.
                    Map<String, Object> map = new HashMap<String, Object>();
                    try {
                        map.put("RollId", Integer.parseInt(singleBarcode.substring(2)));
                        map.put("NewRoll", Integer.parseInt(barcode.substring(2)));
                        map.put("Length", Double.parseDouble(width));
                    } catch (NumberFormatException e) {
                        // A tail that is not a number, such as "11ab", or a length such as "1.2m"
                        // stops here and no request is sent.
                        Toast.makeText(getApplicationContext(), "提交选项有误！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String subSectionJson = new Gson().toJson(map);
                    RequestQueue queue = App.getRequestQueue();
                    String path = Api.EndPoint + "/material/split_roll";
                    // The JSON string is sent as the request body; on success the response is
                    // ignored and a confirmation dialog is shown.
                    queue.add(new GsonRequest<String>(path, String.class, Request.Method.POST, subSectionJson, json -> {
                        Api.ShowSucDialog(Subsection.this, "分卷成功!");
                    }, error -> {
                        try {
                            // Decodes the error body using the charset from the response headers.
                            String message = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            if (error.networkResponse.statusCode == 426) {
                                // A 426 body is JSON: type "soft" opens Update with name as its
                                // URL, and any other type opens the basic-data upgrade at
                                // ResourcePath/name with its version.
                                JSONObject js = new JSONObject(message);
                                String type = js.get("type").toString();
                                if (type.equals("soft")) {
                                    String url = js.get("name").toString();
                                    Intent intent = new Intent(Subsection.this, Update.class);
                                    intent.putExtra("Url", url);
                                    startActivity(intent);
                                } else {
                                    String url = Api.ResourcePath + "/" + js.get("name").toString();
                                    String ver = js.getString("version");
                                    showDialog(url, ver);
                                }
                            } else if (error.networkResponse.statusCode == 401) {
                                // Clearing the task means the back button cannot return to this
                                // screen after re-login is required.
                                Intent intent = new Intent(Subsection.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            // Any other exception is shown by its message, including the one
                            // thrown when the error carries no network response.
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }));

                } else {
                    Toast.makeText(getApplicationContext(), "提交选项不能有空！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens UpgradeBasicData with the resource path and version passed as the Url and Ver extras.
     */
    public void showDialog(String path, String ver) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", path);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }
}
