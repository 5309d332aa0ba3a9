/*
 * Adapts the album's list of video records to rows, reusing recycled rows through a ViewHolder
 * kept in each row's tag. A flag shared by all rows switches checkbox visibility, and toggling it
 * rebinds the visible rows. Each bind loads the thumbnail from the record's file path and copies
 * its day, time and check flag into the row.
 */
package com.selnevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.p70.R;
import com.selnevik.p70.bean.AlbumRecord;

import java.util.ArrayList;

/**
 * Rows of the album's videos: thumbnail, day and time. In edit mode each row has a checkbox that
 * mirrors the record's flag (drawn only when checked).
 */
public class MyAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes show after notifyDataSetChanged.
     */
    private ArrayList<AlbumRecord> list;
    private Context context;
    /**
     * One switch for every row; showCheckbox and hideCheckbox notify so the visible rows redraw at
     * once.
     */
    private boolean showCheck = false;

    public MyAdapter(ArrayList<AlbumRecord> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void showCheckbox() {
        showCheck = true;
        notifyDataSetChanged();
    }

    public void hideCheckbox() {
        showCheck = false;
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift when records are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled one is offered; otherwise its holder comes back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ip116s_item_album_video, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.ip116s_video_item_imgv);
            holder.day = (TextView) convertView.findViewById(R.id.ip116s_video_item_day_tv);
            holder.time = (TextView) convertView.findViewById(R.id.ip116s_video_item_time_tv);
            holder.videosCheckbox = (CheckBox) convertView.findViewById(R.id.ip116s_video_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumRecord record = list.get(position);
        ImageLoader.getInstance().displayImage("file://" + record.getFilePath(), holder.thumb);
        holder.day.setText(record.getDay());
        holder.time.setText(record.getTime());
        // Visibility, checked state and alpha are set on every bind, because a recycled row would
        // otherwise keep another record's state.
        holder.videosCheckbox.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        holder.videosCheckbox.setChecked(record.getFlag());
        // An unchecked box is fully transparent but still laid out, so the row's layout does not
        // shift.
        holder.videosCheckbox.setAlpha(record.getFlag() ? 1.0f : 0.0f);
        return convertView;
    }

    public static class ViewHolder {
        ImageView thumb;
        TextView day, time;
        /**
         * Public, unlike the other holder fields, so code outside the package can reach the box
         * through a row's tag.
         */
        public CheckBox videosCheckbox;
    }
}
