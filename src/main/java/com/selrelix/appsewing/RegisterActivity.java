/*
 * Screen whose onCreate only inflates the activity_register layout; it attaches no listeners or
 * logic.
 */
package com.selrelix.appsewing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView so the activity is initialized first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }
}
