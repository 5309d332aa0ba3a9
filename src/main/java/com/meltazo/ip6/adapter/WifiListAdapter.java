/*
 * ListView adapter that shows each camera-reported SWifiAp as one built-in simple row with its
 * SSID as the text.
 */
package com.meltazo.ip6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

/**
 * One row per access point the camera reports, showing its SSID.
 */
public class WifiListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; after the caller changes this list, notifyDataSetChanged has to be called
     * for the rows to refresh.
     */
    private List<AVIOCTRLDEFs.SWifiAp> list;

    public WifiListAdapter(Context context, List<AVIOCTRLDEFs.SWifiAp> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the entries carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getSsid());
        return convertView;
    }
}
