/*
 * Sends the chosen Wi-Fi name and password to a device, then activates it with a server and saves
 * the addresses that come back. onCreate reduces the scan's capability text to an auth and a
 * cipher choice. The config button sends command 48 to the device through Net, and every reply
 * arrives in handler, because Net.handler points at it. A 48 reply stores the device ID and, 25
 * seconds later, registers a connectivity receiver. Once Wi-Fi is connected that receiver sends
 * command 49 to the server; a good 49 reply triggers command 50, and a good 50 reply saves the
 * pseudo ID and intranet IP and opens HostPageActivity.
 */
package cn.meltazo.l020;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjClientSend50;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjSend;
import cn.meltazo.l020.entity.ObjService;
import cn.meltazo.l020.entity.ObjServiceAccept49;
import cn.meltazo.l020.net.CAccept;
import cn.meltazo.l020.net.CSend;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;
import cn.meltazo.l020.view.ClearEditText;

import com.meltazo.ip6.BaseActivity;
import com.meltazo.ip6.utils.Constant;

/**
 * 连接网络的界面
 */
public class NetActivity extends BaseActivity {
	private Button titleButtonBack;// 标题栏返回按钮
	private TextView titleTextTitle;// 标题栏标题

	private TextView titleTextSave;// 标题栏标保存按钮
	private ClearEditText netTextWifi;// WIFI名称显示框
	private ClearEditText netEditPass;// 密码框
	private Button netBtnConfig;// 配置按钮
	private ImageView netImageShowpass;// 显示密码的按钮
	private String data="";//命令内容

	String name = "";
	String safe = "";
	String[] safeString = { "OPEN", "WEP64", "WEP128", "WPA-PSK-TKIP",
			"WPA-PSK-CCMP", "WPA2-PSK-TKIP", "WPA2-PSK-CCMP", "WPA-PSK-AES",
			"WPA2-PSK-AES", "WEP" };
	String sa = "";
	String auth = "";
	String encry = "AES";
	String mac = "";
	String id = "";

