package cn.meltazo.l020;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * First-launch guide (MainActivity starts it by class name): what the app does, then on to
 * one-key setup.
 */
public class PageGuideActivity extends WBaseActivity {
	private Button guideButtonStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pageguide);
		guideButtonStart = (Button) findViewById(R.id.guideButtonStart);
		guideButtonStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PageGuideActivity.this, OneKeyConfigActivity.class));
				finish();
			}
		});
	}
}
