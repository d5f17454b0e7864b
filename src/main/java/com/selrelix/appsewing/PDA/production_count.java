/*
 * Opens the production-count screen by inflating activity_production_count, with no other logic in
 * the activity.
 */
package com.selrelix.appsewing.PDA;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.appsewing.R;

public class production_count extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_count);
    }
}
