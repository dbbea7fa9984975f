package com.cydeza.cydeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cydeza.cydeza.LoginActivity;
import com.cydeza.cydeza.R;

/**
 * Shown once an account is created: the activation mail went to the "email" extra, and the user
 * logs in after activating.
 */
public class AlmostThereActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_almost_there);
        ((TextView) findViewById(R.id.activity_almost_there_tv_message))
                .setText(getString(R.string.almost_there_message, getIntent().getStringExtra("email")));
        findViewById(R.id.activity_almost_there_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlmostThereActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
