/*
 * Runs the home screen for one host device as two swipeable pages: the first page shows and
 * switches the host mode, and the second shows the exit and entry delays and opens the settings
 * screens. Requests go out through Net.getSendNeiwai as frames built by CSend. Every reply comes
 * back to the single Handler installed as Net.handler, which picks a branch from the title that
 * CAccept.getTitle reads from the raw string. Host data sits in the static zhuji and in
 * numLast/numNow, so it outlives one activity instance. onResume requests status (54) each time
 * the screen shows, and a rotating image marks a pending 51 request until its reply or its
 * CG.OUTTIME timeout.
 */
package cn.meltazo.l020;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjAccept53;
import cn.meltazo.l020.entity.ObjAlarmInfo;
import cn.meltazo.l020.entity.ObjClientSend50;
import cn.meltazo.l020.entity.ObjDeviceAccept54;
import cn.meltazo.l020.entity.ObjMessType;
import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjWuxianJinghao;
import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.entity.ObjZhujiNeizhiJinghaoData;
import cn.meltazo.l020.net.CAccept;
import cn.meltazo.l020.net.CSend;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;
import cn.meltazo.l020.unit.MyApplication;
import cn.meltazo.l020.view.SlipButton;
import cn.meltazo.l020.view.wheel.ArrayWheelAdapter;
import cn.meltazo.l020.view.wheel.OnWheelChangedListener;
import cn.meltazo.l020.view.wheel.WheelView;

