package cn.meltazo.l020;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjAlarmInfo;
import cn.meltazo.l020.entity.ObjClientSend50;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Built-in siren: on/off, volume, ring yes/no and ring time, read with 51 type 06 and saved with
 * type 05. Type 05 carries both sirens, so the other siren goes back as the read gave it and Save
 * shows only after a read. WuxianjinghaoActivity runs this screen for the wireless siren.
 */
public class NeizhijinghaoActivity extends WBaseActivity {
	protected boolean wuxianScreen = false;
	private Button titleButtonBack;
	private TextView titleTextSave;
	private CheckBox jinghaoCheckOn, jinghaoCheckRing;
	private Spinner jinghaoSpinnerVolume, jinghaoSpinnerTime;
	private List<String> times;
	ObjZhujiData zhuji = new ObjZhujiData();
	ObjZhujiNeizhiJinghaoData neizhi = new ObjZhujiNeizhiJinghaoData();
	ObjWuxianJinghao wuxian = new ObjWuxianJinghao();
	List<ObjOurlet> listOurlet = new ArrayList<ObjOurlet>();
	ObjOurlet ourlet = new ObjOurlet();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			ObjResult result = new ObjResult();
			if ("51".equals(CAccept.getTitle(data))) {
				MeltazoDialog.showUploading.close();
				ObjMessType messType = new ObjMessType();
				if (CAccept.get_51(data, messType, zhuji, listOurlet, neizhi, wuxian, ourlet, result)) {
					if ("06".equals(messType.getType())) {
						showData();
					} else if ("05".equals(messType.getType())) {
						MeltazoDialog.showMessageDialog("0".equals(result.getResult())
								? R.string.operate_success : R.string.operate_failed);
					}
				} else if ("01".equals(result.getResult())) {
					MeltazoDialog.showFailDialog(NeizhijinghaoActivity.this);
				} else {
					MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
				}
				return;
			}
			// A 50 reply gives the intranet IP; the last request then goes out again.
			if ("50".equals(CAccept.getTitle(data))) {
				ObjClientSend50 obj50 = new ObjClientSend50();
				if (CAccept.get_50(data, obj50, result)) {
					CGF.setSaveData(CG.IntranetIP, obj50.getIp());
					Net.getSendNeiwai(Net.lastSendData);
				} else {
					MeltazoDialog.showUploading.close();
					if ("01".equals(result.getResult())) {
						MeltazoDialog.showFailDialog(NeizhijinghaoActivity.this);
					} else {
						MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
					}
				}
				return;
			}
			if ("01".equals(CAccept.getTitle(data))) {
				ObjAlarmInfo alarmInfo = new ObjAlarmInfo();
				CAccept.get_01(data, alarmInfo);
				MeltazoDialog.showDialogAlarm(CGF.getAlarmTypetoString(alarmInfo.getAlarmType()) + "\n"
						+ CGF.getAlarmZonetoString(alarmInfo.getAlarmZone(), alarmInfo.getXuhao()), alarmInfo.getAlarmTime());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(wuxianScreen ? R.layout.activity_wuxianjinghao : R.layout.activity_neizhijinghao);
		Net.handler = handler;
		findViews();
		listener();
		MeltazoDialog.showUploading.show(15000);
		send(6);
	}

	private void send(int type) {
		Net.getSendNeiwai(CSend.get_51(CGF.getSaveData(CG.DevicePseudoID), type, zhuji, neizhi, wuxian, listOurlet));
	}

	private void findViews() {
		titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.wancheng);
		titleTextSave.setVisibility(View.GONE);
		jinghaoCheckOn = (CheckBox) findViewById(R.id.jinghaoCheckOn);
		jinghaoCheckRing = (CheckBox) findViewById(R.id.jinghaoCheckRing);
		jinghaoSpinnerTime = (Spinner) findViewById(R.id.jinghaoSpinnerTime);
		times = Arrays.asList(getResources().getStringArray(R.array.jinghao_times));
		if (!wuxianScreen) {
			// Positions 0, 1, 2 are the volume codes "0", "1", "2".
			jinghaoSpinnerVolume = (Spinner) findViewById(R.id.jinghaoSpinnerVolume);
			ArrayAdapter<String> volumes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					new String[] { CGF.getVolume("0"), CGF.getVolume("1"), CGF.getVolume("2") });
			volumes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jinghaoSpinnerVolume.setAdapter(volumes);
		}
	}

	private void showData() {
		String on, ring, time;
		if (wuxianScreen) {
			on = wuxian.getGongnengState();
			ring = wuxian.getShifouXiangling();
			time = wuxian.getXianglingTime();
		} else {
			on = neizhi.getGongnengState();
			ring = neizhi.getShifouXiangling();
			time = neizhi.getXianglingTime();
			String volume = neizhi.getYinliangType();
			jinghaoSpinnerVolume.setSelection("0".equals(volume) ? 0 : "1".equals(volume) ? 1 : 2);
		}
		jinghaoCheckOn.setChecked("1".equals(on));
		jinghaoCheckRing.setChecked("1".equals(ring));
		jinghaoSpinnerTime.setSelection(Math.max(0, times.indexOf(time)));
		titleTextSave.setVisibility(View.VISIBLE);
	}

	private void listener() {
		titleButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String on = jinghaoCheckOn.isChecked() ? "1" : "0";
				String ring = jinghaoCheckRing.isChecked() ? "1" : "0";
				String time = (String) jinghaoSpinnerTime.getSelectedItem();
				if (wuxianScreen) {
					wuxian.setGongnengState(on);
					wuxian.setShifouXiangling(ring);
					wuxian.setXianglingTime(time);
				} else {
					neizhi.setGongnengState(on);
					neizhi.setYinliangType("" + jinghaoSpinnerVolume.getSelectedItemPosition());
					neizhi.setShifouXiangling(ring);
					neizhi.setXianglingTime(time);
				}
				MeltazoDialog.showUploading.show(15000);
				send(5);
			}
		});
	}

	private void back() {
		startActivity(new Intent(this, HostPageActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
