/*
 * Lists history entries for the saved device in pages and reloads them by pull-to-refresh.
 * Requests go out through Net with a three-digit start index, and replies come back to the
 * handler. For a 51 reply the handler fills listhistory and rebuilds the adapter; after a 50 reply
 * it resends the last request; for a 01 message it shows an alarm dialog. Each refresh starts a
 * WatchdogThread, and a reply cancels it; if nothing arrives within CG.OUTTIME, the thread posts
 * what = 1 and a timeout message is shown. The length field decides whether a reply replaces the
 * list.
 */
package cn.meltazo.l020;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjAlarmInfo;
import cn.meltazo.l020.entity.ObjClientSend50;
import cn.meltazo.l020.entity.ObjHistory;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.net.CAccept;
import cn.meltazo.l020.net.CSend;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;

import com.meltazo.slipview.view.PullToRefreshBase;
import com.meltazo.slipview.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class QueryHistory extends WBaseActivity {
    public Button titleButtonBack;
    public TextView titleTextTitle,titleTextSave;
    public PullToRefreshListView historylistview;
    public ListView mListview;
    public HistoryAdapter adapter;
    public List<ObjHistory> listhistory = new ArrayList<ObjHistory>();
    /**
     * Zero means the next 51 reply replaces the list. A pull-down resets it to zero, and a reply
     * whose data length is not 00 raises it.
     */
    public int length = 0;
    WatchdogThread watchdog;
    private Handler handler = new Handler() {
        // what = 1 is the timeout posted by WatchdogThread. Every other message is a network reply.
        public void dispatchMessage(Message msg) {
            // The base dispatch runs handleMessage first, which this handler doesn't override, so
            // all handling happens below.
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                close();
                historylistview.onRefreshComplete();
                MeltazoDialog.showMessageDialog(R.string.chaoshishibai);
                return;
            }
            String data = (String) msg.obj;
            final ObjClientSend50 obj50 = new ObjClientSend50();
            ObjResult objResult = new ObjResult();
            if ("51".equals(CAccept.getTitle(data))) {
                close();
                MeltazoDialog.showUploading.close();
                historylistview.onRefreshComplete();
                // length 0 marks a first load or a pull-down, so the old rows are dropped;
                // otherwise the list is kept and passed to get_51_history as it is.
                if (length == 0) {
                    listhistory.clear();
                }
                if (CAccept.get_51_history(data, objResult, listhistory)) {
                    adapter = new HistoryAdapter(QueryHistory.this, listhistory);
                    mListview.setAdapter(adapter);
                    if (!objResult.getDataleng().equals("00")) {
                        length += listhistory.size();
                    }

                    // Location 001 is the first page, so the view jumps to the top; any other page
                    // scrolls to the last row.
                    if (objResult.getlistlocation().equals("001")) {
                        mListview.setSelection(0);
                    } else {
                        mListview.setSelection(mListview.getCount() - 1);
                    }
                    System.out.println("Rec Data...." + length);
                } else {
                    if (objResult.getResult().equals("01")) {
                        MeltazoDialog.showFailDialog(QueryHistory.this);
                    } else {
                        MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
                    }
                }
                return;
            }
            if ("50".equals(CAccept.getTitle(data))) {
                close();
                if (CAccept.get_50(data, obj50, objResult)) {
                    // Stores the new intranet IP and resends the last request so that it is
                    // retried.
                    CGF.setSaveName(CG.IntranetIP, obj50.getIp());
                    Net.getSendNeiwai(Net.lastSendData);
                } else {
                    if (objResult.getResult().equals("01")) {
                        MeltazoDialog.showFailDialog(QueryHistory.this);
                    } else {
                        MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
                    }
                }
                return;
            }

            // Alarm push, shown as a dialog with the type and zone text and the alarm time; the
            // watchdog and the list are left as they are.
            if ("01".equals(CAccept.getTitle(data))) {
                ObjAlarmInfo objAlarminfo = new ObjAlarmInfo();
                CAccept.get_01(data, objAlarminfo);
                MeltazoDialog.showDialogAlarm(CGF.getAlarmTypetoString(objAlarminfo.getAlarmType()) + "\n" + CGF.getAlarmZonetoString(objAlarminfo.getAlarmZone(), objAlarminfo.getXuhao()), objAlarminfo.getAlarmTime());
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queryhistory);
        Net.handler = handler;
        FindView();
        SetOnClickEvent();
        // The first request asks from index 001 and starts no watchdog; only the refresh listener
        // calls show().
        MeltazoDialog.showUploading.show(CG.OUTTIME);
        Net.getSendNeiwai(CSend.get_51_gethistory(CGF.getSaveData(CG.DevicePseudoID), "001"));
    }

    public void FindView() {
        titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
        titleTextTitle  = (TextView) findViewById(R.id.titleTextTitle);
        titleTextSave   = (TextView) findViewById(R.id.titleTextSave);
        titleTextSave.setVisibility(View.GONE);
        historylistview = (PullToRefreshListView)findViewById(R.id.historylistview);
        mListview = historylistview.getRefreshableView();
    }

    public void SetOnClickEvent() {
        titleButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(QueryHistory.this, HostPageActivity.class);
                startActivity(startIntent);
                finish();
            }
        });
        historylistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 1: pull-down refresh, 2: pull-up load more
                if (historylistview.getRefreshType() == 1) {
                    length = 0;
                    Net.getSendNeiwai(CSend.get_51_gethistory(CGF.getSaveData(CG.DevicePseudoID), "001"));
                    System.out.println("下拉刷新");
                } else if (historylistview.getRefreshType() == 2) {
                    // Load-more asks from the next index; with 20 rows loaded it sends 021.
                    Net.getSendNeiwai(CSend.get_51_gethistory(CGF.getSaveData(CG.DevicePseudoID), getSanFormat(listhistory.size() + 1)));
                    System.out.println("上拉加载");
                }
                show();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent startIntent = new Intent(QueryHistory.this, HostPageActivity.class);
            startActivity(startIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending watchdog ends with the screen.
        close();
    }

    /**
     * Pads to three digits: 5 gives 005 and 42 gives 042, while 100 or more is left as it is, so
     * 1000 gives four digits.
     */
    public String getSanFormat(int length) {
        String i = "";
        if (length < 10) {
            i = "00" + length;
        } else if (length < 100) {
            i = "0" + length;
        } else {
            i = "" + length;
        }
        return i;
    }

    public void show() {
        System.out.println("开始。。。。");
        // A previous watchdog that is still running is not stopped here; close() interrupts only
        // the one held in the field.
        watchdog = new WatchdogThread();
        watchdog.start();
    }

    public void close() {
        System.out.println("结束。。。。");
        if (watchdog != null) {
            // Interrupting wakes the sleep with an InterruptedException, so the timeout message is
            // never sent.
            watchdog.interrupt();
            watchdog = null;
        }
    }

    class WatchdogThread extends Thread {
        @Override
        public void run() {
            try {
                // CG.OUTTIME is used as milliseconds here.
                Thread.sleep(CG.OUTTIME);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