import com.meltazo.ip6.Meltazo;
import com.meltazo.ip6.utils.Constant;
import com.selnevik.SystemUtility;
import com.selnevik.custom.pulltorefresh.SqqPullToRefreshView;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HostPageActivity extends WBaseActivity{
	/**
	 * CAccept.get_51 fills this shared host record, the delay dialogs write their chosen values
	 * back into it, and AutoArmDisarm receives it serialized; being static, it keeps its values
	 * when this activity is finished and recreated.
	 */
	public static ObjZhujiData zhuji = new ObjZhujiData();
	private LinearLayout hostpage2Linear1,
	hostpage2Linear2, hostpage2Linear3, hostpage2Linear4, hostpage2Linear5, hostpage2Linear6,
	hostpage2Linear7,hostpage2Linear9, hostpage2Linear10, hostpage2Linear11,
	 line10;
	/**二、(一)主机状态的数字变量  */
	private static int  numLast = 1,numNow = 1;
	/**三、(一)发送数据类  */
	ObjWuxianJinghao wuxian = new ObjWuxianJinghao();
	/**
	 * These holders are passed to CAccept.get_51 to be filled from a 51 reply, and the same
	 * instances go back out in every CSend.get_51 request, so a save resends whatever the last
	 * reply loaded.
	 */
	ObjZhujiNeizhiJinghaoData neizhi = new ObjZhujiNeizhiJinghaoData();
	List<ObjOurlet> listOurlet = new ArrayList<ObjOurlet>();
	ObjOurlet ourlet = new ObjOurlet();
	
	/**
	 * Holds the pager's pages in swipe order: index 0 is view1 (mode page) and index 1 is view2
	 * (settings page); the adapter and the indicator dots both index into it.
	 */
	private ArrayList<View> pageViews;
	
	/**	 (一)控件  */
	private ViewPager hostpagePager;
	private ImageView
		hostPage1ImageShefang ,hostPage1ImageChefang,hostPage1ImageZaijia,
		hostpage1ImageTupian, hostpage2ImageRefresh, hostpage2ImageRotate,
		imageView, imageViews[];
	private ViewGroup viewPics;
	private Button
	EnterIP6,
	hostpage1BtnWifi;
	private SlipButton hostpage2SlipButton;
	private TextView hostpage2Text4, hostpage2Text5;
	/**	 (二)动画  */
	Animation operatingAnim;
	/**
	 * True while a 51 refresh is in flight. A 51 reply, a failed 50 reply or selecting page 0 sets
	 * it false, and the timeout tasks read it before showing their error.
	 */
	private boolean animBool=true;
	/** Counts the 51 requests, so a timeout reports only for the newest one. */
	private int animRequest = 0;

	private ViewGroup hostpageGroups;

	private View view1, view2;

	private SqqPullToRefreshView mPullToRefreshView;
	/**
	 * 创建handler 关联子线程和UI线程进行信息传递
	 * */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, so
		// these branches run on the UI thread and may touch views directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what == 1 is the internal stop-rotation message posted by the delay thread below; it
			// carries no reply string, so it must return before obj is cast.
			if (msg.what == 1) {
				hostpage2ImageRotate.clearAnimation();
				return;
			}
			// Every other message is expected to hold the raw reply text in obj; each branch below
			// is chosen by its two-character title.
			String message = (String) msg.obj;// 得到消息
			
			System.out.println("host_ivan" + CAccept.getTitle(message));
			// Status reply: CAccept.get_54 returns true when it filled accept54 and false when it
			// filled result with an error code.
			if ("54".equals(CAccept.getTitle(message))) {
				MeltazoDialog.showUploading.close();
				ObjDeviceAccept54 accept54 = new ObjDeviceAccept54();
				ObjResult result = new ObjResult();
				System.out.println("host_ivan1"
						+ CAccept.get_54(message, accept54, result));
				if (CAccept.get_54(message, accept54, result)) {

					// A mode outside "0", "1" or "2" leaves numNow as it was, so the redraw below
					// repeats the previous mode's images.
					if (accept54.getMode().equals("0")) {
						numNow = 0;
					} else if (accept54.getMode().equals("1")) {
						numNow = 1;
					} else if (accept54.getMode().equals("2")) {
						numNow = 2;
					}
					// transitionChange draws from numNow alone; numLast is updated only to keep
					// the pair in step.
					transitionChange(numLast, numNow);
					numLast = numNow;

					// The history row is decided here only while HisIsShow is still unsaved. A
					// flag of "1" saves HisIsShow, so onCreate shows the row on later launches; an
					// empty flag hides it; any other flag changes nothing. Only the Wi-Fi reset
					// dialog clears the saved value.
					if (CGF.getSaveData("HisIsShow").isEmpty()) {
						if (!accept54.getBaojingFlag().isEmpty()) {
							if (accept54.getBaojingFlag().equals("1")) {
								CGF.setSaveData("HisIsShow", "1");
								hostpage2Linear10.setVisibility(View.VISIBLE);
								line10.setVisibility(View.VISIBLE);
							}
						} else {
							hostpage2Linear10.setVisibility(View.GONE);
							line10.setVisibility(View.GONE);
						}
					}
					System.out.println("host_ivan2"
							+ accept54.getBaojingjiechuState());
					// 对异常信息进行处理
					if (accept54.getBaojingjiechuState().equals("1")) {
						// Only an alarm state of "1" opens the alarm dialog; type and zone are
						// turned into display text by CGF.
						String type = CGF.getAlarmTypetoString(accept54
								.getBaojingType());
						String alar_Zone = CGF.getAlarmZonetoString(
								accept54.getBaojingZone(),
								accept54.getBaojingXuhao());
						String time = "";
						if (!accept54.getBaojingTime().isEmpty()) {
							// Rearranges a 14-character timestamp: for characters c0..c13 the text
							// becomes c4c5.c6c7.c0c1c2c3 c8c9.c10c11.c12c13. A non-empty time must
							// therefore hold at least 14 characters.
							time = accept54.getBaojingTime().substring(4, 6)
									+ "."
									+ accept54.getBaojingTime().substring(6, 8)
									+ "."
									+ accept54.getBaojingTime()
											.substring(0, 4)
									+ " "
									+ accept54.getBaojingTime().substring(8,
											10)
									+ "."
									+ accept54.getBaojingTime().substring(10,
											12)
									+ "."
									+ accept54.getBaojingTime().substring(12,
											14);
						}
						MeltazoDialog.showDialogAlarm(
								type + "\n" + alar_Zone, time);
					}
				} else {
					// Failure handling shared by every reply branch: result code "01" shows the
					// operation-failed text, and any other code shows the device-offline text.
					if (result.getResult().equals("01")) {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					} else {
						MeltazoDialog
								.showMessageDialog(R.string.shebeibuzaixian);
					}
				}

			} else if ("53".equals(CAccept.getTitle(message))) {
				MeltazoDialog.showUploading.close();
				ObjAccept53 accept53 = new ObjAccept53();
				ObjResult result = new ObjResult();
				if (CAccept.get_53(message, accept53, result)) {
					// The mode that was sent is not in the reply: the click listener stored it in
					// numNow before sending, so a success with mode "1" redraws from that value.
					// Any other mode value leaves the screen unchanged.
					if (accept53.getMode().equals("1")) {
						transitionChange(numLast, numNow);
						numLast = numNow;
					}
				} else {
					if (result.getResult().equals("01")) {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					} else {
						MeltazoDialog
								.showMessageDialog(R.string.shebeibuzaixian);
					}
				}
			} else if ("58".equals(CAccept.getTitle(message))) {
				MeltazoDialog.showUploading.close();
				// For a 58 reply, the single character at index 14 of the raw string is the
				// status, and "0" means success.
				if (message.substring(14, 15).equals("0")) {
					MeltazoDialog.showMessageDialog(R.string.operate_success);
				} else {
					MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
				}
			} else if ("51".equals(CAccept.getTitle(message))) {
				ObjMessType oMess = new ObjMessType();
				ObjResult result = new ObjResult();
				MeltazoDialog.showUploading.close();
				// Cleared before parsing, so a pending timeout task stays silent whether the reply
				// parses or not.
				animBool = false;
				if (CAccept.get_51(message, oMess, zhuji, listOurlet, neizhi,
						wuxian, ourlet, result)) {
					// Type "00" carries the delays; the labels and the chu/ru copies the wheel
					// dialogs start from are updated together.
					if ("00".equals(oMess.getType())) {
						hostpage2Text4.setText(zhuji.getOutTime() + " "
								+ getString(R.string.miao));
						hostpage2Text5.setText(zhuji.getEntryTime() + " "
								+ getString(R.string.miao));
						chu = zhuji.getOutTime();
						ru = zhuji.getEntryTime();
					}

					if ("01".equals(oMess.getType())) {

					}
					if ("03".equals(oMess.getType())) {
						
					}
					if ("04".equals(oMess.getType())) {
						
					}
					if ("05".equals(oMess.getType())) {

					}
				} else {
					if (result.getResult().equals("01")) {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					} else {
						MeltazoDialog
								.showMessageDialog(R.string.shebeibuzaixian);
					}
				}
				
				// 500毫秒后停止刷新动画
				new Thread(new Runnable() {
					// Sleeps on a background thread so the rotation shows for at least 500 ms
					// after a reply, then posts what == 1 to stop it on the UI thread.
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}).start();
			}

			// Checked with its own if, not as part of the chain above; a message has one title, so
			// at most one branch runs. It handles an alarm report and shows its type, zone and
			// time.
			if ("01".equals(CAccept.getTitle(message))) {
				ObjAlarmInfo objAlarmInfo = new ObjAlarmInfo();
				CAccept.get_01(message, objAlarmInfo);
				String alarmmessage = CGF.getAlarmTypetoString(objAlarmInfo
						.getAlarmType())
						+ "\n"
						+ CGF.getAlarmZonetoString(objAlarmInfo.getAlarmZone(),
								objAlarmInfo.getXuhao());
				MeltazoDialog.showDialogAlarm(alarmmessage,
						objAlarmInfo.getAlarmTime());
			}
			
			ObjClientSend50 obj50 = new ObjClientSend50();
			ObjResult  oResult = new ObjResult();//配置结果类
			// On a successful 50 reply the address from obj50 is saved under CG.IntranetIP, and
			// Net.lastSendData is passed to Net.getSendNeiwai again. A failed reply ends any
			// pending refresh by clearing animBool and stopping the rotation.
			if("50".equals(CAccept.getTitle(message))){
				if(CAccept.get_50(message, obj50, oResult)){
					CGF.setSaveData(CG.IntranetIP,obj50.getIp());
					Net.getSendNeiwai(Net.lastSendData); 
				}else{
					animBool=false;
					hostpage2ImageRotate.clearAnimation();
					if(oResult.getResult().equals("01")) {
						MeltazoDialog.showFailDialog(HostPageActivity.this);
					} else {
						MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
					}	
				}
			}
			
		}
	};

	/**
	 * Only now is used: 0, 1 and 2 each pick one background for the large image and highlight one
	 * of the three mode images, while any other value changes nothing.
	 */
	private void transitionChange(int last, int now) {
		switch (now) {
		case 0:
			hostpage1ImageTupian.setBackgroundResource(R.drawable.buttom_bg_disarm);
			hostPage1ImageShefang.setBackgroundResource(R.drawable.btn_default_shefang);
			hostPage1ImageZaijia.setBackgroundResource(R.drawable.btn_default_zaijia);
			hostPage1ImageChefang.setBackgroundResource(R.drawable.btn_click_chefang);
			break;
		case 1:
			hostpage1ImageTupian.setBackgroundResource(R.drawable.buttom_bg_arm);
			hostPage1ImageShefang.setBackgroundResource(R.drawable.btn_click_shefang);
			hostPage1ImageZaijia.setBackgroundResource(R.drawable.btn_default_zaijia);
			hostPage1ImageChefang.setBackgroundResource(R.drawable.btn_default_chefang);
			break;
		case 2:
			hostpage1ImageTupian.setBackgroundResource(R.drawable.buttom_bg_zaijia);
			hostPage1ImageShefang.setBackgroundResource(R.drawable.btn_default_shefang);
			hostPage1ImageZaijia.setBackgroundResource(R.drawable.btn_click_zaijia);
			hostPage1ImageChefang.setBackgroundResource(R.drawable.btn_default_chefang);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** 消息广播 也为了实现各个页面实时刷新 **/
		EventBusFactory.getInstance().register(this);
		/***---------------- 报警PUSH消息----------------------***/
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		/***---------------- 主页面接受----------------------***/
		Net.handler = handler;
		zhuji.setZhujiNeizhijinhaoData(new ObjZhujiNeizhiJinghaoData());

		LayoutInflater inflater = getLayoutInflater();
		// 获取将要显示的多页
		pageViews = new ArrayList<View>();
		// add view1到ViewPager
		view1 = inflater.inflate(R.layout.hostpage1, null);
		// hostpage1 and hostpage2 look their views up in view1 and view2, so each must run after
		// its page is inflated.
		hostpage1();
		pageViews.add(view1);
		view2 = inflater.inflate(R.layout.hostpage2, null);
		hostpage2();
		// 导入旋转动画
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// add view2到ViewPager
		pageViews.add(view2);
		// 页面指示器
		imageViews = new ImageView[pageViews.size()];

		viewPics = (ViewGroup) inflater.inflate(R.layout.activity_hostpage,null);

		hostpageGroups = (ViewGroup) viewPics.findViewById(R.id.hostpageGroup);
		hostpagePager = (ViewPager) viewPics.findViewById(R.id.hostpagePager);
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 20;
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_choose);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_default);
			}
			hostpageGroups.addView(imageViews[i]);
		}


		setContentView(viewPics);
		hostpagePager.setAdapter(new GuidePageAdapter());
		hostpagePager.setOnPageChangeListener(new GuidePageChangeListener());
		// Restores the page last saved by onPageSelected, so leaving from page 1 and coming back
		// reopens page 1.
		hostpagePager.setCurrentItem(CGF.GetCurrentItem());
		// 设置密码界面
		if (CG.freshLaunch) {// 避免重复点onCreate，一直弹密码页面
			if (CGF.getSaveData("PassONOFF").equals("1")
					|| CGF.getSaveData("PassONOFF").equals("2")) {

				CGF.setSaveData("PassONOFF", "2");
				Intent mainInten = new Intent(Constant.context,
						L020_PassActivity.class);
				Bundle b = new Bundle();
				b.putString("ONOFF", "2");
				mainInten.putExtras(b);
				startActivity(mainInten);
				CG.freshLaunch = false;
			}
		}
		
		// 测试是否有异常信息
		if (!CGF.getSaveData("HisIsShow").isEmpty()) {
			hostpage2Linear10.setVisibility(View.VISIBLE);
			line10.setVisibility(View.VISIBLE);
		} else {
			hostpage2Linear10.setVisibility(View.GONE);
			line10.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		CG.language = Locale.getDefault().getLanguage();
		// 更新状态
		MeltazoDialog.showUploading.show(CG.OUTTIME);
		Net.getSendNeiwai(CSend.get_54(CGF.getSaveData(CG.DevicePseudoID)));
		Net.handler = handler;

		// An empty or "0" PassONOFF leaves the switch off; any other value turns it on.
		if (CGF.getSaveData("PassONOFF").equals("0")
				|| CGF.getSaveData("PassONOFF").equals("")) {
			hostpage2SlipButton.setCheck(false);
		} else {
			hostpage2SlipButton.setCheck(true);
		}

		// Set here and cleared in onStop, so alarm push events are handled only between onResume
		// and onStop.
		appStart = true;
	}


	public void hostpage1() {

		mPullToRefreshView = (SqqPullToRefreshView) view1.findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new SqqPullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull-to-refresh spinner is stopped after 2 s whether or not the 54 reply has
				// come; the reply updates the page on its own.
				Net.getSendNeiwai(CSend.get_54(CGF.getSaveData(CG.DevicePseudoID)));
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.setRefreshing(false);
					}
				}, 2000);
			}
		});
		
		
		hostPage1ImageShefang = (ImageView) view1.findViewById(R.id.hostPage1ImageShefang);
		hostPage1ImageShefang.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				Net.getSendNeiwai(CSend.get_53(
						CGF.getSaveData(CG.DevicePseudoID), "1"));
				// The chosen mode is remembered before any reply. The 53 success branch redraws
				// from numNow, so if several buttons are tapped before replies arrive, the last
				// tap decides the images.
				numNow = 1;
			}
		});

		hostPage1ImageZaijia = (ImageView) view1.findViewById(R.id.hostPage1ImageZaijia);
		hostPage1ImageZaijia.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				Net.getSendNeiwai(CSend.get_53(
						CGF.getSaveData(CG.DevicePseudoID), "2"));
				numNow = 2;
			}
		});
		hostPage1ImageChefang = (ImageView) view1.findViewById(R.id.hostPage1ImageChefang);
		hostPage1ImageChefang.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				Net.getSendNeiwai(CSend.get_53(
						CGF.getSaveData(CG.DevicePseudoID), "0"));
				numNow = 0;
			}
		});
		hostpage1ImageTupian = (ImageView) view1.findViewById(R.id.hostpage1ImageTupian);
		hostpage1BtnWifi=(Button)view1.findViewById(R.id.hostpage1BtnWifi);
		hostpage1BtnWifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HostPageActivity.this)
				.setTitle(R.string.tishi)
				.setMessage(R.string.quedingchongxinpeiwang)
				.setNegativeButton(R.string.quxiao, null)
				.setPositiveButton(R.string.queding,  new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the app data is deleted and the device id, the HisIsShow
						// flag and the saved page are cleared before OneKeyConfigActivity opens,
						// and this screen finishes.
						Intent intent = new Intent(HostPageActivity.this, OneKeyConfigActivity.class);
						MyApplication.getInstance().getDeleteAll();
						CGF.setSaveData(CG.DevicePseudoID, "");
						CGF.setSaveData("HisIsShow", "");
						CGF.SaveCurrentItem(0);
						startActivity(intent);
						finish();
					}
				})
				.setCancelable(true)
				.show();
			}
		});
		
		EnterIP6= (Button)view1.findViewById(R.id.EnterIP6);
		EnterIP6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainInten = new Intent(HostPageActivity.this,	IP116TypeActivity.class);
				startActivity(mainInten);
			}
		});

	}

	public void hostpage2() {
		hostpage2ImageRotate = (ImageView) view2.findViewById(R.id.hostpage2ImageRotate);
		hostpage2ImageRefresh = (ImageView) view2.findViewById(R.id.hostpage2ImageRefresh);
		hostpage2Linear1 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear1);
		hostpage2Linear2 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear2);
		hostpage2Linear3 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear3);
		hostpage2Linear4 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear4);
		hostpage2Linear5 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear5);
		hostpage2Linear6 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear6);
		hostpage2Linear7 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear7);
		hostpage2Linear9 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear9);
		hostpage2Linear10 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear10);
		hostpage2Linear11 = (LinearLayout) view2.findViewById(R.id.hostpage2Linear11);
		line10 = (LinearLayout) view2.findViewById(R.id.line10);
		hostpage2Text4 = (TextView) view2.findViewById(R.id.hostpage2Text4);
		hostpage2Text5 = (TextView) view2.findViewById(R.id.hostpage2Text5);
		hostpage2SlipButton = (SlipButton) view2.findViewById(R.id.hostpage2SlipButton);

		System.out.println("----------------->"
				+ CGF.getSaveData("PassONOFF"));
		// Same PassONOFF rule as in onResume, so the switch is right before the first resume.
		if (CGF.getSaveData("PassONOFF").equals("")
				|| CGF.getSaveData("PassONOFF").equals("0")) {
			hostpage2SlipButton.setCheck(false);
		} else {
			hostpage2SlipButton.setCheck(true);
		}

		hostpage2ImageRefresh.setOnClickListener(new View.OnClickListener() {// 更新
					
					public void onClick(View v) {
						hostpage2ImageRotate.startAnimation(operatingAnim);
						// Refresh requests pass 0 as the second argument, while the delay dialogs
						// pass 1 when they save.
						Net.getSendNeiwai(CSend.get_51(
								CGF.getSaveData(CG.DevicePseudoID), 0, zhuji,
								neizhi, wuxian, listOurlet));
						animBool = true;
						final int request = ++animRequest;

						// The timeout fires after 15 s unless a 51 reply or a failed 50 reply has
						// cleared animBool, or a newer request has started, by then. execute() uses
						// the shared serial executor on newer platform levels, so this sleep delays
						// any other AsyncTask queued behind it.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								try {
									Thread.sleep(CG.OUTTIME);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								if (animBool && request == animRequest) {
									hostpage2ImageRotate.clearAnimation();
									MeltazoDialog
											.showMessageDialog(R.string.chaoshishibai);
								}
							}
						}.execute();
					}
				});


		hostpage2Linear1.setOnClickListener(new View.OnClickListener() {	// 配件
			
			public void onClick(View v) {
				// Each settings row finishes this activity after opening its screen, so coming
				// back recreates it through onCreate.
				MeltazoDialog.showUploading.close();
				Intent mainInten = new Intent(HostPageActivity.this,	AccessoriesActivity.class);
				startActivity(mainInten);
				HostPageActivity.this.finish();
			}
		});

		hostpage2Linear2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent mainInten = new Intent(HostPageActivity.this, NeizhijinghaoActivity.class);
				startActivity(mainInten);
				HostPageActivity.this.finish();
			}
		});

		hostpage2Linear3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent mainInten = new Intent(HostPageActivity.this, WuxianjinghaoActivity.class);
				startActivity(mainInten);
				HostPageActivity.this.finish();
			}
		});

		// 主机--布撤防
		hostpage2Linear6.setOnClickListener(new View.OnClickListener() {// ------

					public void onClick(View v) {
						// A null exit time means no 51 data has been loaded into zhuji yet, so
						// there is nothing to edit.
						if (zhuji.getOutTime() == null) {
							MeltazoDialog
									.showMessageDialog(R.string.shujuqingqiushibai);
						} else {
							Intent mainInten = new Intent(HostPageActivity.this,AutoArmDisarm.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("zhuji", zhuji);
							mainInten.putExtras(bundle);
							startActivity(mainInten);
							HostPageActivity.this.finish();

						}
					}
				});
		
		// 关于App
		hostpage2Linear9.setOnClickListener(new View.OnClickListener() {// -----
					public void onClick(View v) {
						MeltazoDialog.showUploading.close();
						Intent mainInten = new Intent(HostPageActivity.this,
								AboutActivity.class);
						startActivity(mainInten);
						HostPageActivity.this.finish();
					}
				});

		hostpage2Linear10.setOnClickListener(new View.OnClickListener() {// -----
					public void onClick(View v) {
						MeltazoDialog.showUploading.close();
						Intent mainInten = new Intent(HostPageActivity.this,
								QueryHistory.class);
						startActivity(mainInten);
						HostPageActivity.this.finish();
					}
				});
		
		hostpage2Linear11.setOnClickListener(new View.OnClickListener() {// -----
					public void onClick(View v) {
						SysnTimeDialog();
					}
				});

		hostpage2SlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {

			// Both states open L020_PassActivity, with ONOFF "1" for on and "0" for off. The
			// switch is set again from PassONOFF in onResume when that screen returns.
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					Intent mainInten = new Intent(HostPageActivity.this,
							L020_PassActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ONOFF", "1");
					mainInten.putExtras(bundle);
					startActivity(mainInten);

				} else {
					Intent mainInten = new Intent(HostPageActivity.this,
							L020_PassActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ONOFF", "0");
					mainInten.putExtras(bundle);
					startActivity(mainInten);

				}
			}
		});

		// 外出时间设置监听事件
		exitDelayTime();
		// 进入延时设置监听事件
		entryDelayTime();

	}

	/**
	 * Asks for confirmation, then sends a 58 request; the 58 branch of the handler reports the
	 * result.
	 */
	public void SysnTimeDialog() {
		new AlertDialog.Builder(HostPageActivity.this).setIcon(
	              android.R.drawable.ic_dialog_info)
	              .setMessage(getResources().getString(R.string.SynTime)+"?")
	              .setNegativeButton(getResources().getString(R.string.cancel),
	                   null).setCancelable(false).setPositiveButton(
	                    getResources().getString(R.string.queding),
	                    new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog,
	                                   int whichButton) {
	                         	dialog.dismiss();
	                         	MeltazoDialog.showUploading.show(CG.OUTTIME);
								Net.getSendNeiwai(CSend.get_58(CGF.getSaveData(CG.DevicePseudoID)));
	                         }
	                    }).show();
	}
	/**
	 * Field initializers run at construction, before onCreate, so the wheel dialogs built in
	 * hostpage2 see "000" here. The first two characters are read as the wheel index: "000"
	 * becomes "00", which is index 0.
	 */
	String chu = "000", ru = "000";

	/** 外出时间dialog设置 */
	private void exitDelayTime() {
		// Builds the dialog once and reuses it. The wheel updates chu and the label live, Save
		// writes chu into zhuji and sends a type 1 51 request, and Cancel restores both from
		// zhuji.
		View view = getLayoutInflater().inflate(R.layout.dialog_delay, null);
		final WheelView delayWheel1 = (WheelView) view.findViewById(R.id.delayWheel1);
		
		TextView delayTextQuxiao = (TextView) view.findViewById(R.id.delayTextQuxiao);
		TextView delayTextSave = (TextView) view.findViewById(R.id.delayTextSave);
		

		LinearLayout delayliangLinear = (LinearLayout) view.findViewById(R.id.delayliangLinear);
		final String timeyanchi[] = getResources().getStringArray(R.array.timeyanchi);
		ArrayWheelAdapter adapterwheel = new ArrayWheelAdapter<String>(timeyanchi);
		delayWheel1.setAdapter(adapterwheel);
		delayWheel1.setVisibleItems(5);
		delayWheel1.setCurrentItem(Integer.parseInt(chu.substring(0, 2)));
		delayWheel1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// chu takes the array entry itself, not the index, so the entries must start with
				// two digits for the index parsing to work.
				chu = timeyanchi[newValue];
				hostpage2Text4.setText(chu + " "+ getResources().getString(R.string.miao));
			}
		});

		final Dialog alertDialog = new Dialog(this, R.style.my_dialog);
		alertDialog.setContentView(view);

		delayTextSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				alertDialog.cancel();
				
				zhuji.setOutTime(chu);
				// 发数据 主机发送数据
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				Net.getSendNeiwai(CSend.get_51(
						CGF.getSaveData(CG.DevicePseudoID),
						1, zhuji,neizhi, wuxian, listOurlet));

			}
		});
		
		delayTextQuxiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				alertDialog.cancel();
				// Undoes live wheel edits by reloading the value last stored in zhuji.
				chu = zhuji.getOutTime();
				hostpage2Text4.setText(chu + " "+ getResources().getString(R.string.miao));
			}
		});

		hostpage2Linear4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				if (zhuji.getOutTime() == null) {
					MeltazoDialog.showMessageDialog(R.string.shujuqingqiushibai);
				} else {
					alertDialog.show();
					// Moves the wheel to chu every time the dialog opens, because a 51 reply may
					// have changed it since the last time.
					delayWheel1.setCurrentItem(Integer.parseInt(chu.substring(0, 2)));
				}
			}
		});
	}
	
	/** 进入时间dialog设置 */
	private void entryDelayTime() {
		// Mirrors exitDelayTime for the entry delay, keeping its working value in ru and saving it
		// with setEntryTime.
		View view = getLayoutInflater().inflate(R.layout.dialog_delay, null);
		final WheelView delayWheel1 = (WheelView) view.findViewById(R.id.delayWheel1);
		
		TextView delayTextQuxiao = (TextView) view.findViewById(R.id.delayTextQuxiao);
		TextView delayTextSave = (TextView) view.findViewById(R.id.delayTextSave);
		
		LinearLayout delayliangLinear = (LinearLayout) view.findViewById(R.id.delayliangLinear);
		final String timeyanchi[] = getResources().getStringArray(R.array.timeyanchi);
		ArrayWheelAdapter adapterwheel = new ArrayWheelAdapter<String>(timeyanchi);
		delayWheel1.setAdapter(adapterwheel);
		delayWheel1.setVisibleItems(5);
		delayWheel1.setCurrentItem(Integer.parseInt(chu.substring(0, 2)));
		delayWheel1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				ru = "" +timeyanchi[newValue];
				hostpage2Text5.setText(ru + " "	+ getResources().getString(R.string.miao));
			}
		});

		final Dialog alertDialog = new Dialog(this, R.style.my_dialog);
		alertDialog.setContentView(view);

		delayTextSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				alertDialog.cancel();
				zhuji.setEntryTime(ru);
				// 发数据 主机发送数据
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				Net.getSendNeiwai(CSend.get_51(
						CGF.getSaveData(CG.DevicePseudoID),
						1, zhuji,neizhi, wuxian, listOurlet));
				
			}
		});

		delayTextQuxiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				
				ru = zhuji.getEntryTime();
				hostpage2Text5.setText(ru + " "+ getResources().getString(R.string.miao));
				alertDialog.cancel();
			}
		});

		hostpage2Linear5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				if (zhuji.getEntryTime() == null) {
					MeltazoDialog.showMessageDialog(R.string.shujuqingqiushibai);
				} else {
					alertDialog.show();
					// Moves the wheel to the current entry delay every time the dialog opens; the
					// first two characters of ru give the index.
					delayWheel1.setCurrentItem(Integer.parseInt(ru.substring(0,	2)));
				}
			}
		});
	}

	/**
	 * Serves the two prebuilt page views and never creates new ones. instantiateItem adds the
	 * stored view and returns it as its key, so isViewFromObject can compare the two by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;

		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);

		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The loop marks the selected dot and resets every other dot. Selecting page 0 cancels any
		 * pending refresh and asks for status; selecting page 1 starts the same 51 refresh and
		 * timeout as the refresh image.
		 */
		@Override
		public void onPageSelected(int arg0) {
			// 保存此时图片的位置
			CGF.SaveCurrentItem(arg0);
			// 改状态
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_choose);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_default);
				}
			}
			if (arg0 == 0) {
				// 更新状态
				animBool = false;
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				Net.getSendNeiwai(CSend.get_54(CGF
						.getSaveData(CG.DevicePseudoID)));
			} else {
				// 更新状态
				animBool = true;
				final int request = ++animRequest;
				hostpage2ImageRotate.startAnimation(operatingAnim);
				Net.getSendNeiwai(CSend.get_51(CGF.getSaveData(CG.DevicePseudoID), 0, zhuji,neizhi, wuxian, listOurlet));
				
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(CG.OUTTIME);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						if (animBool && request == animRequest) {
							hostpage2ImageRotate.clearAnimation();
							MeltazoDialog.showMessageDialog(R.string.chaoshishibai);
						}
					}
				}.execute();

			}
		}


	}
	
	/**操作手机的返回键*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the server connection, finishes activities through Meltazo and ends the
		// process with System.exit. Other keys return false without calling the superclass, so
		// they are neither consumed nor given the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constant.AppIsOpen=false;
			//两个具体的动作：-修改Constant.AppIsOpen状态-去掉主机的连接
			Net.getClose();//去掉服务器的连接
			Meltazo.getInstance().finishActivity();
			System.exit(0);//退出应用
		}
		return false;
	}
	
	//Activity 启动的标志
	private  boolean appStart = false;
	
	/** 报警推送消息，仅处理P70设备 */
	public void onEventMainThread(OnAlarmPushMsgEvent event) {
		// Events arriving outside the onResume/onStop window are dropped, and only ids that
		// SystemUtility.isP70Device accepts are shown.
		if(appStart) {
			String time = event.getTime();
			String name = event.getName();
			String deviceId = event.getDeviceId();
			if (SystemUtility.isP70Device(deviceId)) {
				PushMsgService.showBuild(deviceId, time, name, this);
			}
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		appStart = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so a destroyed instance receives no more
		// events.
		EventBusFactory.getInstance().unregister(this);
	}
}
