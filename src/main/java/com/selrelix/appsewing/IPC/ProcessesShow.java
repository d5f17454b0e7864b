/*
 * Shows the materials of the current work response as a full-screen list, one row per entry of
 * Api.workResponse.getMaterials(). onCreate hides the title and system bars, builds an index array
 * the same length as the materials, and passes it with the activity to fillData, which attaches a
 * ProcessesAdapter. Each row prints the material's fields as text and has a picture button. That
 * button looks up the matching BasicSku in Api.skuList and, when it has a picture, opens
 * PicturePopPage with a one-item JSON list. The back button finishes the activity.
 */
package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selrelix.appsewing.Entity.BasicSku;
import com.selrelix.appsewing.Entity.Materials;
import com.selrelix.appsewing.Entity.TitleValue;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProcessesShow extends AppCompatActivity {
    TextView back;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features can only be requested before
        // content is added.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processes_show);
        Objects.requireNonNull(getSupportActionBar()).hide();
        listView = findViewById(R.id.redoMaterialList);
        back = findViewById(R.id.redoProcessBack);
        // Fills id with each row's own index; for example, three materials give {0, 1, 2}, which
        // getItemId then returns.
        int[] id = new int[Api.workResponse.getMaterials().length];
        for (int i = 0; i < id.length; i++) {
            id[i] = i;
        }
        fillData(id);
        back.setOnClickListener(new ProcessesShow.backOnClick());
        secondHide();
    }

    //填充物料信息
    public void fillData(int[] id) {
        ProcessesAdapter adapter = new ProcessesAdapter(this, id);
        listView.setAdapter(adapter);
    }

    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void secondHide() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        Utils.collapse(ProcessesShow.this, true);
    }

    private static class ProcessesAdapter extends BaseAdapter {
        /**
         * Reused for every picture click and cleared first, so it holds only the picture being
         * opened.
         */
        List<TitleValue> Pictures = new ArrayList<>();
        /**
         * Field initialisers read the materials array when the adapter is constructed, so
         * getCount, getItem and getView all index this same array.
         */
        Materials[] materials = Api.workResponse.getMaterials();
        Context context;
        int[] id;

        public ProcessesAdapter(Context context, int[] id) {
            this.context = context;
            this.id = id;
        }

        @Override
        public int getCount() { return materials.length; }

        @Override
        public Object getItem(int position) { return materials[position]; }

        @Override
        public long getItemId(int position) { return id[position]; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row and caches its views in a ViewHolder tag only for a fresh row; a
            // recycled row reuses its holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.processes_layout, null);
                holder = new ViewHolder();
                holder.mType = convertView.findViewById(R.id.mType);
                holder.mPosition = convertView.findViewById(R.id.mPositon);
                holder.mName = convertView.findViewById(R.id.mName);
                holder.mQuantity = convertView.findViewById(R.id.mQuantity);
                holder.mMiNum = convertView.findViewById(R.id.mMiNum);
                holder.mPieceNum = convertView.findViewById(R.id.mPieceNum);
                holder.mPieceWid = convertView.findViewById(R.id.redoProcessName);
                holder.mNum = convertView.findViewById(R.id.cekOperator);
                holder.mProcess = convertView.findViewById(R.id.redoProcessConment);
                holder.mPs = convertView.findViewById(R.id.cekTime);
                holder.mPic = convertView.findViewById(R.id.mPic);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For object-typed fields, String.valueOf prints null as the text null rather than
            // failing.
            holder.mType.setText(String.valueOf(materials[position].getType()));
            holder.mPosition.setText(String.valueOf(materials[position].getPosition()));
            holder.mName.setText(String.valueOf(materials[position].getName()));
            holder.mQuantity.setText(String.valueOf(materials[position].getRollQuantity()));
            holder.mMiNum.setText(String.valueOf(materials[position].getOddQuantity()));
            holder.mPieceNum.setText(String.valueOf(materials[position].getRollNum()));
            holder.mPieceWid.setText(String.valueOf(materials[position].getOddHeight()));
            holder.mNum.setText(String.valueOf(materials[position].getOddNum()));
            holder.mProcess.setText(String.valueOf(materials[position].getDirection()));
            holder.mPs.setText(String.valueOf(materials[position].getRemark()));
            // A new listener is set on every bind, replacing the one from a recycled row so that
            // it refers to this position.
            holder.mPic.setOnClickListener(view-> {
                // Takes the first sku whose id equals the material's sku; with no match a fresh
                // BasicSku is used, and the picture check below decides what happens.
                BasicSku basicSku = Api.skuList.stream().filter(item -> item.getId() == materials[position].getSku()).findFirst().orElse(new BasicSku());
                // TextUtils.isEmpty covers both null and empty picture names, which end in a toast
                // instead of opening the viewer.
                if (!TextUtils.isEmpty(basicSku.getPic())) {
                    Pictures.clear();
                    // The image path is ResourcePath followed by /resource/ and the sku's picture
                    // name, paired with the sku name as the title.
                    Pictures.add(new TitleValue((basicSku.getName()),Api.ResourcePath + "/resource/" + basicSku.getPic()));
                    Intent intent = new Intent(context, PicturePopPage.class);
                    // These two extras are what PicturePopPage.init reads: index 0 into the
                    // JSON-encoded list.
                    intent.putExtra("picPosition",0);
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(Pictures);
                    intent.putExtra("pics",jsonString);
                    context.startActivity(intent);
                }
                else {
                    Toast.makeText(context, "暂无图片",Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        public TextView mType;
        public TextView mPosition;
        public TextView mName;
        public TextView mQuantity;
        public TextView mMiNum;
        public TextView mPieceNum;
        public TextView mPieceWid;
        public TextView mNum;
        public TextView mProcess;
        public TextView mPs;
        public Button mPic;
    }

    private class backOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
