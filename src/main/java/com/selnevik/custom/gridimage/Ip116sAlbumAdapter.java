package com.selnevik.custom.gridimage;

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
import com.selnevik.p70.fragment.IP116sAlbumPictureFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of the album's pictures (maps with filePath, day, time). A tap opens the picture, or in
 * edit mode selects it; the selection is kept as position strings in mSelectedImage.
 */
public class Ip116sAlbumAdapter extends BaseAdapter {

    /**
     * Column width is the given screen width divided by this, e.g. 1080 / 3 = 360 px.
     */
    private static final int COLUMNS = 3;
    /**
     * Positions are stored as decimal strings such as "4", so contains and remove rely on String
     * equality; the constructor starts it empty.
     */
    public static List<String> mSelectedImage = new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> filesArray;
    private IP116sAlbumPictureFragment fragment;
    private Context context;
    private int itemWidth;
    /**
     * True in edit mode: checkboxes show and taps select instead of opening the picture.
     */
    private boolean showCheck = false;

    public Ip116sAlbumAdapter(IP116sAlbumPictureFragment fragment,
                              ArrayList<HashMap<String, String>> list, Context context, int wmWidth) {
        this.fragment = fragment;
        this.context = context;
        filesArray = list;
        mSelectedImage = new ArrayList<String>();
        // Integer division drops the remainder, so a 1000 px width gives 333 px columns.
        itemWidth = wmWidth / COLUMNS;
    }

    public void setScreenWidth(int width) {
        itemWidth = width / COLUMNS;
    }

    public void showCheckbox() {
        showCheck = true;
        notifyDataSetChanged();
    }

    public void hideCheckbox() {
        showCheck = false;
        notifyDataSetChanged();
    }

    /**
     * Marks positions 0 to size-1; it does not call notifyDataSetChanged, so checkboxes already on
     * screen change only when their cells are bound again.
     */
    public void selectAll() {
        mSelectedImage.clear();
        for (int i = 0; i < filesArray.size(); i++) {
            mSelectedImage.add(String.valueOf(i));
        }
    }

    public void delectAll() {
        mSelectedImage.clear();
    }

    @Override
    public int getCount() {
        return filesArray.size();
    }

    @Override
    public Object getItem(int position) {
        return filesArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ip116s_item_album_picture, null);
        }
        HashMap<String, String> map = filesArray.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.ip116s_album_item_imgv);
        // The existing layout params are changed in place: 360 px columns give 270 px tall
        // pictures.
        image.getLayoutParams().height = itemWidth * 3 / 4;
        ImageLoader.getInstance().displayImage("file://" + map.get("filePath"), image);
        ((TextView) convertView.findViewById(R.id.ip116s_album_item_tv)).setText(map.get("day") + " " + map.get("time"));
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.ip116s_album_item_cb);
        check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        // A recycled cell keeps the check state of its previous position, so it is set again from
        // the selection on every bind.
        check.setChecked(mSelectedImage.contains(String.valueOf(position)));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showCheck) {
                    fragment.imageBrower(position, filesArray);
                } else if (mSelectedImage.remove(String.valueOf(position))) {
                    check.setChecked(false);
                } else {
                    mSelectedImage.add(String.valueOf(position));
                    check.setChecked(true);
                }
            }
        });
        return convertView;
    }
}
