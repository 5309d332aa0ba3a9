/*
 * Lists a device's snapshot PNG files in a grid, with an edit mode for selecting, sharing and
 * deleting them. onCreateView resolves the device's snapshot folder and starts MyTask, which
 * parses each matching file name into a display day and time off the UI thread and then, in
 * onPostExecute, replaces the grid adapter and updates the picture count in IP116sAlbumFragment's
 * title. Selected positions live in static fields of Ip116sAlbumAdapter, and the title-bar views
 * are static fields of IP116sAlbumFragment, so the edit-mode methods change those shared views
 * directly. Deleting, a picture change reported by the pager, and resuming after onStop cancelled
 * a load all reload through a new MyTask.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.custom.gridimage.Ip116sAlbumAdapter;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IP116sAlbumPictureFragment extends IP116sBaseFragment implements MediaScannerConnection.MediaScannerConnectionClient, IPictureChangeListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view through it, so it
     * must be set first. onClick's parameter of the same name hides it inside that method.
     */
    View v;
    private static final Log LOG = Log.getLog();
    private GridView gridView;
    private MediaScannerConnection conn;
    /**
     * Names returned by folder.list() on the latest load; allFiles[0] also chooses the file handed
     * to the media scanner.
     */
    private String[] allFiles;
    private File folder;
    private Ip116sAlbumAdapter mAdapter;
    /**
     * True while checkboxes and the share/delete bar are shown; every path that leaves edit mode
     * resets it to false.
     */
    private boolean isEdit = false;
    /**
     * True while the right-hand title text offers "select all"; ActionRightText flips it, and
     * entering edit mode resets it to true.
     */
    private boolean isSelect = true;
    private ImageButton share_btn;
    private String deviceId;
    /**
     * Single path the media scanner scans once its connection is up; set by MyTask just before
     * startScan.
     */
    private String SCAN_PATH;
    private String scanpath2;
    private static final String FILE_TYPE = "image/*";
    private RelativeLayout albumpicShareanddel;
    /**
     * Result of the latest completed load. An empty list makes the edit, select and delete actions
     * return early.
     */
    private ArrayList<HashMap<String, String>> listpath = new ArrayList<HashMap<String, String>>();
    private FragmentManager ftm;
    /**
     * Latest load task; onStop cancels it and onResume restarts it if it was cancelled.
     */
    private AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> onStartTask;
    private int wmWidth;
    private int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.ip116s_frag_picture_videos, null);
        ftm = getActivity().getSupportFragmentManager();

        initView();

        deviceId = getCache().getIP116DeviceId();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Both widths are read from the default display; wmWidth goes to the adapter's constructor
        // and screenWidth to setScreenWidth.
        wmWidth = wm.getDefaultDisplay().getWidth();
        // Snapshot folder for this device, built from the snapshot path with an empty file name.
        folder = new File(SystemUtility.getSnapshotPath(deviceId, ""));
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）

        if (folder != null) {
            onStartTask = new MyTask().execute();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload that onStop cancelled runs again.
        if (null != onStartTask && onStartTask.isCancelled()) {
            onStartTask = new MyTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del_btn2) {// 删除图片按钮
            delPicture();

        } else if (id == R.id.share_btn) {// 分享图片按钮

            // Selected grid positions, stored as decimal strings in a list shared through the
            // adapter class.
            List<String> selectedImage = Ip116sAlbumAdapter.mSelectedImage;
            if (selectedImage.size() == 0)
                return;
            ArrayList<HashMap<String, String>> tmpPaths = Ip116sAlbumAdapter.filesArray;
            List<String> shares = new ArrayList<String>();
            int length = tmpPaths.size();
            for (int i = 0; i < selectedImage.size(); i++) {
                int currPos = Integer.valueOf(selectedImage.get(i));
                // When the adapter holds exactly one picture, the first selected position is
                // shared on its own and the loop ends.
                if (length == 1) {
                    shareSingleImage(tmpPaths.get(currPos).get("filePath"), SHARE_TYPE_IMG);
                    return;
                }

                // Positions at or past the current list size are skipped, so a stale selection
                // cannot index out of range.
                if (currPos < length) {
                    shares.add(tmpPaths.get(currPos).get("filePath"));
                }
            }
            shareMultipleImage(shares, SHARE_TYPE_IMG);
        }
    }

    @Override
    public void onStop() {
        albumpicShareanddel.setVisibility(View.GONE);
        if (isEdit) {
            if (mAdapter != null) {
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }
        // Stops a reload that is still running when the fragment stops. A cancelled task does not
        // reach onPostExecute, so the grid is not touched; onResume starts it again.
        if (null != onStartTask && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
            onStartTask.cancel(true);
        }
        super.onStop();
    }

    /*
     * 删除图片的方法
     */
    @SuppressLint("ResourceAsColor")
    private void delPicture() {
        if (null == listpath || listpath.size() == 0)
            return;
        // Final so the confirm listener can read it; it is the same shared list, read again when
        // the user confirms.
        final List<String> selected = Ip116sAlbumAdapter.mSelectedImage;
        if (selected.size() == 0)
            return;

        String dialogMessage1 = getString(R.string.ip116_archive_album_delete1);
        String dialogTitle = getString(R.string.ip116_archive_album_delete3);

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_formatsd_dialog);

        LinearLayout linear_background = (LinearLayout) dialog.findViewById(R.id.dialog_back);
        linear_background.setVisibility(View.VISIBLE);

        TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tv_dialog_message1 = (TextView) dialog.findViewById(R.id.dialog_content);
        tv_dialog_message1.setText(dialogMessage1);
        tv_dialog_title.setText(dialogTitle);

        linear_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_replay_dialog));
        Button dialog_close = (Button) dialog.findViewById(R.id.dialog_cancel);
        Button dialog_confirm = (Button) dialog.findViewById(R.id.dialog_ok);

        dialog_confirm.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
        dialog_confirm.setTextColor(getResources().getColor(R.color.gray_bg));
        dialog_close.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
        dialog_close.setTextColor(getResources().getColor(R.color.white));

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.prv_background);
        layout.setVisibility(View.GONE);

        dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the title bar back in browse mode before the files are removed.
                IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
                IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
                IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
                albumpicShareanddel.setVisibility(View.GONE);
                IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
                ArrayList<HashMap<String, String>> tmpPaths = Ip116sAlbumAdapter.filesArray;
                int length = tmpPaths.size();

                for (int i = 0; i < selected.size(); i++) {
                    int currPos = Integer.valueOf(selected.get(i));
                    // A position is deleted only if it still exists in the adapter's list at
                    // confirm time.
                    if (currPos < length) {
                        String pathname = tmpPaths.get(currPos).get("filePath");
                        File file = new File(pathname);
                        SystemUtility.deleteFile(file);
                    }
                }
                // The grid updates only when this task's onPostExecute installs a new adapter; the
                // calls below act on the old one.
                onStartTask = new MyTask().execute(); // 刷新数据

                mAdapter.hideCheckbox();
                mAdapter.notifyDataSetChanged();
                isEdit = false;

                dialog.dismiss();
            }
        });
    }

    @Override
    public void hideActionTitle() {
        // Leaves edit mode with the same title-bar steps as onStop, without cancelling the load.
        albumpicShareanddel.setVisibility(View.GONE);
        if (isEdit) {
            if (mAdapter != null) {
                mAdapter.hideCheckbox();
            }

            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);

            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);

            isEdit = false;

        }

    }

    private void initView() {

        gridView = (GridView) v.findViewById(R.id.gridView);

        albumpicShareanddel = (RelativeLayout) v.findViewById(R.id.albumpic_shareanddel);
        albumpicShareanddel.setVisibility(View.GONE);
        // The share/delete bar starts hidden and is shown only by ActionRightImage when edit mode
        // begins.
        albumpicShareanddel.setAlpha(0.6f);

        ImageButton del_btn2 = (ImageButton) v.findViewById(R.id.del_btn2);
        del_btn2.setColorFilter(getResources().getColor(R.color.textcolot));
        share_btn = (ImageButton) v.findViewById(R.id.share_btn);

        del_btn2.setOnClickListener(this);
        share_btn.setOnClickListener(this);

    }

    // 图片浏览
    public void imageBrower(int position, ArrayList<HashMap<String, String>> uris) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", uris);
        intent.putExtra("image_index", position);
        // The pager reports changes through a static listener, so this fragment is registered
        // before the activity starts.
        ImagePagerActivity.setOnPictureChangeListener(this);
        // Opened with request code 1001; reloads after a change come through onPictureChange.
        startActivityForResult(intent, 1001);
    }

    private void startScan() {
        // An earlier connection is dropped first so only one scanner connection is open at a time.
        if (conn != null) {
            conn.disconnect();
        }
        conn = new MediaScannerConnection(getActivity(), this);
        conn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // Called once the scanner service is bound; only SCAN_PATH is scanned, and onScanCompleted
        // then closes the connection.
        conn.scanFile(SCAN_PATH, FILE_TYPE);
    }

    @Override
    public void onDestroy() {
        if (conn != null) {
            conn.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Nulling conn stops onDestroy from disconnecting a connection that is already closed.
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
    }

    /**
     * Builds the picture list on a worker thread and installs it in the grid on the UI thread.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

            // A new list is built here and handed to listpath and the new adapter in onPostExecute,
            // so the list the grid shows is never changed off the UI thread.
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            allFiles = folder.list();
            if (allFiles != null && allFiles.length > 0) {
                // Walks the names from last to first, so the list shows them in the reverse of the
                // order folder.list() returns.
                for (int i = allFiles.length; i > 0; i--) {
                    String AllFileName = allFiles[i - 1];
                    // Only names containing ".png" and the snapshot prefix are kept; the prefix is
                    // removed before the length check.
                    if (AllFileName.contains(".png")) {
                        if (AllFileName.contains(SystemUtility.PIC_FILE_NAME)) {
                            AllFileName = AllFileName.replace(SystemUtility.PIC_FILE_NAME, "");
                            // What is left must be 19 characters: 0-3 year, 4-5 month, 6-7 day,
                            // 9-10 hour, 11-12 minute, 13-14 second, then 4 more such as ".png".
                            // The character at index 8 is not read.
                            if (AllFileName.length() == 19) {
                                String year = AllFileName.substring(0, 4);
                                LOG.i("year:" + year);
                                String month = AllFileName.substring(4, 6);

                                // A leading zero is dropped from the month, so "07" becomes "7";
                                // the day keeps its zero.
                                if (month.substring(0, 1).equals("0")) {
                                    month = month.substring(1, 2);
                                }

                                LOG.i("month:" + month);
                                String date = AllFileName.substring(6, 8);
                                LOG.i("date:" + date);

                                String mDay = "";
                                // The device's date-order setting picks the layout: 0 gives
                                // year/month/day, 1 month/day/year, and 2 or any other value
                                // day/month/year. With month "07", day "05" and year YYYY, case 1
                                // gives "7/05/YYYY".
                                switch (NativeAgent.getCache().getIP116DeviceTime()) {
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
                                String h = AllFileName.substring(9, 11);
                                LOG.i("h :" + h);
                                String m = AllFileName.substring(11, 13);
                                LOG.i("m :" + m);
                                String s = AllFileName.substring(13, 15);
                                LOG.i("s :" + s);

                                String mTime = "";
                                // h is already two characters, so hour equals h. "00" is kept as
                                // is, and any other value loses a leading zero: "09" becomes "9",
                                // "14" stays "14", giving a time such as "9:05:30".
                                String hour = h.substring(0, 2);
                                if (hour.equals("00")) {
                                    hour = h;
                                } else {
                                    if (hour.substring(0, 1).equals("0")) {
                                        hour = hour.substring(1, 2);
                                    }
                                }

                                mTime = hour + ":" + m + ":" + s;
                                LOG.i("mTime:" + mTime);

                                // Full path of the file, built from the original name in allFiles
                                // rather than the prefix-stripped copy.
                                scanpath2 = SystemUtility.getSnapshotPath(deviceId, allFiles[i - 1]);
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("filePath", scanpath2);
                                hashMap.put("day", mDay);
                                hashMap.put("time", mTime);
                                // Every entry starts with its flag set to "false".
                                hashMap.put("flag", "false");
                                list.add(hashMap);
                            }
                        }
                    }
                }
                // Uses the first name in allFiles whether or not it passed the filters, and starts
                // the scan from this worker thread.
                SCAN_PATH = SystemUtility.getSnapshotPath(deviceId, allFiles[0]);
                startScan();
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

            // listpath and the new adapter share the same result list, so the empty checks
            // elsewhere follow what the grid shows.
            listpath = result;
            mAdapter = new Ip116sAlbumAdapter(IP116sAlbumPictureFragment.this, result, getActivity(), wmWidth);
            gridView.setAdapter(mAdapter);
            mAdapter.setScreenWidth(screenWidth);
            int fileCount = result.size();
            // Without the album title view, only the count update is skipped; the grid is already
            // set.
            if (IP116sAlbumFragment.album_pictures == null) {
                return;
            }
            if (fileCount > 0) {
                // With three pictures the title reads the pictures label followed by "(3)"; with
                // none it shows the plain label.
                IP116sAlbumFragment.album_pictures.setText(getResources().getString(R.string.ip116_album_pictures) + "(" + fileCount + ")");
            } else {
                IP116sAlbumFragment.album_pictures.setText(getResources().getString(R.string.ip116_album_pictures));
            }
        }
    }

    public void ActionRightText() {
        if (null == listpath || listpath.size() == 0)
            return;

        // The first toggle after entering edit mode selects every picture and switches the text to
        // "deselect"; the next clears them.
        isSelect = !isSelect;
        if (!isSelect) {
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_deselect);
            mAdapter.selectAll();

        } else {
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_select);
            mAdapter.delectAll();
        }
        mAdapter.notifyDataSetChanged();

    }

    public void ActionCenterName() {

    }

    public void ActionRightImage() {

        if (null == listpath || listpath.size() == 0)
            return;

        // Only the switch into edit mode changes the views here: checkboxes and the bar appear,
        // the back icon becomes a close icon, and the selection starts empty.
        isEdit = !isEdit;

        if (isEdit) {
            IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
            mAdapter.delectAll();
            isSelect = true;
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_select);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116_nav_icon_x);
            mAdapter.showCheckbox();
            albumpicShareanddel.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
    }

    public void ActionBack() {

        // With no pictures there is no edit mode to leave, so back goes straight to leaving the
        // album.
        if (null == listpath || listpath.size() == 0) {
            onBack();
            return;
        }

        // Back first leaves edit mode; only a second back, outside edit mode, leaves the album.
        if (isEdit) {

            if (mAdapter != null) {
                mAdapter.hideCheckbox();
            }

            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            albumpicShareanddel.setVisibility(View.GONE);
            isEdit = false;
        } else {
            onBack();
        }
    }

    // 退出
    @Override
    public boolean onBack() {
        // Resets the album's index to 0 and asks the main activity to show the live video screen
        // instead.
        IP116sAlbumFragment.index = 0;
        ((IP116sMainActivity) mContext).startFragment(IP116sMainActivity.ID_IP116_LIVEVIDEO);

        if (mAdapter != null) {
            mAdapter.hideCheckbox();
        }

        // Returns true to report the back press as handled.
        return true;
    }

    public void shareText() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares a fixed text through the system chooser with an empty title.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, ""));
    }

    @Override
    public void onPictureChange() {
        // Called by ImagePagerActivity through the listener set in imageBrower; reloads the list
        // so the grid matches the folder.
        if (folder != null) {
            onStartTask = new MyTask().execute();

        }
    }

}
