/*
 * Hosts a multi-step setup flow for joining a device's Wi-Fi access point. On creation it
 * registers with the event bus, inflates its layout, caches the title bar's back button and title
 * text, and places an IP116sAPGuideFragment in the content container. Fragments then drive the
 * title bar through setTitle, hideBack, showBack and setBackImage. They also install an
 * OnBackClickListener, which onKeyDown asks before any default back handling. initTitle must run
 * before those setters, because they dereference the cached views.
 */
package com.selnevik.p70.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sAPGuideFragment;
import com.selnevik.utils.EventBusFactory;

public class P70ApWifiActivity extends FragmentActivity {

	private FragmentManager fragmentManager;
	public  ImageButton back_button;
	private TextView titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy, so the registration lasts for the
		// activity's lifetime.
		EventBusFactory.getInstance().register(this);
		setContentView(R.layout.p70_ap_wifi_activity);
		fragmentManager = this.getSupportFragmentManager();
		initTitle();
		initView();

	}

	private void initTitle() {
		back_button = (ImageButton) findViewById(R.id.ip116s_title_left_imgb);
		titleView = (TextView) findViewById(R.id.ip116s_title_center_tv);
	}

	private void initView() {
		IP116sAPGuideFragment apfrag = new IP116sAPGuideFragment();
		// The guide replaces whatever is in ip116s_ap_wifi_content, and the transaction is
		// recorded on the back stack.
		fragmentManager.beginTransaction()
				.replace(R.id.ip116s_ap_wifi_content, apfrag, "LiveVideoFragmentTag")
				.addToBackStack(null).commit();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void onEvent(NetworkChangeEvent event) {
	}

	/**
	 * Implemented by the current fragment. Its return value becomes onKeyDown's result for the
	 * back key, so returning true consumes the key and skips the superclass handling.
	 */
	public interface OnBackClickListener {
		boolean onBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is routed to the listener. With no listener set, or for any other key,
		// the superclass handles the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onBackClickListener != null)
				return onBackClickListener.onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds only the most recently set listener; each fragment that sets one replaces the previous
	 * one.
	 */
	private OnBackClickListener onBackClickListener;

	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	public void hideBack() {
		this.back_button.setVisibility(View.GONE);
	}

	public void showBack() {
		this.back_button.setVisibility(View.VISIBLE);
	}

	public void setBackImage(int resId) {
		this.back_button.setImageResource(resId);
		// The color filter tints whatever image was just set to white.
		this.back_button.setColorFilter(getResources()
				.getColor(R.color.white));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

}
