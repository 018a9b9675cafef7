/*
 * Entry screen with two buttons that open ActivateCodeActivity and differ only in the "type"
 * extra, "code" or "try". Both the help text and the phone number text open AboutUsActivity.
 */
package com.valvavo.flextutor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvavo.flextutor.R;

public class DemoCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_code);

        Button useCode = findViewById(R.id.useCode);
        Button tryApp = findViewById(R.id.tryApp);
        TextView helpButton = findViewById(R.id.helpButton);
        TextView phoneNumber = findViewById(R.id.phoneNumber);
        useCode.setOnClickListener((View v) ->
                startActivity(new Intent(this, ActivateCodeActivity.class).putExtra("type", "code")));
        tryApp.setOnClickListener((View v) ->
                startActivity(new Intent(this, ActivateCodeActivity.class).putExtra("type", "try")));
        helpButton.setOnClickListener((View v) -> startActivity(new Intent(this, AboutUsActivity.class)));

        phoneNumber.setOnClickListener((View v) -> startActivity(new Intent(this, AboutUsActivity.class)));
    }
}
