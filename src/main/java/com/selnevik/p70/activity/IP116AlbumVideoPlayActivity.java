/*
 * Plays the album's videos full screen, one at a time, from a record list and start index passed
 * in the launching intent. play() is the only path that changes the position, title and video
 * source, and it ignores indexes outside the list. So next on the last video and previous on the
 * first do nothing. Delete removes the current record's thumbnail and its video, tells the static
 * listener so the album can rescan, and closes the activity.
 */
package com.selnevik.p70.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnevik.SystemUtility;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;
import com.selnevik.p70.bean.AlbumRecord;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the .mp4 beside the chosen record's thumbnail; the controller's previous/next step
 * through the album's list. Delete removes both files and tells the album to rescan.
 */
public class IP116AlbumVideoPlayActivity extends Activity {

    /**
     * Static so the album page can set it before starting this activity; being static, it stays
     * set after the activity ends.
     */
    private static IPictureChangeListener listener;
    private ArrayList<AlbumRecord> listHash;
    private int position;
    private VideoView videoView;
    private TextView titleTv;

    public static void setOnPictureChangeListener(IPictureChangeListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip116_activity_video_play);
        listHash = (ArrayList<AlbumRecord>) getIntent().getSerializableExtra("listHash");
        position = getIntent().getIntExtra("position", 0);
        videoView = (VideoView) findViewById(R.id.ip116_video_view);
        titleTv = (TextView) findViewById(R.id.ip116_video_title_tv);
        ImageButton del = (ImageButton) findViewById(R.id.ip116_video_del_btn);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String png = listHash.get(position).getFilePath();
                SystemUtility.deleteFile(new File(png));
                SystemUtility.deleteFile(new File(mp4Path(png)));
                if (listener != null) {
                    listener.onPictureChange();
                }
                finish();
            }
        });
        MediaController controller = new MediaController(this);
        // MediaController takes the next-button listener first and the previous-button listener
        // second.
        controller.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(position + 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(position - 1);
            }
        });
        videoView.setMediaController(controller);
        play(position);
    }

    private void play(int pos) {
        // Example: with 3 records, next at position 2 asks for 3 and returns with nothing changed.
        if (pos < 0 || pos >= listHash.size()) {
            return;
        }
        // Position changes only after the bounds check, so delete always acts on the record being
        // shown.
        position = pos;
        AlbumRecord record = listHash.get(pos);
        titleTv.setText(record.getDay() + " " + record.getTime());
        videoView.setVideoPath(mp4Path(record.getFilePath()));
        videoView.start();
    }

    // the record points at the .png thumbnail; the video has the same name with .mp4
    private String mp4Path(String png) {
        // Swaps the last three characters, so "clip.png" becomes "clip.mp4"; it relies on a
        // three-letter extension.
        return png.substring(0, png.length() - 3) + "mp4";
    }
}
