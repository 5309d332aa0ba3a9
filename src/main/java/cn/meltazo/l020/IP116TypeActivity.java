/*
 * Chooser screen with two rows. One row opens MainActivity from com.meltazo.ip6.activity and the
 * other opens LoginActivity. Both close this screen and set the shared static flag
 * BaseActivity.isInIp116 to true. The back button only finishes the screen and leaves the flag as
 * it was.
 */
package cn.meltazo.l020;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meltazo.ip6.BaseActivity;
import com.selnevik.activity.LoginActivity;

public class IP116TypeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ip116type);
		RelativeLayout ip116_Rlt = (RelativeLayout) findViewById(R.id.ip116_rlt);
		ip116_Rlt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(IP116TypeActivity.this, com.meltazo.ip6.activity.MainActivity.class);
				startActivity(intent);
				IP116TypeActivity.this.finish();
				// finish() does not end this method, so the flag is still set after the call.
				BaseActivity.isInIp116 = true;
				
			}
		});
		RelativeLayout ip116plus_Rlt = (RelativeLayout) findViewById(R.id.ip116plus_rlt);
		ip116plus_Rlt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(IP116TypeActivity.this, LoginActivity.class);
				startActivity(intent);
				IP116TypeActivity.this.finish();
				BaseActivity.isInIp116 = true;
				
			}
		});
		Button back = (Button) findViewById(R.id.ip116back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Leaving through back does not touch isInIp116.
				IP116TypeActivity.this.finish();
				
			}
		});
	}
	
}