	ObjService objService = new ObjService();
	ObjServiceAccept49 obj49 = new ObjServiceAccept49();
	ObjClientSend50 obj50 = new ObjClientSend50();
	ObjResult objResult = new ObjResult();
	ObjSend objSend = new ObjSend();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net);
		Constant.context = NetActivity.this;
		// Net hands its replies to this handler, so it is set before the config button can open a
		// connection.
		Net.handler = handler;
		findViews();
		listener();
		// name is the SSID and safe is the scan capability text, both put into the bundle by
		// NetListActivity's adapter under these keys.
		name = this.getIntent().getExtras().getString("name");
		safe = this.getIntent().getExtras().getString("safe");
		System.out.println("加密方式" + safe);

		netTextWifi.setText(name);

		// Keeps only the first bracket's content, so "[WPA2-PSK-CCMP][ESS]" becomes
		// "WPA2-PSK-CCMP"; text with no "]", or with "]" at index 0, is left as it is.
		int i = safe.indexOf("]");
		if (i > 0) {
			safe = safe.substring(1, i);
		}

		// Cuts a combined cipher list at its first "+", so "WPA-PSK-TKIP+CCMP" becomes
		// "WPA-PSK-TKIP", which getSafeData maps to WPAPSK with TKIP.
		int i1 = safe.indexOf("+");
		if (i1 != -1) {
			safe = safe.substring(0, i1);
		}
		getSafeData(safe);
	}

	/**
	 * Tests substrings in order. "WPA2-PSK" does not contain "WPA-PSK", so the second branch
	 * catches it, and unmatched text, an empty string included, falls back to WPAPSK. encry is
	 * TKIP only when the text names TKIP, otherwise AES.
	 */
	private void getSafeData(String safe1) {
		if (safe1.indexOf("WPA-PSK") >= 0) {
			auth = "WPAPSK";
		} else if (safe1.indexOf("WPA2-PSK") >= 0) {
			auth = "WPA2PSK";
		} else if (safe1.indexOf("OPEN") >= 0) {
			auth = "OPEN";
		} else if (safe1.indexOf("SHARED") >= 0) {
			auth = "SHARED";
		} else {
			auth = "WPAPSK";
		}
		if (safe1.indexOf("TKIP") >= 0) {
			encry = "TKIP";
		} else {
			encry = "AES";
		}
	}

	private void findViews() {
		titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		netTextWifi = (ClearEditText) findViewById(R.id.netTextWifi);
		netEditPass = (ClearEditText) findViewById(R.id.netEditPass);
		// The password starts masked, which matches the false tag set on the eye icon below.
		netEditPass
				.setTransformationMethod(PasswordTransformationMethod.getInstance());
		netBtnConfig = (Button) findViewById(R.id.netBtnConfig);
		netImageShowpass = (ImageView) findViewById(R.id.netImageShowpass);
		// The tag holds the show-password state that the toggle listener reads and flips.
		netImageShowpass.setTag(false);

	}

	private void listener() {
		titleButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NetActivity.this,
						NetListActivity.class);
				NetActivity.this.startActivity(intent);
				NetActivity.this.finish();

			}
		});
		netBtnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wifi = netTextWifi.getText().toString();
				String pass = netEditPass.getText().toString();
				System.out.println("用户名：" + wifi);
				
				// Command 48 for the device is the prefix, a formatted field and the SSID, a
				// literal "1", a formatted field and the password, the current date, and a "#"
				// line end.
				data="CGW020CS48"+CGF.getErFormat(wifi)+wifi+"1"+CGF.getErFormat(pass)+pass+CGF.getCurrDate()+"#\r\n";
				// Closes any earlier connection before a new one is opened with this command.
				Net.getClose();
				// The only place this busy dialog is closed is the 50 branch of handler.
				MeltazoDialog.showUploading.show(50000);
				Net.getStart(CGF.getSaveData(CG.DeviceApIP).equals("") ? "192.168.1.100" : CGF.getSaveData(CG.DeviceApIP), CG.PORT_NEI,data);
			}
		});
		netImageShowpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast works because findViews always sets a Boolean tag before this listener
				// can run.
				if ((Boolean) netImageShowpass.getTag() == true) {
					netImageShowpass.setBackgroundResource(R.drawable.show_pass_default);
					netImageShowpass.setTag(false);
					netEditPass.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					netImageShowpass.setBackgroundResource(R.drawable.show_pass_choose);
					netImageShowpass.setTag(true);
					netEditPass.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}

				// Moves the cursor back to the end of the text after the transformation change.
				CharSequence text = netEditPass.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the Wi-Fi list and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(NetActivity.this, NetListActivity.class);
			NetActivity.this.startActivity(intent);
			NetActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The 25-second wait and the Wi-Fi receiver end with the screen.
		handler.removeCallbacks(runnalbe);
		handler.removeMessages(10);
		if (receiverOn) {
			unregisterReceiver(connectionReceiver);
		}
	}

	/**
	 * what 10 comes from runnalbe. Every other message carries a reply string from Net, and its
	 * title picks the branch.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 10) {

				IntentFilter ift = new IntentFilter();
                ift.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver is registered only here, after a 48 reply, so id is already set
                // when it fires. receiverOn lets onDestroy unregister it only while it is still
                // registered.
                registerReceiver(connectionReceiver, ift);
                receiverOn = true;

			} else {
				String str = (String) msg.obj;
				// 设备返回的ID
				if ("48".equals(CAccept.getTitle(str))) {
					Net.getClose();
					// Characters at indices 10 to 19 are taken as the device ID, so a reply
					// shorter than 20 characters throws here.
					id = str.substring(10, 20);
					CGF.setSaveData(CG.DeviceID, id);

					// After 25 seconds runnalbe sends message 10, which registers the connectivity
					// receiver.
					handler.postDelayed(runnalbe, 25 * 1000);

				}
				// 服务器返回激活结果
				else if ("49".equals(CAccept.getTitle(str))) {

					// get_49 fills obj49 and objResult. On success, the pseudo ID from obj49 is
					// sent with this phone's MAC as command 50 over the open connection.
					if (CAccept.get_49(str, obj49, objResult)) {

						Net.getSend(CSend.get_50(obj49.getWeiID(),
								CGF.getMacAddress()));

					} else {
						// Result 01 gets the fail dialog; any other code is turned into text by
						// CGF.getResultToString.
						if ((objResult.getResult()).equals("01")) {
							MeltazoDialog.showFailDialog(NetActivity.this);
						} else {
							MeltazoDialog.showMessageDialog(CGF
									.getResultToString(objResult.getResult()));
						}
					}
				}

				// 服务器 返回 查询 的内网地址信息
				else if ("50".equals(CAccept.getTitle(str))) {

					// The busy dialog from the config button ends here, whatever the result.
					MeltazoDialog.showUploading.close();
					if (CAccept.get_50(str, obj50, objResult)) {

						// obj49 still holds the ID from the earlier 49 reply, so a 49 reply must
						// come before this one.
						CGF.setSaveData(CG.DevicePseudoID, obj49.getWeiID());
						CGF.setSaveData(CG.IntranetIP, obj50.getIp());
					
						Intent intent = new Intent(NetActivity.this,
								HostPageActivity.class);
						startActivity(intent);
						finish();

					} else {
						if (objResult.getResult().equals("01")) {
							MeltazoDialog.showMessageDialog(R.string.shibai);
						} else {
							MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
						}
					}
				}
			}

		}

	};
	
	/**
	 * Passes the delayed step back to handler as message 10, then removes any pending copy of
	 * itself.
	 */
	Runnable runnalbe = new Runnable() {

		@Override
		public void run() {

			Message msg = new Message();
			msg.what = 10;
			handler.sendMessage(msg);

			handler.removeCallbacks(runnalbe);

		}
	};
	boolean receiverOn = false;
	/**
	 * Runs on every connectivity change; only a connected Wi-Fi state acts, and any other state
	 * just logs.
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
	    @SuppressWarnings("deprecation")
		@Override
	    public void onReceive(Context context, Intent intent) {
	        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo wifiNetInfo = connectMgr
	                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (wifiNetInfo != null) {


	            if (wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
	               
	                Log.i("tag", "connect");
	                // GCM registration runs on its own thread. The two-second sleep only delays
	                // that thread's end, not the server request below.
	                new Thread(){
	                	@Override
	                	public void run(){
	                		try {
								CGF.RegisterGCM(NetActivity.this);
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
	                	}
	                }.start();
					objSend.setCurrentTime(CGF.getCurrDate());
					objSend.setMacAddress(CGF.getMacAddress());
					// Only the first eight of the ten device-ID characters go to the server.
					objSend.setShebeiid(id.substring(0, 8));
					objSend.setUserid(CGF.getSaveData(CG.UserID));
					// The value saved under EMAIL is placed in the WifiPass field.
					objSend.setWifiPass(CGF.getSaveData("EMAIL"));
					
					Net.getStart("service.example",CG.PORT,CSend.get_49(objSend));
	                
	                // Unregistering after the first connected event means command 49 is sent once
	                // per registration.
	                if(connectionReceiver!=null)
	                {
	                	unregisterReceiver(connectionReceiver);
	                	receiverOn = false;
	                }
	            } else {
	                Log.i("tag", "unconnect");
	            }
	        }
	    }
	};

}
