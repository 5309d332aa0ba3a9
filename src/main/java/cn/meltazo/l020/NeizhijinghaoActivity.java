/*
 * Runs a siren settings screen in one of two modes chosen by wuxianScreen: the built-in siren with
 * a volume spinner, or the wireless siren without one. On open it requests the current values. The
 * base handler parses the reply into neizhi and wuxian, and showData copies the one for this mode
 * into the widgets. Save copies the widgets back into that same object before sending.
 * wuxianScreen has to be set before super.onCreate runs, because the layout and the view lookup
 * depend on it.
 */
package cn.meltazo.l020;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Built-in siren: on/off, volume, ring yes/no and ring time, read with 51 type 06 and saved with
 * type 05. Type 05 carries both sirens, so the other siren goes back as the read gave it and Save
 * shows only after a read. WuxianjinghaoActivity runs this screen for the wireless siren.
 */
public class NeizhijinghaoActivity extends HostSubActivity {
	/**
	 * Set to true by WuxianjinghaoActivity before super.onCreate; left false for the built-in
	 * siren.
	 */
	protected boolean wuxianScreen = false;
	private Button titleButtonBack;
	private TextView titleTextSave;
	private CheckBox jinghaoCheckOn, jinghaoCheckRing;
	private Spinner jinghaoSpinnerVolume, jinghaoSpinnerTime;
	/**
	 * Must list the same values in the same order as the time spinner's entries, because a value's
	 * index here is used as the spinner position.
	 */
	private List<String> times;

	@Override
	void on51(String type, ObjResult result, List<ObjOurlet> list) {
		if ("06".equals(type)) {
			// neizhi and wuxian were handed to the parser, which fills them before on51 is called.
			showData();
		} else if ("05".equals(type)) {
			MeltazoDialog.showMessageDialog("0".equals(result.getResult())
					? R.string.operate_success : R.string.operate_failed);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(wuxianScreen ? R.layout.activity_wuxianjinghao : R.layout.activity_neizhijinghao);
		Net.handler = handler;
		findViews();
		listener();
		MeltazoDialog.showUploading.show(CG.OUTTIME);
		send(6);
	}

	private void findViews() {
		titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.wancheng);
		// Shown only by showData, so if the read fails the Save button never appears.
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
			// Any value other than "0" or "1", null included, selects position 2.
			jinghaoSpinnerVolume.setSelection("0".equals(volume) ? 0 : "1".equals(volume) ? 1 : 2);
		}
		jinghaoCheckOn.setChecked("1".equals(on));
		jinghaoCheckRing.setChecked("1".equals(ring));
		// A time missing from the list gives indexOf -1, which max turns into the first entry.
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
				// The spinner's item text is stored as the ring time exactly as shown.
				String time = (String) jinghaoSpinnerTime.getSelectedItem();
				if (wuxianScreen) {
					wuxian.setGongnengState(on);
					wuxian.setShifouXiangling(ring);
					wuxian.setXianglingTime(time);
				} else {
					neizhi.setGongnengState(on);
					// The position is the volume code, following the order set in findViews.
					neizhi.setYinliangType("" + jinghaoSpinnerVolume.getSelectedItemPosition());
					neizhi.setShifouXiangling(ring);
					neizhi.setXianglingTime(time);
				}
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				send(5);
			}
		});
	}
}
