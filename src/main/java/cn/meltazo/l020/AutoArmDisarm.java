/*
 * Edits the timing entries of a host record passed in the intent, building one block of widgets
 * per entry and sending the whole record with send(1). The time and weekday dialogs write straight
 * into the entry objects as the user picks. The check box and the two action spinners sit in
 * parallel lists and are copied into the entries only when Save is pressed. Those lists match
 * zhuji.getListTiming() by index because blocks are added in list order and never removed. No read
 * request is made; the screen shows what the caller handed over.
 */
package cn.meltazo.l020;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjTiming;
import cn.meltazo.l020.entity.ObjZhujiData;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The timed arm/disarm entries of the "zhuji" extra: on/off, two times (HHMM) each with an action
 * (0 disarm, 1 arm, 2 home) and a weekday mask, Monday first. Saved with 51 type 1, which also
 * carries the built-in siren and the delays of the same zhuji.
 */
public class AutoArmDisarm extends HostSubActivity {
	private Button titleButtonBack;
	private TextView titleTextSave;
	private LinearLayout autoarmLinear;
	/**
	 * Index i of checks, actions1 and actions2 belongs to entry i of the timing list.
	 */
	private List<CheckBox> checks = new ArrayList<CheckBox>();
	private List<Spinner> actions1 = new ArrayList<Spinner>(), actions2 = new ArrayList<Spinner>();

	@Override
	void on51(String type, ObjResult result, List<ObjOurlet> list) {
		// Only the save reply is handled; other 51 types are ignored here.
		if ("01".equals(type)) {
			MeltazoDialog.showMessageDialog("0".equals(result.getResult())
					? R.string.operate_success : R.string.operate_failed);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoarmdisarm);
		Net.handler = handler;
		// Replaces the empty record from the base class, and send(1) sends this one. findViews
		// reads its timing list right away, so the extra must be present.
		zhuji = (ObjZhujiData) getIntent().getSerializableExtra("zhuji");
		findViews();
		listener();
	}

	private void findViews() {
		titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.wancheng);
		autoarmLinear = (LinearLayout) findViewById(R.id.autoarmLinear);
		for (int i = 0; i < zhuji.getListTiming().size(); i++) {
			addTiming(zhuji.getListTiming().get(i));
		}
	}

	/** One block of item_autoarm per entry; times and days are written into the entry by their dialogs. */
	private void addTiming(final ObjTiming timing) {
		View item = getLayoutInflater().inflate(R.layout.item_autoarm, autoarmLinear, false);
		CheckBox check = (CheckBox) item.findViewById(R.id.itemAutoCheck);
		// Only "1" counts as on; any other value, null included, shows unchecked.
		check.setChecked("1".equals(timing.getGongnengState()));
		checks.add(check);
		Spinner action1 = (Spinner) item.findViewById(R.id.itemAutoAction1);
		// The action code is used as the spinner position, so the spinner's entries must be in
		// code order; a value that is not a number throws.
		action1.setSelection(Integer.parseInt(timing.getBaojingAction1()));
		actions1.add(action1);
		Spinner action2 = (Spinner) item.findViewById(R.id.itemAutoAction2);
		action2.setSelection(Integer.parseInt(timing.getBaojingAction2()));
		actions2.add(action2);
		final TextView time1 = (TextView) item.findViewById(R.id.itemAutoTime1);
		time1.setText(showTime(timing.getTime1()));
		time1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickTime(time1, timing, true);
			}
		});
		final TextView time2 = (TextView) item.findViewById(R.id.itemAutoTime2);
		time2.setText(showTime(timing.getTime2()));
		time2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickTime(time2, timing, false);
			}
		});
		final TextView week = (TextView) item.findViewById(R.id.itemAutoWeek);
		week.setText(CGF.getWeekXingqi(timing.getWeek()));
		week.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickWeek(week, timing);
			}
		});
		autoarmLinear.addView(item);
	}

	/**
	 * Needs at least four characters: "0730" shows as "07:30", and a shorter string throws.
	 */
	private String showTime(String hhmm) {
		return hhmm.substring(0, 2) + ":" + hhmm.substring(2, 4);
	}

	private void pickTime(final TextView text, final ObjTiming timing, final boolean first) {
		String t = first ? timing.getTime1() : timing.getTime2();
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The two parts are joined with no separator into the stored form, which showTime
				// and the picker's start values cut at positions 2 and 4.
				String hhmm = CGF.getErFormat(hourOfDay) + CGF.getErFormat(minute);
				if (first) {
					timing.setTime1(hhmm);
				} else {
					timing.setTime2(hhmm);
				}
				text.setText(showTime(hhmm));
			}
		}, Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(2, 4)), true).show();
	}

	private void pickWeek(final TextView text, final ObjTiming timing) {
		final boolean[] days = new boolean[7];
		for (int i = 0; i < 7; i++) {
			// Character i is day i in the order of names below, Monday first, so "1000001" ticks
			// Monday and Sunday.
			days[i] = timing.getWeek().charAt(i) == '1';
		}
		String[] names = { getString(R.string.zhouyi), getString(R.string.zhouer), getString(R.string.zhousan),
				getString(R.string.zhousi), getString(R.string.zhouwu), getString(R.string.zhouliu), getString(R.string.zhouri) };
		new AlertDialog.Builder(this)
				.setTitle(R.string.autoarm_week)
				.setMultiChoiceItems(names, days, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Ticks change only this array until OK; Cancel leaves the entry's week
						// unchanged.
						days[which] = isChecked;
					}
				})
				.setNegativeButton(R.string.quxiao, null)
				.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilt as seven "1"/"0" characters in the same order they were read.
						String week = "";
						for (int i = 0; i < 7; i++) {
							week += days[i] ? "1" : "0";
						}
						timing.setWeek(week);
						text.setText(CGF.getWeekXingqi(week));
					}
				}).show();
	}

	private void listener() {
		titleButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the widget states into the entries by index just before sending, so they
				// go out together with the times and days the dialogs already wrote.
				for (int i = 0; i < checks.size(); i++) {
					ObjTiming timing = zhuji.getListTiming().get(i);
					timing.setGongnengState(checks.get(i).isChecked() ? "1" : "0");
					timing.setBaojingAction1("" + actions1.get(i).getSelectedItemPosition());
					timing.setBaojingAction2("" + actions2.get(i).getSelectedItemPosition());
				}
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				send(1);
			}
		});
	}
}
