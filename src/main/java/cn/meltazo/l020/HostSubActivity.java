package cn.meltazo.l020;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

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
import java.util.List;

/**
 * A host settings screen opened from HostPageActivity: sends 51 requests, answers the 50 and 01
 * pushes, and goes back to the host page. The screen's own 51 replies go to on51.
 */
abstract class HostSubActivity extends WBaseActivity {
	ObjZhujiData zhuji = new ObjZhujiData();
	ObjZhujiNeizhiJinghaoData neizhi = new ObjZhujiNeizhiJinghaoData();
	ObjWuxianJinghao wuxian = new ObjWuxianJinghao();
	List<ObjOurlet> listOurlet = new ArrayList<ObjOurlet>();
	ObjOurlet ourlet = new ObjOurlet();

	/** A successful 51 reply; list holds the accessories of a 04/09 reply. */
	abstract void on51(String type, ObjResult result, List<ObjOurlet> list);

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			ObjResult result = new ObjResult();
			if ("51".equals(CAccept.getTitle(data))) {
				MeltazoDialog.showUploading.close();
				ObjMessType messType = new ObjMessType();
				// Cases 04 and 09 append, so each reply is parsed into a fresh list; host data
				// (type 00) goes to a throwaway zhuji, which keeps the one being edited.
				List<ObjOurlet> list = new ArrayList<ObjOurlet>();
				if (CAccept.get_51(data, messType, new ObjZhujiData(), list, neizhi, wuxian, ourlet, result)) {
					on51(messType.getType(), result, list);
				} else {
					fail(result);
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
					fail(result);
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

	private void fail(ObjResult result) {
		if ("01".equals(result.getResult())) {
			MeltazoDialog.showFailDialog(this);
		} else {
			MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
		}
	}

	void send(int type) {
		Net.getSendNeiwai(CSend.get_51(CGF.getSaveData(CG.DevicePseudoID), type, zhuji, neizhi, wuxian, listOurlet));
	}

	void back() {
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
