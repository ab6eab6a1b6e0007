package com.cyleto.instagramdownloader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;

/**
 * The waiting screen shown while WeChat takes a share: it shows the message it is given, and
 * closes on a tap or when the user comes back to it.
 */
public class DlgActivity extends Activity {

    public static final String EXTRA_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg);
        TextView messageView = findViewById(R.id.txtMessage);
        messageView.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
