/*
 * Asks the host for its accessory list on open and shows each entry with its number, type name and
 * zone label. The adapter wraps the inherited listOurlet directly, so on51 refreshes the rows by
 * replacing that list's contents in place and notifying the adapter, and send(10) later sends the
 * same list. Each request first shows the loading dialog, which the base handler closes when a 51
 * reply arrives. Names the user types are kept through CGF by accessory number and are not stored
 * in listOurlet.
 */
package cn.meltazo.l020;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjOurlet;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;

import java.util.List;

/**
 * The host's accessories, read with 51 type 09 (number, type, zone each). A tapped row takes a
 * name, kept by accessory number in the zone-name store that alarm messages read. Save writes the
 * list back with 51 type 10.
 */
public class AccessoriesActivity extends HostSubActivity {
	private Button titleButtonBack;
	private TextView titleTextSave;
	private ListView accessoriesList;
	/**
	 * Backed by listOurlet itself, so clear and addAll on that list are what the rows show after
	 * notifyDataSetChanged.
	 */
	private ArrayAdapter<ObjOurlet> adapter;

	@Override
	void on51(String type, ObjResult result, List<ObjOurlet> list) {
		// A 04 reply is also taken as a list. The contents are replaced, not appended, because the
		// base handler parses each reply into its own fresh list.
		if ("04".equals(type) || "09".equals(type)) {
			listOurlet.clear();
			listOurlet.addAll(list);
			adapter.notifyDataSetChanged();
		} else if ("10".equals(type)) {
			// Only on51 calls reach here, so the reply parsed; result "0" is success and any other
			// code shows the failure message.
			MeltazoDialog.showMessageDialog("0".equals(result.getResult())
					? R.string.operate_success : R.string.operate_failed);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessories);
		// Must come before send(9), so that the reply reaches this screen's handler, whose 51
		// branch calls on51.
		Net.handler = handler;
		findViews();
		listener();
		MeltazoDialog.showUploading.show(CG.OUTTIME);
		send(9);
	}

	private void findViews() {
		titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.wancheng);
		accessoriesList = (ListView) findViewById(R.id.accessoriesList);
		adapter = new ArrayAdapter<ObjOurlet>(this, R.layout.item_accessory, listOurlet) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a view is inflated only when none is offered for reuse, and
				// all three texts are set again each time so no old values carry over.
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
				MeltazoDialog.showUploading.show(CG.OUTTIME);
				// Sends listOurlet as last read; names from the row dialog live in CGF's store,
				// not in this list.
				send(10);
			}
		});
		accessoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taken before the dialog opens, so the name is saved under this accessory even if
				// a reply refreshes the list while the dialog is up.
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
								// Redraws the rows so the new label shows at once.
								adapter.notifyDataSetChanged();
							}
						}).show();
			}
		});
	}
}
