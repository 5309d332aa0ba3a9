/*
 * Screen that shows ip6_activity_main with a back button that closes it. findViews must run after
 * setContentView because it looks the button up in that layout, and before listener, which
 * attaches the click handler to it.
 */
package com.meltazo.ip6.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meltazo.ip6.BaseActivity;
import com.meltazo.ip6.R;

/**
 * Entry screen of the IP116 (IP6) camera part, opened from IP116TypeActivity.
 */
public class MainActivity extends BaseActivity {
    private Button ip6_main_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip6_activity_main);
        findViews();
        listener();
    }

    private void findViews() {
        ip6_main_back = (Button) findViewById(R.id.ip6_main_back);
    }

    private void listener() {
        ip6_main_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
