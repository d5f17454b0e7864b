/*
 * Shows a full-screen picture viewer that steps through a list of titled images passed in the
 * starting intent. onCreate hides the title and system bars, binds the views and calls init, which
 * decodes the JSON list in the "pics" extra and shows the entry at the "picPosition" extra. The
 * picPosition field is the shared cursor: the next and previous listeners move it by one within
 * the list bounds and reload the image and caption, while back finishes the activity.
 */
package com.selrelix.appsewing.IPC;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selrelix.appsewing.Entity.TitleValue;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class PicturePopPage extends AppCompatActivity {
    int picPosition = 0;
    ImageView prev;
    ImageView next;
    TextView back;
    ImageView main;
    TextView picName;
    List<TitleValue> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // setContentView.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_pop_page);
        // Throws NullPointerException if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        prev = findViewById(R.id.spPerv);
        next = findViewById(R.id.spNext);
        back = findViewById(R.id.spBack);
        main = findViewById(R.id.mainPic);
        picName = findViewById(R.id.pic_name);
        init();
        secondHide();
    }
    private void init() {
        Intent intent = getIntent();
        picPosition = intent.getIntExtra("picPosition",0);
        String pics = intent.getStringExtra("pics");
        Gson gson = new Gson();
        // Gson returns null when the extra is missing, so the null branch below keeps list
        // non-null; Arrays.asList gives a fixed-size list backed by the array.
        TitleValue[] values = gson.fromJson(pics, TitleValue[].class);
        if (values == null) {
            list = new ArrayList<>();
        }
        else{
            list = Arrays.asList(values);
        }
        // Picasso loads the URL held in getValue asynchronously into the main view, and the title
        // goes to the caption below.
        Picasso.with(main.getContext()).load(list.get(picPosition).getValue()).into(main);
        picName.setText(list.get(picPosition).getTitle());
        back.setOnClickListener(new PicturePopPage.backOnClick());
        next.setOnClickListener(new PicturePopPage.nextOnClick());
        prev.setOnClickListener(new PicturePopPage.prevOnClick());
    }
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    public void secondHide() {
        // Adds the fullscreen, hide-navigation and immersive flags to the existing visibility bits
        // rather than replacing them.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        Utils.collapse(PicturePopPage.this,true);
    }
    private class backOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    private class nextOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Stops at the last index: with three pictures at position 2, 2+1 equals 3, so a toast
            // is shown and the position stays.
            if (picPosition + 1 == list.size()) {
                Toast.makeText(PicturePopPage.this, "已经是最后一张", Toast.LENGTH_SHORT).show();
            }
            else{
                picPosition = picPosition + 1;
                Picasso.with(main.getContext()).load(list.get(picPosition).getValue()).into(main);
                picName.setText(list.get(picPosition).getTitle());
            }
        }
    }
    private class prevOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Position 0 is the first picture, so moving back from it only shows a toast.
            if (picPosition == 0) {
                Toast.makeText(PicturePopPage.this, "这是第一张", Toast.LENGTH_SHORT).show();
            }
            else{
                picPosition = picPosition - 1;
                Picasso.with(main.getContext()).load(list.get(picPosition).getValue()).into(main);
                picName.setText(list.get(picPosition).getTitle());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
