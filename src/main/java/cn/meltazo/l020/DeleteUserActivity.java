/*
 * Lets the user delete all users on the account after confirming with a password. The screen first
 * registers its own handler with Net, so server replies are delivered to handleMessage and sorted
 * there by message title. After a confirmation dialog it shows a progress dialog and sends a
 * CSend.get_55 request carrying the stored device id and the typed password. When the "55" reply
 * succeeds, or reports result "01", the stored device and user ids are cleared,
 * OneKeyConfigActivity opens and MyApplication.getDeleteAll runs. Replies titled "50" update the
 * stored intranet IP and resend the last request, and "01" replies show an alarm dialog.
 */
package cn.meltazo.l020;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjAlarmInfo;
import cn.meltazo.l020.entity.ObjClientSend50;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjServiceAccept55;
import cn.meltazo.l020.net.CAccept;
import cn.meltazo.l020.net.CSend;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;
import cn.meltazo.l020.unit.MyApplication;
import cn.meltazo.l020.view.ClearEditText;

public class DeleteUserActivity extends WBaseActivity{
	private Button titleButtonBack;
	private TextView titleTextTitle, titleTextSave, deleteText;
	private ClearEditText deleteEditPass;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deleteuser);
		// The handler field is set when the object is built, before onCreate runs, so it is
		// already non-null here. While it stays registered, every Net reply reaches this
		// activity's handleMessage.
		Net.handler=handler;
		findViews();
		listener();

	}

	private void findViews(){
		
		titleButtonBack=(Button)findViewById(R.id.titleButtonBack);
		titleTextTitle=(TextView)findViewById(R.id.titleTextTitle);
		titleTextSave=(TextView)findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.wancheng);
		
		deleteText=(TextView)findViewById(R.id.deleteText);
		deleteText.setText(getString(R.string.shurunindeyouxiangzhanghaohou));
		deleteEditPass=(ClearEditText)findViewById(R.id.deleteEditPass);
		
		deleteEditPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String textString=s.toString();
				// A non-empty entry restores the normal background that an earlier empty submit
				// swapped for the error background.
				if(!textString.equals("")){
					deleteEditPass.setBackgroundResource(R.drawable.text_bg);
				}
				
				
			}
		});
		
	}
	private void listener(){
		titleButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteUserActivity.this.startActivity( new Intent( DeleteUserActivity.this, AboutActivity.class) );
				DeleteUserActivity.this.finish();
			
				
			}
		});
		
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String pass = deleteEditPass.getText().toString();
				// An empty password only marks the field in red and sends nothing, so the
				// confirmation dialog appears only for non-empty input.
				if("".equals(pass)){
					deleteEditPass.setBackgroundResource(R.drawable.bg_edittext_error);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(DeleteUserActivity.this);
					builder.setTitle(R.string.tishi)
						.setMessage(R.string.quedingshanchusuoyouyonghu)
						.setNegativeButton(R.string.quxiao,null)
						.setPositiveButton(R.string.queding,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog is closed in handleMessage when a "55" reply
								// arrives.
								MeltazoDialog.showUploading.show(CG.OUTTIME);
								Net.getSendNeiwai(CSend.get_55(CGF.getSaveData(CG.DevicePseudoID), pass));
								
							}
						})
						.setCancelable(true).show();
					
				}
				
				
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens AboutActivity and finishes this screen, then the event still goes to
		// the default handling.
		if (keyCode == event.KEYCODE_BACK) {
			DeleteUserActivity.this.startActivity(new Intent(DeleteUserActivity.this, AboutActivity.class));
			DeleteUserActivity.this.finish();
		}		
		return super.onKeyDown(keyCode, event);
	}
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be a String, because every branch below reads its title from it.
			String msgstr=(String) msg.obj;
			if ("55".equals(CAccept.getTitle(msgstr))) {
				MeltazoDialog.showUploading.close();
				ObjServiceAccept55 accept55 = new ObjServiceAccept55();
				ObjResult result = new ObjResult();
				// get_55 fills accept55 and result from the reply, and a true return is treated as
				// a successful deletion.
				if (CAccept.get_55(msgstr, accept55,result)) {
					CGF.setSaveData(CG.DevicePseudoID, "");
					CGF.setSaveData(CG.UserID, "");
					Intent intent = new Intent(
							DeleteUserActivity.this,
							OneKeyConfigActivity.class);	
					DeleteUserActivity.this.startActivity(intent);			
					DeleteUserActivity.this.finish();
					MyApplication.getInstance().getDeleteAll();
				}else {
					// Result code "01" takes the same path as success: it clears the stored ids
					// and leaves for OneKeyConfigActivity. Any other code shows the failure
					// message and keeps the user on this screen.
					if((result.getResult()).equals("01")){
						CGF.setSaveData(CG.DevicePseudoID, "");
						CGF.setSaveData(CG.UserID, "");
						Intent intent = new Intent(
								DeleteUserActivity.this,
								OneKeyConfigActivity.class);	
						DeleteUserActivity.this.startActivity(intent);			
						DeleteUserActivity.this.finish();
						MyApplication.getInstance().getDeleteAll();
					}else {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}

				}
				return;
			}
			ObjClientSend50 m50 = new ObjClientSend50();
			ObjResult result = new ObjResult();
			if ("50".equals(CAccept.getTitle(msgstr))) {
				// On success the reply's IP is stored under CG.IntranetIP, and Net.lastSendData is
				// sent again through Net.getSend. Here result "01" shows the fail dialog, which is
				// the opposite of how the "55" branch treats that code.
				if (CAccept.get_50(msgstr, m50, result)) {				
					CGF.setSaveData(CG.IntranetIP, m50.getIp());
					Net.getSend(Net.lastSendData);
				} else {
					if ((result.getResult()).equals("01")) {
						MeltazoDialog.showFailDialog(DeleteUserActivity.this);
						
					} else {
						MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
					}

				}
				return;
			}	
			// A "01" title is an alarm push, shown as a dialog with its type, zone and time.
			// Messages with any other title are ignored.
			if ("01".equals(CAccept.getTitle(msgstr))) {
				ObjAlarmInfo alarminfo = new ObjAlarmInfo();
				CAccept.get_01(msgstr, alarminfo);
				String msgs=CGF.getAlarmTypetoString(alarminfo.getAlarmType())+"\n"+CGF.getAlarmZonetoString(alarminfo.getAlarmZone(),alarminfo.getXuhao());
				MeltazoDialog.showDialogAlarm(msgs, alarminfo.getAlarmTime());
			}
		}
	};


}
