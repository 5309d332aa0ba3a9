/*
 * Runs the launch screen: it records the device language, initializes Firebase and a notification
 * channel, then checks for a newer build before moving on. Work is driven by numbered messages to
 * handler. Message 1 fetches the server version, 2 asks to upgrade, 3 shows the progress bar and
 * starts the FTP download, 5 updates progress, 6 offers a retry, and 4 routes to the guide, setup
 * or main page and finishes. The download runs on its own thread and reports back through handler
 * and the shared msgProcess field. A downloaded package goes to the installer only if its package
 * name and signatures match this app's.
 */
package cn.meltazo.l020;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meltazo.l020.ftp.FTP;
import cn.meltazo.l020.ftp.HttpResponseHandler;
import cn.meltazo.l020.ftp.HttpUtil;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;

import com.meltazo.ip6.utils.Constant;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity{
	public  TextView ShowProgress;
	public ProgressBar Progressbar;
	public LinearLayout Progresslayout;
	/**
	 * Step names compared against the currentStep string from the FTP progress listener; only the
	 * loading and success names are acted on here.
	 */
	public static final String FTP_DOWN_SUCCESS = "FTP_DOWN_SUCCESS";
	public static final String FTP_DOWN_FAIL = "FTP_DOWN_FAIL";
	public static final String FTP_DOWN_LOADING = "FTP_DOWN_LOADING";
	public static final String FTP_DELETEFILE_SUCCESS = "FTP_DELETEFILE_SUCCESS";
	public static final String FTP_CONNECT_SUCCESSS = "FTP_CONNECT_SUCCESSS";
	public static final String FTP_DISCONNECT_SUCCESS = "FTP_DISCONNECT_SUCCESS";
	public static final String FTP_FILE_NOTEXISTS = "FTP_FILE_NOTEXISTS";
	public static final String FTP_CONNECT_FAIL = "FTP_CONNECT_FAIL";
	public static final String FTP_DELETEFILE_FAIL = "FTP_DELETEFILE_FAIL";
	@SuppressLint("SdCardPath")
	public String Localpath = "/mnt/sdcard/download/";
	public String ApkName="Alarm_L020.apk";
	/**
	 * Version endpoint; IsUpdate expects its reply body to be a bare integer version code.
	 */
	String Address_Http = "http://www.updateserver.example/Verson/?user=L020&pw=PASSWORD_PLACEHOLDER";
	
	/**
	 * Latest percentage from the download thread, read by message 5 on the UI thread.
	 */
	long msgProcess;
	private  ImageView main_Image;
	public static final String TAG = "MainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_l020);
		
		//获取手机的运行语言
		Locale locale = Locale.getDefault();
		System.out.println(locale.getLanguage());
		// Only the language code is kept, e.g. "zh" or "en", without the country.
		CG.language = locale.getLanguage();
		
		Constant.context=this;
		FirebaseApp.initializeApp(this);
		Progresslayout = (LinearLayout)findViewById(R.id.processlayout);
		ShowProgress = (TextView)findViewById(R.id.processshow);
		Progressbar = (ProgressBar)findViewById(R.id.progress_horizontal_color);
		Progressbar.setIndeterminate(false);
		// handler already exists here because field initializers run before onCreate, so message
		// 1, sent next, can start the version check.
		main_Image = (ImageView) findViewById(R.id.main_Image);
		// 检测版本更新
		handler.sendEmptyMessage(1);
	
		// 透明动画
		AnimationSet set = new AnimationSet(true);
		// Fades from 30% to full opacity over three seconds and keeps the end state.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		alphaAnimation.setDuration(3000);
		set.addAnimation(alphaAnimation);
		set.setFillBefore(false);
		set.setFillAfter(true);

		CG.freshLaunch = true;
		CGF.SaveCurrentItem(0);


		CGF.RegisterGCM(MainActivity.this);
		
		System.out.println("得到的值为: ---> "+CGF.getCurrDate());
		
		PermissionUtils.onRequestPermissions(this);

		checkCreateNotificationChannel();
	}

	private void checkCreateNotificationChannel(){
		// Notification channels exist only from Android 8.0 (API 26); older versions skip this.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			createNotificationChannel("channel_fcm",
					"channel_name_1", NotificationManager.IMPORTANCE_HIGH);
		}
	}
	private void createNotificationChannel(String channelId, String channelName, int importance){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			NotificationManager manager = (NotificationManager)getSystemService(
					Context.NOTIFICATION_SERVICE);
			String packageName = "android.resource://" + getPackageName() + "/";
			// 提示音的 raw 资源名 (资源 id 会随构建变化)
			Uri sound = Uri.parse(packageName + "raw/warningalarm");
			// The sound plays through the music stream with media usage rather than as a
			// notification sound.
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setFlags(AudioAttributes.FLAG_LOW_LATENCY)
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setLegacyStreamType(AudioManager.STREAM_MUSIC)
					.build();
			// Android keeps a channel's sound once the channel is created, so a different sound
			// needs a new channel id or a reinstall.
			channel.setSound(sound, audioAttributes);
			manager.createNotificationChannel(channel);
		}
	}

	/*********************ftp更新*********************************************************/
	public  void DownFile(String APKname ) 
	 {	
		// The transfer and its callbacks run off the UI thread; progress and failures reach the
		// screen only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FTP ftp = new FTP();
					ftp.downloadSingleFile("/L020Apk/"+ APKname , Localpath, APKname, new FTP.DownLoadProgressListener() {
						public void onDownLoadProgress(String currentStep,long downProcess, File file) 
						{
							Log.i(TAG, currentStep);
							if (currentStep.equals(FTP_DOWN_SUCCESS))
							{ 
								Log.i(TAG,"-----xiazai--successful");
								// The finished file is opened for install only if hasSameSignature
								// accepts it; otherwise message 6 offers a retry.
								if (hasSameSignature(file)) {
									openFile(file);
									finish();
								} else {
									handler.sendEmptyMessage(6);
								}
							}
							else if (currentStep.equals(FTP_DOWN_LOADING)){
								Log.i(TAG,"-----xiazai---"+downProcess+"%");
								// Stored before message 5 is sent so that the handler reads this
								// step's value.
								msgProcess=downProcess;
								handler.sendEmptyMessage(5);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the transfer also ends in the retry dialog, whose confirm
					// restarts the download through message 3.
					handler.sendEmptyMessage(6);
				}		
			}
		}).start();
	 }
	
		 /**
		  * Rejects unreadable archives, archives without signatures and archives of another
		  * package, then requires both signature arrays to be equal element by element, in order.
		  */
		 private boolean hasSameSignature(File file) {
				PackageManager pm = getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null || archive.signatures.length == 0
						|| !getPackageName().equals(archive.packageName)) {
					return false;
				}
				try {
					PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
					return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
		 }

		 /**
		  * Asks the system to open the file as an Android package archive through a file URI.
		  */
		 public void openFile(File file){   
				Log.e("OpenFile", file.getName());
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri,type);
				startActivity(intent);
		 }  
		 
	/*********************ftp更新*********************************************************/
		 public void IsUpdate(String Content) {
				// 判断程序版本，获取当前程序的版本号
				PackageManager manager;
				PackageInfo info = null;
				manager = this.getPackageManager();
				try {
					info = manager.getPackageInfo(this.getPackageName(), 0);
					int version = info.versionCode;// 系统版本号
					// Integer.parseInt does not trim, so a reply like "13\n" counts as no number
					// and goes to message 4. With versionCode 12, a reply of 13 asks to upgrade,
					// while 12 or lower continues.
					int DownVersion = Integer.parseInt(Content);// 服务器版本号
					System.out.println("version ---> "+version);
					System.out.println("ftpversion ---> "+DownVersion);
					if (version < DownVersion) {
						// 版本不同，提示用户升级
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// If the own package is not found, no message is sent and the screen stays as
					// it is.
					e.printStackTrace();
				} catch (NumberFormatException e) {
					// A reply that is no bare number (an error page) skips the update, as a failed check does.
					handler.sendEmptyMessage(4);
				}
			}
	
		   public void IsUpdateApk(int MessageId) {
				// The dialog cannot be dismissed and has only a confirm button, so its one way out
				// is message 3, which starts or restarts the download.
				new AlertDialog.Builder(MainActivity.this).setTitle(R.string.tishi)
						.setMessage(MessageId)
						.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
							// 设置确定按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.sendEmptyMessage(3);
							}
						}).setCancelable(false).show();
			}
		 // handler执行任务
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				// Runs the default dispatch first, then the switch below does the work; created
				// with the activity on the main thread, it runs on the main looper.
				public void dispatchMessage(android.os.Message msg) {
					super.dispatchMessage(msg);
					switch (msg.what) {
	
					case 1:
						// The network reply goes to IsUpdate; a failure skips the update and goes
						// straight to routing.
						HttpUtil.SendRequest_App(Address_Http, new HttpResponseHandler() {
							@Override
							public void onSuccess(String result, String url) {
								IsUpdate(result);
							}
							@Override
							public void onFailure() {
								handler.sendEmptyMessage(4);
							}
						});					
						break;
						
					case 2:	
						IsUpdateApk(R.string.IsUpdateToTheNewestApk);// 升级
						break;
						
					case 3:
						// The splash image is swapped for the progress bar, starting at 0%.
						main_Image.setVisibility(View.GONE);
						Progresslayout.setVisibility(View.VISIBLE);
						ShowProgress.setText(getResources().getString(R.string.Updating)	+ "  0%");
						DownFile(ApkName);  //显示进度条  
						break;
						
					case 4:
						try {
							// Waits two seconds on the handler's thread before choosing the next
							// screen.
							Thread.sleep(2000);						
							Intent intent = new Intent();
							// An empty START means first launch: show the guide and mark START so
							// later launches skip it; otherwise an empty stored device id leads to
							// setup, else to the main page.
							if (CGF.getSaveData("START").equals("")) {
								intent.setClassName(MainActivity.this,"cn.meltazo.l020.PageGuideActivity");
								CGF.setSaveData("START", "START");
							} else {
								if(CGF.getSaveData(CG.DevicePseudoID).equals(""))
									intent.setClassName(MainActivity.this,"cn.meltazo.l020.OneKeyConfigActivity");
								else
									intent.setClassName(MainActivity.this,"cn.meltazo.l020.HostPageActivity");
	
							}
							startActivity(intent);
							finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
						
					case 5:
						// 设置当前进度  
						ShowProgress.setText(getResources().getString(R.string.Updating)+"  "+msgProcess+"%");
		                // The bar is set one above the reported value, e.g. 49 shows as 50.
		                Progressbar.setProgress((int)(msgProcess+1));
		                break;
		                
					case 6:// 下载失败，重试
						IsUpdateApk(R.string.Retry);
						break;
	
					default:
						break;
					}
				};
			};
			

			

	/**
	 * Animation listener that, when an animation ends, routes to the guide, setup or main page by
	 * the same rules as message 4.
	 */
	class Wel implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			Intent intent = new Intent();
			if (CGF.getSaveData("START").equals("")) {
				//设置类名
				intent.setClassName(MainActivity.this,"cn.meltazo.l020.PageGuideActivity");
				CGF.setSaveData("START", "START");
			} else {
				if(CGF.getSaveData(CG.DevicePseudoID).equals(""))
					intent.setClassName(MainActivity.this,"cn.meltazo.l020.OneKeyConfigActivity");
				else
					intent.setClassName(MainActivity.this,"cn.meltazo.l020.HostPageActivity");

			}
			startActivity(intent);
			finish();
		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled and does not call the superclass.
		return false;
	}	
}
