/*
 * Lists a device's recorded videos, each represented in its record folder by a PNG thumbnail whose
 * file name encodes the capture date and time. MyTask reads the folder listing in the background,
 * turns each matching name into an AlbumRecord, sorts the records and publishes them on the UI
 * thread as listHash. Outside edit mode a SwipeMenuListView offers share and delete per row; in
 * edit mode a plain ListView with checkboxes is shown, and each selection lives in the record's
 * flag. Deleting a record removes both its thumbnail and the .mp4 at the same path, and the video
 * count in the parent fragment's static label is kept in step.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.adapter.MyAdapter;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.IP116AlbumVideoPlayActivity;
import com.selnevik.p70.bean.AlbumRecord;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 设备相册--视频界面
 */
public class IP116sAlbumVideosFragment extends IP116sBaseFragment implements
        MediaScannerConnection.MediaScannerConnectionClient, IPictureChangeListener {
    /**
     * Root view inflated in onCreateView; initView looks up every child view through it, so it
     * must be set first.
     */
    private View v;
    private ListView mListView;
    /**
     * Shown outside edit mode, while mListView is shown in edit mode; the code keeps exactly one
     * of the two visible.
     */
    private SwipeMenuListView mSwipeMenuListView;
    private Dialog build;
    private FragmentManager ftm;
    /**
     * Rebuilt whenever listHash changes shape; after a scan the same instance backs both list
     * views.
     */
    private MyAdapter mAdapter;
    /**
     * MIME type passed to scanFile together with SCAN_PATH.
     */
    private static final String FILE_TYPE = "image/*";
    private MediaScannerConnection conn;
    /**
     * Set by MyTask from the first raw folder entry, then read by onMediaScannerConnected.
     */
    private String SCAN_PATH;
    /**
     * Sorted records whose indices match list row positions; stays null until the first MyTask run
     * finishes, which is why most handlers test it for null or empty.
     */
    private ArrayList<AlbumRecord> listHash;
    private boolean isEdit = false;
    private RelativeLayout shareanddel;
    /**
     * Tracks how many records are flagged; each flag change adjusts it by one, and it is reset to
     * 0 after a batch delete.
     */
    private int checkNum;
    /**
     * Select-all toggle state used by ActionRightText; reset to false each time edit mode is
     * entered.
     */
    private boolean isSelect;
    private File folder;
    /**
     * Raw names from folder.list(); MyTask reads this field on its worker thread, and
     * onPictureChange replaces it before starting a new task.
     */
    private String[] allFiles;
    private String gid;
    private static final Log LOG = Log.getLog();
    /**
     * Kept so onStop can cancel a scan still in progress.
     */
    private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
    private String[] listDate;

    /**
     * Sets up the views, the swipe menu and the row listeners, then starts the first scan only
     * when the record folder lists at least one entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.ftm = this.getActivity().getSupportFragmentManager();
        v = inflater.inflate(R.layout.ip116s_frag_videos, null);
        // Device id that selects the record folder and builds each record's full path.
        this.gid = mApp.getCache().getIP116DeviceId();
        initView();

        // Called once per row; the order in which items are added fixes the index passed to
        // onMenuItemClick, so share is 0 and delete is 1.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
                        .getApplicationContext());
                openItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.p70_app_bg)));
                // 68 dp converted to pixels, e.g. 136 px on a screen with density 2.0.
                openItem.setWidth(dp2px(68));
                openItem.setIcon(R.drawable.ip116_ic_replay_share);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
                        .getApplicationContext());

                deleteItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.delcolor)));
                deleteItem.setWidth(dp2px(68));
                deleteItem.setIcon(R.drawable.ip116_ic_replay_sl_delete);
                menu.addMenuItem(deleteItem);           }
        };
        mSwipeMenuListView.setMenuCreator(creator);
        mSwipeMenuListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        switch (index) {
                            case 0:
                                // Swapping the last three characters of the thumbnail path turns
                                // ".../name.png" into ".../name.mp4", the video that gets shared.
                                String filePath = listHash.get(position).getFilePath();
                                String videoPath = filePath.subSequence(0, filePath.length() - 3) + "mp4";
                                shareSingleImage(videoPath, SHARE_TYPE_VODE);
                                break;
                            case 1:
                                // Opens the confirmation dialog for this one row; nothing is
                                // deleted until the user confirms.
                                delVideo(position);
                                break;
                        }
                    }
                });

            mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                @Override
                public void onSwipeStart(int position) {
                }

                @Override
                public void onSwipeEnd(int position) {
                }
            });


        mSwipeMenuListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });

        mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The player receives the whole list, the tapped index and the count, so it can
                // move between videos without rescanning the folder.
                Intent intent = new Intent(mContext,
                        IP116AlbumVideoPlayActivity.class);
                // The list goes in as a Serializable extra, so each AlbumRecord is serialized
                // along with it.
                intent.putExtra("listHash", listHash);
                intent.putExtra("position", position);
                intent.putExtra("size", listHash.size());
                // Registers this fragment so the player can call onPictureChange and trigger a
                // rescan when files change.
                IP116AlbumVideoPlayActivity.setOnPictureChangeListener(IP116sAlbumVideosFragment.this);
                startActivity(intent);
            }
        });

        folder = new File(SystemUtility.getRecordPath(gid, ""));

        if (folder != null) {
            // File.list returns null when the path is not a readable directory; the task starts
            // only for a non-empty listing, which keeps allFiles[0] in MyTask valid.
            allFiles = folder.list();

            if (allFiles != null && allFiles.length > 0) {
                onStartTask = new MyTask().execute();
            }
        }
        return v;
    }

    /**
     * Binds both list views, the share and delete bar and the buttons, and leaves the fragment in
     * normal mode: swipe list visible, checkbox list and bar hidden.
     */
    private void initView() {
        mListView = (ListView) v.findViewById(R.id.albumvideo_listView);
        mSwipeMenuListView = (SwipeMenuListView) v
                .findViewById(R.id.swipeMenuListView);

        ImageButton del_btn = (ImageButton) v.findViewById(R.id.del_btn2);
        ImageButton share_btn = (ImageButton) v.findViewById(R.id.share_btn);
        // Both buttons report to this fragment's onClick, which tells them apart by view id.
        share_btn.setOnClickListener(this);
        shareanddel = (RelativeLayout) v.findViewById(R.id.albumpic_shareanddel);
        listDate = getActivity().getResources().getStringArray(R.array.list_date);

        del_btn.setOnClickListener(this);
        del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
        shareanddel.setVisibility(View.GONE);
        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        // Edit-mode tap: flips the row checkbox and copies its state into the record's flag, which
        // share and delete read later. Alpha 1 shows the check mark and alpha 0 hides it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Relies on every row view carrying a MyAdapter.ViewHolder as its tag.
                MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
                holder.videosCheckbox.toggle();
                if (holder.videosCheckbox.isChecked()) {
                    listHash.get(position).setFlag(true);
                    checkNum++;
                    holder.videosCheckbox.setAlpha(1.0f);
                } else {
                    listHash.get(position).setFlag(false);
                    checkNum--;
                    holder.videosCheckbox.setAlpha(0.0f);
                }
            }
        });
    }

    /**
     * Leaves edit mode and restores the back and edit icons; record flags are not cleared here.
     */
    @Override
    public void hideActionTitle() {
        shareanddel.setVisibility(View.GONE);

        if (isEdit) {
            if (null != mAdapter) {
                mAdapter.hideCheckbox();
            }
            mSwipeMenuListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }
    }

    /**
     * Message codes handled by handler; SHOW_EDIT and HIDE_EDIT are also posted from this class
     * with a delay.
     */
    protected static final int SHOW_EDIT = 0;
    protected static final int HIDE_EDIT = 1;
    protected static final int DEL = 2;

    /**
     * Created with no Looper argument, so it runs messages on the thread that builds the fragment,
     * where the views can be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW_EDIT:
                    // Builds a fresh adapter for the checkbox list and shows it in place of the
                    // swipe list; an empty list leaves the screen as it is.
                    if (null != listHash && listHash.size() != 0) {
                        mAdapter = new MyAdapter(listHash, getActivity());
                        mListView.setAdapter(mAdapter);
                        mAdapter.showCheckbox();
                        mSwipeMenuListView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        dataChanged();
                    }
                    break;

                case HIDE_EDIT:
                    // Batch delete after confirmation; with no records there is nothing to remove.
                    if (listHash == null || listHash.size() == 0) {
                        return;
                    }

                    // delete every selected thumbnail together with its video file
                    Iterator<AlbumRecord> it = listHash.iterator();
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    while (it.hasNext()) {
                        AlbumRecord record = it.next();
                        if (record.getFlag()) {
                            String name = record.getFilePath();
                            File file = new File(name);
                            deleteFile(file);
                            // Same png-to-mp4 path swap as the share action, so the video goes
                            // together with its thumbnail.
                            String name1 = name.subSequence(0, name.length() - 3) + "mp4";
                            File file2 = new File(name1);
                            deleteFile(file2);
                            it.remove();
                        }
                    }
                    // With records left the label shows the count, e.g. the videos string followed
                    // by "(3)"; with none it shows the plain string.
                    if (listHash.size() > 0) {
                        IP116sAlbumFragment.album_videos
                                .setText(getResources()
                                        .getString(
                                                R.string.ip116_album_videos)
                                        + "(" + listHash.size() + ")");
                    } else {
                        IP116sAlbumFragment.album_videos.setText(getResources().getString(
                                R.string.ip116_album_videos));
                    }
                    // All flagged records were just removed, so no selection is left.
                    checkNum = 0;
                    // The surviving records go back to the swipe list with checkboxes hidden,
                    // which returns the screen to normal mode.
                    mAdapter = new MyAdapter(listHash, getActivity());
                    mSwipeMenuListView.setAdapter(mAdapter);
                    mAdapter.hideCheckbox();
                    mSwipeMenuListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    dataChanged();
                    IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
                    IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
                    IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
                    break;
                case DEL:
                    // Hides the bar now and runs the deletion 200 ms later through HIDE_EDIT.
                    shareanddel.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(HIDE_EDIT, 200);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Buttons of the edit-mode bar; both act only on flagged records.
        switch (v.getId()) {
            case R.id.del_btn2:
                // -1 tells delVideo to work on all flagged records instead of a single row.
                delVideo(-1);
                break;
            case R.id.share_btn:
                if (listHash != null && listHash.size() != 0) {
                    // Collects the .mp4 path of each flagged record.
                    Iterator<AlbumRecord> it = listHash.iterator();
                    List<String> l = new ArrayList<String>();
                    while (it.hasNext()) {
                        AlbumRecord record = it.next();
                        if (record.getFlag()) {
                            String filePath = record.getFilePath();
                            String videoPath = filePath.subSequence(0, filePath.length() - 3) + "mp4";
                            l.add(videoPath);
                        }
                    }
                    // No selection does nothing; exactly one path uses the single-share call, and
                    // two or more use the multiple-share call.
                    if (l.size() == 0) {
                        return;
                    } else if (l.size() == 1) {
                        String filePath = l.get(0);
                        shareSingleImage(filePath, SHARE_TYPE_VODE);
                    } else {
                        shareMultipleImage(l, SHARE_TYPE_VODE);
                    }
                }
                break;
        }
    }

    /**
     * Resets the album tab index to 0 and switches the main activity to the live video fragment;
     * returning true marks the back press as handled.
     */
    @Override
    public boolean onBack() {
        IP116sAlbumFragment.index = 0;
        ((IP116sMainActivity) mContext).startFragment(IP116sMainActivity.ID_IP116_LIVEVIDEO);
        return true;
    }

    @SuppressLint("ResourceAsColor")
    private void delVideo(final int position) {
        if (listHash != null && listHash.size() != 0) {
            if (position == -1) {
                if (listHash == null || listHash.size() == 0) {
                    return;
                }
                boolean isChecked = false;
                for (AlbumRecord ls : listHash) {
                    if (ls.getFlag()) {
                        isChecked = true;
                    }
                }
                if (!isChecked) {
                    return;
                }
            }

            // The content view is set after show(), and the views are looked up on the dialog only
            // after that.
            build = new Dialog(getActivity(), R.style.dialog);
            build.show();
            Window window = build.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setContentView(R.layout.ip116s_formatsd_dialog);
            LinearLayout dialog_back = (LinearLayout) build
                    .findViewById(R.id.dialog_back);
            dialog_back.setVisibility(View.VISIBLE);
            TextView dialog_title = (TextView) build
                    .findViewById(R.id.dialog_title);
            TextView dialog_content = (TextView) build
                    .findViewById(R.id.dialog_content);
            dialog_title.setText(R.string.ip116_archive_album_delete2);
            dialog_back.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.pt180_replay_dialog));
            final Button btn_cancel = (Button) build
                    .findViewById(R.id.dialog_cancel);
            final Button btn_delete = (Button) build
                    .findViewById(R.id.dialog_ok);
            btn_delete
                    .setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
            btn_delete.setTextColor(getResources().getColor(R.color.gray_bg));
            btn_cancel
                    .setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
            btn_cancel.setTextColor(getResources().getColor(R.color.white));
            LinearLayout layout = (LinearLayout) build
                    .findViewById(R.id.prv_background);
            // Hides the preview area, which this delete prompt does not use.
            layout.setVisibility(View.GONE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    build.dismiss();
                }
            });

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single delete: both files go first, then the record, so the path is read
                    // while the index is still valid. Removing it shifts every later row up by
                    // one.
                    if (position != -1) {
                        String name = listHash.get(position).getFilePath();
                        File file = new File(name);
                        deleteFile(file);
                        String name1 = name.subSequence(0, name.length() - 3) + "mp4";
                        File file2 = new File(name1);
                        deleteFile(file2);
                        IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
                        IP116sAlbumFragment.actionBack_imgb
                                .setImageResource(R.drawable.ip116s_ic_back);
                        IP116sAlbumFragment.actionRight_imgb
                                .setImageResource(R.drawable.ip116s_ic_edit);
                        IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
                        listHash.remove(position);
                        // A new adapter with hidden checkboxes replaces the old one so the rows
                        // match the shortened list.
                        mAdapter = new MyAdapter(listHash, getActivity());
                        mAdapter.hideCheckbox();
                        mSwipeMenuListView.setAdapter(mAdapter);
                        mSwipeMenuListView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        shareanddel.setVisibility(View.GONE);

                        // Same count rule for the label: the string with "(n)" while records
                        // remain, and the plain string when none are left.
                        if (listHash.size() > 0) {
                            IP116sAlbumFragment.album_videos.setText(getResources().getString(
                                    R.string.ip116_album_videos)
                                    + "("
                                    + listHash.size() + ")");
                        } else {
                            IP116sAlbumFragment.album_videos
                                    .setText(getResources()
                                            .getString(
                                                    R.string.ip116_album_videos));
                        }
                    } else {
                        IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
                        shareanddel.setVisibility(View.GONE);
                        // Batch delete goes through HIDE_EDIT; even with zero delay it runs after
                        // this click handler returns and the dialog is dismissed.
                        handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
                        isEdit = false;
                    }
                    build.dismiss();
                }
            });
        }
    }

    // 连接媒体扫描服务，扫描SCAN_PATH
    private void startScan() {
        // Drops any earlier connection so only one scanner connection is open at a time.
        if (null != conn) {
            conn.disconnect();
        }

        // connect() is asynchronous; the scan itself starts in onMediaScannerConnected.
        conn = new MediaScannerConnection(getActivity(), this);
        if (null != conn) {
            conn.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // SCAN_PATH is set in doInBackground before onPostExecute calls startScan, so it is always
        // filled in here.
        conn.scanFile(SCAN_PATH, FILE_TYPE);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Clearing conn keeps startScan and onDestroy from disconnecting it a second time.
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
    }

    /**
     * Converts using the screen density and cuts off the fraction, e.g. 68 dp at density 1.5 gives
     * 102.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Scans allFiles on a worker thread and builds the records. The result is applied on the UI
     * thread in onPostExecute, unless the task is cancelled.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {

        @Override
        protected ArrayList<AlbumRecord> doInBackground(Void... params) {

            // A fresh list is built on every run, so a rescan from onPictureChange replaces the
            // old records instead of adding duplicates. It becomes listHash only in onPostExecute,
            // on the UI thread.
            ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();
            // Walks the listing from last entry to first; the sort below sets the final order
            // anyway.
            int length = allFiles.length;
            for (; length > 0; length--) {
                String listedName = allFiles[length - 1];
                // Keeps only names that contain both ".png" and the video marker; once the marker
                // is removed, the rest must be exactly 19 characters long.
                if (listedName.contains(".png")
                        && listedName.contains(SystemUtility.VIDEO_FILE_NAME)) {
                    String fileName = listedName.replace(
                            SystemUtility.VIDEO_FILE_NAME, "");
                    if (fileName.length() == 19) {
                        // Fixed layout of the remaining name: characters 0 to 7 are YYYYMMDD,
                        // index 8 is skipped, 9 to 14 are hhmmss, and the last four are not read.
                        String year = fileName.substring(0, 4);
                        LOG.i("year:" + year);
                        String month = fileName.substring(4, 6);
                        String date = fileName.substring(6, 8);
                        LOG.i("date:" + date);

                        String mDay = "";
                        // Device date-format setting: 0 gives Y/M/D, 1 gives M/D/Y, and 2 or any
                        // other value gives D/M/Y.
                        switch (mApp.getCache().getIP116DeviceTime()) {
                            case 0:
                                mDay = year + "/" + month + "/" + date;
                                break;
                            case 1:
                                mDay = month + "/" + date + "/" + year;
                                break;
                            case 2:
                                mDay = date + "/" + month + "/" + year;
                                break;
                            default:
                                mDay = date + "/" + month + "/" + year;
                                break;
                        }

                        LOG.i("mDay :" + mDay);
                        String h = fileName.substring(9, 11);
                        LOG.i("h :" + h);
                        String m = fileName.substring(11, 13);
                        LOG.i("m :" + m);
                        String s = fileName.substring(13, 15);
                        LOG.i("s :" + s);

                        // Every branch builds h:m:s. The only change is that one leading zero is
                        // dropped from the hour unless it is "00": "09" gives "9:30:15", "00"
                        // stays "00:30:15" and "14" gives "14:30:15".
                        String mTime = "";
                        if (h.substring(0, 2).equals("00")) {
                            mTime = h + ":" + m + ":" + s;
                        } else if (h.substring(0, 1).equals("0")) {
                            h = h.substring(1, 2);
                            if (Integer.valueOf(h) > 12) {
                                mTime = h + ":" + m + ":" + s;
                            } else {
                                mTime = h + ":" + m + ":" + s;
                            }
                        } else {
                            if (Integer.valueOf(h) > 12) {
                                mTime = h + ":" + m + ":" + s;
                            } else {
                                mTime = h + ":" + m + ":" + s;
                            }
                        }
                        LOG.i("mTime:" + mTime);

                        // Full path from the device folder plus the listed name; deletion and
                        // sharing both start from this path.
                        String filePath = SystemUtility.getRecordPath(gid,
                                listedName);
                        AlbumRecord record = new AlbumRecord();
                        record.setFilePath(filePath);
                        record.setFileName(fileName);
                        record.setDay(mDay);
                        record.setTime(mTime);
                        // New records start unselected.
                        record.setFlag(false);
                        list.add(record);
                    }
                }
            }
            // AlbumRecord's own compareTo decides the display order.
            Collections.sort(list);
            // Taken from the first raw entry of the listing, whether or not that entry became a
            // record.
            SCAN_PATH = SystemUtility
                    .getRecordPath(gid, allFiles[0]);
            return list;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(ArrayList<AlbumRecord> result) {
            // Runs on the UI thread, so listHash is replaced without racing with the list
            // handlers.
            listHash = result;
            startScan();
            mAdapter = new MyAdapter(result, getActivity());
            mListView.setAdapter(mAdapter);
            mSwipeMenuListView.setAdapter(mAdapter);
            int size = result.size();

            // The parent label may not exist yet; the lists are already filled, so only the count
            // text is skipped.
            if (IP116sAlbumFragment.album_videos == null)
                return;

            if (size > 0) {
                IP116sAlbumFragment.album_videos.setText(getResources().getString(
                        R.string.ip116_album_videos)
                        + "(" + size + ")");
            } else {
                IP116sAlbumFragment.album_videos.setText(getResources().getString(
                        R.string.ip116_album_videos));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when the file is absent; the boolean results of File.delete are not checked.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            file.delete();
        }
    }

    /**
     * Requires mAdapter to be set; each caller assigns it just before.
     */
    private void dataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Leaves edit mode, hides the bar and stops pending work so nothing touches the views after
     * the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Drops pending SHOW_EDIT and HIDE_EDIT messages; a batch delete still queued at this
        // point does not run.
        handler.removeCallbacksAndMessages(null);
        if (isEdit) {
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            shareanddel.setVisibility(View.GONE);
            if (null != mAdapter)
                mAdapter.hideCheckbox();
            mSwipeMenuListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            isEdit = false;
        }
        shareanddel.setVisibility(View.GONE);

        // cancel(true) interrupts the scan. A cancelled AsyncTask never calls onPostExecute, so
        // listHash, the adapters and the count label keep their previous state.
        if((null != onStartTask) && (onStartTask.getStatus() != AsyncTask.Status.FINISHED)){
            onStartTask.cancel(true);
        }
    }

    /**
     * Closes a scanner connection that never reached onScanCompleted.
     */
    @Override
    public void onDestroy() {
        if (conn != null) {
            conn.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Back button: with no records, or outside edit mode, it leaves the album; in edit mode it
     * only exits edit mode, keeping the record flags.
     */
    public void ActionBack() {
        if (listHash == null || listHash.size() == 0) {
            onBack();
            return;
        }
        if (isEdit) {
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            shareanddel.setVisibility(View.GONE);
            if (null != mAdapter)
                mAdapter.hideCheckbox();
            isEdit = false;
            mSwipeMenuListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            onBack();
        }
    }

    /**
     * Edit button: toggles edit mode after clearing every flag, so each entry into edit mode
     * starts with nothing selected. Entering edit mode shows the select text, the close icon and
     * the bar, and posts SHOW_EDIT.
     */
    public void ActionRightImage() {
        if (listHash == null || listHash.size() == 0) {
            return;
        }
        isEdit = !isEdit;
        if (listHash != null && listHash.size() != 0) {
            for (int i = 0; i < listHash.size(); i++) {
                if (listHash.get(i).getFlag()) {
                    listHash.get(i).setFlag(false);
                    checkNum--;
                }
            }
        }
        if (isEdit) {
            IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_select);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116_nav_icon_x);
            shareanddel.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
            isSelect = false;
        }
    }

    /**
     * Select-all toggle. checkNum changes only for records whose flag actually flips, e.g. with 5
     * records of which 2 are flagged, selecting all adds 3, and deselecting then subtracts 5.
     */
    public void ActionRightText() {
        if (listHash == null || listHash.size() == 0) {
            return;
        }
        isSelect = !isSelect;
        if (!isSelect) {
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_select);
            if (listHash != null && listHash.size() != 0) {
                for (int i = 0; i < listHash.size(); i++) {
                    if (listHash.get(i).getFlag()) {
                        listHash.get(i).setFlag(false);
                        checkNum--;
                    }
                }
            }
        } else {
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_deselect);
            if (listHash != null && listHash.size() != 0) {
                for (int i = 0; i < listHash.size(); i++) {
                    if (!listHash.get(i).getFlag()) {
                        listHash.get(i).setFlag(true);
                        checkNum++;
                    }
                }
            }
        }
        // Redraws the rows so their checkboxes match the new flags.
        dataChanged();
    }

    /**
     * Called by the player after files change. It lists the folder again and runs a new MyTask,
     * whose fresh list replaces listHash. If the folder is now empty, no task runs and the old
     * list stays on screen.
     */
    @Override
    public void onPictureChange() {

        if (folder != null) {
            allFiles = folder.list();
            if (allFiles != null && allFiles.length > 0) {
                onStartTask = new MyTask().execute();
            }
        }
    }
}
