package cn.meltazo.l020;

import android.os.Bundle;

/**
 * Wireless siren: the built-in siren screen without volume, editing the wireless part of the
 * 51 type 06 / 05 data.
 */
public class WuxianjinghaoActivity extends NeizhijinghaoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		wuxianScreen = true;
		super.onCreate(savedInstanceState);
	}
}
