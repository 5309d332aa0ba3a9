package cn.meltazo.l020.unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.meltazo.l020.R;

import com.meltazo.ip6.utils.Constant;

/**
 * The app's dialogs, shown on the current activity kept in Constant.context.
 */
public class MeltazoDialog {

    public static Uploading showUploading = new Uploading();

    /**
     * Busy dialog shown while a request is out; it closes itself after the timeout.
     */
    public static class Uploading {
        private ProgressDialog dialog;
        private Context owner;
        private Handler handler = new Handler(Looper.getMainLooper());
        private Runnable timeout = new Runnable() {
            public void run() {
                close();
            }
        };

        public void show(int timeoutMs) {
            handler.removeCallbacks(timeout);
            // Already showing on the current activity: only the timeout starts again.
            if (dialog == null || !dialog.isShowing() || owner != Constant.context) {
                close();
                owner = Constant.context;
                dialog = new ProgressDialog(owner);
                dialog.setMessage(owner.getString(R.string.l020_refreshing));
                dialog.setCancelable(false);
                dialog.show();
            }
            handler.postDelayed(timeout, timeoutMs);
        }

        public void close() {
            handler.removeCallbacks(timeout);
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its activity was finished while it showed; the window is gone already
                }
            }
            dialog = null;
            owner = null;
        }
    }

    public static void showMessageDialog(int stringId) {
        showMessageDialog(Constant.context.getString(stringId));
    }

    public static void showMessageDialog(String message) {
        new AlertDialog.Builder(Constant.context).setTitle(R.string.tishi)
                .setMessage(message)
                .setPositiveButton(R.string.queding, null).show();
    }

    /** A 49, 50 or 51 reply carried result "01". */
    public static void showFailDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.tishi)
                .setMessage(R.string.caozuoshibai)
                .setPositiveButton(R.string.queding, null).show();
    }

    public static void showDialogAlarm(String message, String time) {
        new AlertDialog.Builder(Constant.context).setTitle(R.string.baojing)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message + "\n" + time)
                .setPositiveButton(R.string.queding, null).show();
    }
}
