/*
 * Shows album pictures full screen in a ViewPager, one ImageView page per map in the "image_urls"
 * list, opening at "image_index". A text line shows the current picture's day, time and position,
 * and updates on every page change. Delete removes the current file and its map entry, then calls
 * the static listener. It closes the screen when no picture is left, and otherwise rebuilds the
 * pager near the same position.
 */
package com.selnevik.custom.gridimage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen pictures of the album, one page each, from "image_urls" (maps with filePath, day,
 * time) starting at "image_index". Delete removes the shown picture and tells the album.
 */
public class ImagePagerActivity extends Activity {

    /**
     * Static, so one listener serves every instance. It must be set before the screen opens, and
     * with none set, deletions are not reported.
     */
    private static IPictureChangeListener listener;
    private ArrayList<HashMap<String, String>> urls;
    private ViewPager pager;
    private TextView indicator;

    public static void setOnPictureChangeListener(IPictureChangeListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip116s_activity_image_pager);
        // The extra must be an ArrayList of HashMaps with "filePath", "day" and "time" keys. This
        // screen removes entries from it as pictures are deleted.
        urls = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("image_urls");
        pager = (ViewPager) findViewById(R.id.ip116s_pager);
        indicator = (TextView) findViewById(R.id.ip116s_pager_tv);
        ImageButton del = (ImageButton) findViewById(R.id.ip116s_pager_del_btn);
        // The adapter is set before setCurrentItem so the starting index has pages to select.
        pager.setAdapter(new ImageAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The starting page is 0 when "image_index" is absent.
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        showIndicator(index);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = pager.getCurrentItem();
                // deleteFile returns false for a missing file. That result is ignored, so the
                // entry is removed from the list anyway.
                SystemUtility.deleteFile(new File(urls.get(pos).get("filePath")));
                urls.remove(pos);
                if (listener != null) {
                    listener.onPictureChange();
                }
                // Deleting the last picture closes the screen, and no indicator is drawn for an
                // empty list.
                if (urls.size() == 0) {
                    finish();
                    return;
                }
                // A new adapter rebuilds every page. A PagerAdapter's default getItemPosition
                // keeps existing pages, so notifyDataSetChanged would not drop the deleted one.
                pager.setAdapter(new ImageAdapter());
                // Deleting index 4 of 5 moves to index 3, the new last picture. Deleting index 2
                // of 5 stays at 2, which now shows the picture that followed.
                pos = Math.min(pos, urls.size() - 1);
                pager.setCurrentItem(pos);
                showIndicator(pos);
            }
        });
    }

    // e.g. "2024/5/01 9:30:00  (2/7)"
    private void showIndicator(int pos) {
        HashMap<String, String> map = urls.get(pos);
        indicator.setText(map.get("day") + " " + map.get("time") + "  (" + (pos + 1) + "/" + urls.size() + ")");
    }

    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Read live from urls, so the count follows deletions once the adapter is rebuilt.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's ImageView is also its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ImagePagerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The file is decoded on the main thread whenever a page is created. If decoding
            // fails, the bitmap is null and the page stays blank.
            image.setImageBitmap(BitmapFactory.decodeFile(urls.get(position).get("filePath")));
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops a page's view when the ViewPager no longer keeps that page.
            container.removeView((View) object);
        }
    }
}
