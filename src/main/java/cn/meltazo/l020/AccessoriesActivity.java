package cn.meltazo.l020;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.List;

/**
 * The host's accessories, read with 51 type 09 (number, type, zone each). A tapped row takes a
 * name, kept by accessory number in the zone-name store that alarm messages read. Save writes the
 * list back with 51 type 10.
 */
public class AccessoriesActivity extends WBaseActivity {
	private Button titleButtonBack;
	private TextView titleTextSave;
	private ListView accessoriesList;
	private ArrayAdapter<ObjOurlet> adapter;
	List<ObjOurlet> listOurlet = new ArrayList<ObjOurlet>();
	ObjZhujiData zhuji = new ObjZhujiData();
	ObjZhujiNeizhiJinghaoData neizhi = new ObjZhujiNeizhiJinghaoData();
	ObjWuxianJinghao wuxian = new ObjWuxianJinghao();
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
				// Cases 04 and 09 append, so each reply is parsed into a fresh list.
				List<ObjOurlet> list = new ArrayList<ObjOurlet>();
				if (CAccept.get_51(data, messType, zhuji, list, neizhi, wuxian, ourlet, result)) {
					if ("04".equals(messType.getType()) || "09".equals(messType.getType())) {
						listOurlet.clear();
						listOurlet.addAll(list);
						adapter.notifyDataSetChanged();
					} else if ("10".equals(messType.getType())) {
						MeltazoDialog.showMessageDialog("0".equals(result.getResult())
								? R.string.operate_success : R.string.operate_failed);
					}
				} else if ("01".equals(result.getResult())) {
					MeltazoDialog.showFailDialog(AccessoriesActivity.this);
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
						MeltazoDialog.showFailDialog(AccessoriesActivity.this);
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
		setContentView(R.layout.activity_accessories);
		Net.handler = handler;
		findViews();
		listener();
		MeltazoDialog.showUploading.show(15000);
		send(9);
	}

	private void send(int type) {
		Net.getSendNeiwai(CSend.get_51(CGF.getSaveData(CG.DevicePseudoID), type, zhuji, neizhi, wuxian, listOurlet));
	}

	private void findViews() {
		titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.wancheng);
		accessoriesList = (ListView) findViewById(R.id.accessoriesList);
		adapter = new ArrayAdapter<ObjOurlet>(this, R.layout.item_accessory, listOurlet) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_accessory, parent, false);
				}
				ObjOurlet o = getItem(position);
				((TextView) convertView.findViewById(R.id.itemAccessoryNum)).setText(getString(R.string.accessory_number, o.getXuhao()));
				((TextView) convertView.findViewById(R.id.itemAccessoryType)).setText(getString(R.string.accessory_type, CGF.getFittingType(o.getType())));
				((TextView) convertView.findViewById(R.id.itemAccessoryZone)).setText(CGF.getAlarmZonetoString(o.getZone(), o.getXuhao()));
				return convertView;
			}
		};
		accessoriesList.setAdapter(adapter);
	}

	private void listener() {
		titleButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MeltazoDialog.showUploading.show(15000);
				send(10);
			}
		});
		accessoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String xuhao = listOurlet.get(position).getXuhao();
				final EditText edit = new EditText(AccessoriesActivity.this);
				edit.setText(CGF.getSaveName(xuhao));
				new AlertDialog.Builder(AccessoriesActivity.this)
						.setTitle(R.string.accessory_name)
						.setView(edit)
						.setNegativeButton(R.string.quxiao, null)
						.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// An empty name brings back the default "zone N".
								CGF.setSaveName(xuhao, edit.getText().toString().trim());
								adapter.notifyDataSetChanged();
							}
						}).show();
			}
		});
	}

	private void back() {
		startActivity(new Intent(AccessoriesActivity.this, HostPageActivity.class));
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
