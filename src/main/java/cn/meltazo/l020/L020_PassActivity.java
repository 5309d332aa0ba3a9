/*
 * Shows a four-digit PIN pad that either sets a new code or checks the stored one, depending on
 * the ONOFF extra read in onCreate. Each digit tap goes through jianPan, which appends to str and
 * redraws the asterisk boxes with xianshi. It then passes the new length to enterON (set) or
 * enterOFF (check), and these act only at four digits. Results are written through CGF under
 * PassNum and PassONOFF before the screen finishes. After a wrong entry or the first entry, a
 * short-lived thread waits half a second and posts message 1, so the UI-thread handler clears the
 * boxes and picks the title from cishu.
 */
package cn.meltazo.l020;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.l020.unit.CGF;

import com.meltazo.ip6.BaseActivity;

/**
 * 密码界面
 * type:1：设置密码，其他：验证密码
 * */
public class L020_PassActivity extends BaseActivity{
	
	/**
	 * Screen size in pixels, read in onCreate before findViews so that loadLayout can scale
	 * against it.
	 */
	private int displayWidth,displayHeight;	
	/**
	 * Value of the ONOFF extra: "1" runs the set flow, and any other value verifies; "0" also
	 * clears the stored code on success.
	 */
	private String type;//类型
	
	private Button titleButtonBack;
	private TextView titleTextTitle,titleTextSave;
	
	private LinearLayout passNum,passLinear1,passLinear2,passLinear3,passLinear4;
	private TextView passNum1,passNum2,passNum3,passNum4,passNum5,passNum6,
	passNum7,passNum8,passNum9,passNum10,passNum0,passdelete;
	private TextView passText1,passText2,passText3,passText4,passTishi;
	private TextView passTitle,passTupian;
	
