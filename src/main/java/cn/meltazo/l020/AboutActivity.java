/*
 * Shows the installed version name after a fixed label and turns each tap into a move to another
 * screen. Every move, including the title back button and the hardware Back key, goes through
 * open(), which starts the target and then finishes this activity, so the about screen does not
 * stay on the back stack beneath the screen it opens.
 */
package cn.meltazo.l020;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the app version and opens feedback, delete users and the ultimate edition screen, which
 * all return here. Back leads to HostPageActivity.
 */
public class AboutActivity extends WBaseActivity {
	private Button titleButtonBack;
	private TextView aboutTextVersion, aboutTextFeedback, aboutTextDelete, aboutTextUltimate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViews();
		listener();
	}

	private void findViews() {
		titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
		aboutTextVersion = (TextView) findViewById(R.id.aboutTextVersion);
		aboutTextFeedback = (TextView) findViewById(R.id.aboutTextFeedback);
		aboutTextDelete = (TextView) findViewById(R.id.aboutTextDelete);
		aboutTextUltimate = (TextView) findViewById(R.id.aboutTextUltimate);
		// Stays empty if the package lookup fails, so the label then ends with the two spaces and
		// no number.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aboutTextVersion.setText(getString(R.string.about_us_version) + "  " + version);
	}

	private void listener() {
		titleButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(HostPageActivity.class);
			}
		});
		aboutTextFeedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(FeedbackActivity.class);
			}
		});
		aboutTextDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(DeleteUserActivity.class);
			}
		});
		aboutTextUltimate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(PurchaseUltimateEditionActivity.class);
			}
		});
	}

	/**
	 * finish() right after startActivity replaces this screen instead of stacking the target on
	 * top of it.
	 */
	private void open(Class<?> cls) {
		startActivity(new Intent(AboutActivity.this, cls));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default Back handling, which would only finish this screen
		// instead of opening the host page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			open(HostPageActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