	int num = 0;	
	/**
	 * str holds the digits typed so far (0 to 4); str1 keeps the first of the two entries while a
	 * code is being set.
	 */
	String str = "",str1="";//密码
	private Handler handler;
	/**
	 * Which entry of the set flow is in progress: 1 for the first, 2 for the confirmation; the
	 * handler also reads it to choose the title.
	 */
	private int cishu=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_pass);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		
		// The starting intent must carry extras with ONOFF: a missing bundle fails here, and a
		// missing key leaves type null, which fails at the first digit in jianPan.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("ONOFF");
		
		// findViews must run before the title is set and before the handler can fire, since both
		// use the views it looks up.
		findViews();
		passTitle.setText(R.string.shurumima);
		
		// Created on the main thread, so messages sent from the delay threads below update views
		// on the UI thread. what 1 clears the four boxes of the finished entry and resets the title.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					// Digits typed during the delay keep their asterisks.
					xianshi(str.length());
					// By the time this runs, enterON has already moved cishu: to 2 after a first
					// entry (asking to re-enter), or back to 1 after a mismatch.
					if(cishu==1)
					{
						passTitle.setText(R.string.shurumima);	
					}else
					{
						passTitle.setText(R.string.qingzaicishurumima);	
					}					
				}				
			}
		};		
	}
	
	
	
	private void findViews() {
		
		titleButtonBack=(Button) findViewById(R.id.titleButtonBack);
		// A PassONOFF of "2" removes the back button; onUserLeaveHint also closes the screen in
		// that mode.
		if(CGF.getSaveData("PassONOFF").equals("2"))//PassONOFF为2时隐藏返回键
		{
			titleButtonBack.setVisibility(View.GONE);
		}
		titleTextTitle=(TextView) findViewById(R.id.titleTextTitle);
		titleTextSave=(TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setVisibility(View.GONE);
		
		
		passNum=(LinearLayout) findViewById(R.id.passNum);
		passLinear1=(LinearLayout) findViewById(R.id.passLinear1);
		passLinear2=(LinearLayout) findViewById(R.id.passLinear2);
		passLinear3=(LinearLayout) findViewById(R.id.passLinear3);
		passLinear4=(LinearLayout) findViewById(R.id.passLinear4);
		passNum1=(TextView) findViewById(R.id.passNum1);
		passNum2=(TextView) findViewById(R.id.passNum2);
		passNum3=(TextView) findViewById(R.id.passNum3);
		passNum4=(TextView) findViewById(R.id.passNum4);
		passNum5=(TextView) findViewById(R.id.passNum5);
		passNum6=(TextView) findViewById(R.id.passNum6);
		passNum7=(TextView) findViewById(R.id.passNum7);
		passNum8=(TextView) findViewById(R.id.passNum8);
		passNum9=(TextView) findViewById(R.id.passNum9);
		passNum10=(TextView) findViewById(R.id.passNum10);
		passNum0=(TextView) findViewById(R.id.passNum0);
		passdelete=(TextView) findViewById(R.id.passdelete);
		passText1=(TextView) findViewById(R.id.passText1);
		passText2=(TextView) findViewById(R.id.passText2);
		passText3=(TextView) findViewById(R.id.passText3);
		passText4=(TextView) findViewById(R.id.passText4);
		passTishi=(TextView) findViewById(R.id.passTishi);
		passTitle=(TextView) findViewById(R.id.passTitle);
		loadLayout();
		listener();
	}
	
	/**
	 * 设置布局
	 * */
	private void loadLayout() {
		// Sizes are scaled from a 720x1280 reference, multiplying before the integer division: on
		// a 1080x1920 screen the boxes get 1080*137/720 = 205 by 1920*117/1280 = 175 pixels.
		LinearLayout.LayoutParams params;
		//重新设置四个小窗口 的布局参数
		params = new LinearLayout.LayoutParams(displayWidth*137/720, displayHeight*117/1280);
		passLinear1.setLayoutParams(params);
		passLinear2.setLayoutParams(params);
		passLinear3.setLayoutParams(params);
		passLinear4.setLayoutParams(params);
		//重新设置textview的布局参数
		params = new LinearLayout.LayoutParams(displayWidth*218/720, displayHeight*108/1280);
		// Weight 1 splits any leftover space in the parent layout equally among these keys.
		params.weight=1;
		passNum1.setLayoutParams(params);
		passNum2.setLayoutParams(params);
		passNum3.setLayoutParams(params);
		passNum4.setLayoutParams(params);
		passNum5.setLayoutParams(params);
		passNum6.setLayoutParams(params);
		passNum7.setLayoutParams(params);
		passNum8.setLayoutParams(params);
		passNum9.setLayoutParams(params);
		passNum10.setLayoutParams(params);
		passNum0.setLayoutParams(params);
		passdelete.setLayoutParams(params);
	}

	/**
	 * Wires the back button to finish and each digit key to jianPan with its digit; delete drops
	 * the last digit and redraws.
	 */
	private void listener() {
				
		titleButtonBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();							
			}
		});
		passNum1.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("1");				
			}
		});
		passNum2.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("2");				
			}
		});
		passNum3.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("3");				
			}
		});
		passNum4.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("4");				
			}
		});
		passNum5.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("5");				
			}
		});
		passNum6.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("6");				
			}
		});
		passNum7.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("7");				
			}
		});
		passNum8.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("8");				
			}
		});
		passNum9.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("9");				
			}
		});
		passNum0.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				jianPan("0");				
			}
		});
		passdelete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Delete does nothing on an empty entry; at three digits it trims to two, and
				// xianshi(2) blanks the third box.
				if (str.length() > 0) {
					int length = str.length();
					str = str.substring(0, length - 1);
					xianshi(str.length());
				}				
			}
		});
		
		
	}
	
	/**
	 * type:1：设置密码，其他：验证密码
	 * 键盘函数
	 * */
	private void jianPan(String nums){
		// Taps beyond the fourth digit are ignored; str drops below four only when enterON or
		// enterOFF clears it or delete trims it.
		if(str.length()!=4){
			str = str + nums;							
			int length = str.length();			
			xianshi(length);
			
			if(type.equals("1"))//设置密码
			{
				enterON(length);		
			
			}else//验证密码
			{
				enterOFF(length);				
			}	
		}			
	}
	
	/**
	 * 关闭密码验证
	 * */
	private void enterOFF(int num)
	{
		if(num==4)//开始对比密码
		{
			// All four digits are compared as one string with the value stored under PassNum.
			if(str.equals(CGF.getSaveData("PassNum")))//存储的密码对比
			{
				// A match with type "0" removes the stored code and turns protection off; any
				// other non-"1" type marks protection on with PassONOFF "1".
				if(type.equals("0"))//关闭密码
				{
					CGF.setSaveData("PassNum", "");
					CGF.setSaveData("PassONOFF", "0");
				
				}else
				{
					
						CGF.setSaveData("PassONOFF", "1");
					
				}				
				finish();
			}else
			{				
				passTishi.setText(R.string.mimabupipeiqingchongshi);
				// The warning stays up while the boxes are cleared half a second later; the next
				// first digit blanks it through xianshi(1).
				new Thread(new Runnable() {					
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						try {
							//延时
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}					
						handler.sendMessage(message);
					}
				}).start();	
				// str is emptied at once, so digits typed during the half-second wait start a
				// fresh entry.
				str = "";		
			}
		}
	}
	
	
	/**
	 * 开启密码
	 * */
	private void enterON(int num)
	{
		if(num==4)//开始对比密码
		{
			// First entry: keep it in str1, clear str for the confirmation, and move cishu to 2
			// before the delayed message reaches the handler.
			if(cishu==1)
			{
				str1=str;//第一次输入密码
				str = "";
				new Thread(new Runnable() {					
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						try {
							//延时
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}					
						handler.sendMessage(message);
					}
				}).start();	
				cishu++;
				
			}else if(cishu==2)
			{
				// Both entries must match exactly, e.g. 1234 then 1234; 1234 then 1243 restarts
				// from the first entry.
				if(str.equals(str1))//对比密码
				{					
					//将密码写入到手机中
					CGF.setSaveData("PassNum", str);
					CGF.setSaveData("PassONOFF", "1");
					passTishi.setText("");
					finish();
					
				}else
				{					
					
					passTishi.setText(R.string.mimabupipeiqingchongshi);
					// A mismatch also writes PassONOFF "0", so leaving after a failed confirmation
					// leaves protection off.
					CGF.setSaveData("PassONOFF", "0");
					new Thread(new Runnable() {					
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							try {
								//延时
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}					
							handler.sendMessage(message);
						}
					}).start();	
					// Resetting cishu and both strings returns the flow to the first entry, so the
					// handler then shows the first prompt.
					cishu=1;
					str1="";
					str = "";			
					
								
				}					
			}
		}
	}
	
	/**
	 * 密码显示
	 * */
	private void xianshi(int num)
	{
		// num is the current entry length: 1 to 4 fill that many boxes from the left, and 0 or any
		// other value blanks all four.
		switch (num) {
		case 1:				
			// Only the first digit clears the warning text, so a mismatch warning stays until a
			// new entry begins.
			passTishi.setText("");
			passText1.setText("*");
			passText2.setText("");
			passText3.setText("");
			passText4.setText("");
			break;
			
		case 2:
			passText1.setText("*");
			passText2.setText("*");
			passText3.setText("");
			passText4.setText("");
			break;
			
		case 3:
			passText1.setText("*");
			passText2.setText("*");
			passText3.setText("*");
			passText4.setText("");
			break;
			
		case 4:
			passText1.setText("*");
			passText2.setText("*");
			passText3.setText("*");
			passText4.setText("*");
			break;
			
		default:
			passText1.setText("");
			passText2.setText("");
			passText3.setText("");
			passText4.setText("");
			break;
		}
	}
	
	    @Override
		protected void onUserLeaveHint() {
			super.onUserLeaveHint();
			// In mode "2" the screen closes whenever the user leaves it, e.g. by pressing Home.
			if(CGF.getSaveData("PassONOFF").equals("2"))//PassONOFF为2时离开即关闭界面
			{
				finish();
			}
		}
	
		//点击返回按钮
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back opens the home screen as a new task.
			if(keyCode == KeyEvent.KEYCODE_BACK)//返回
			{
				
				Intent home=new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				
			}
			
			// Returns false for every key and skips the superclass, so this method reports no key
			// as handled.
			return false;
		}
}
