/*
 * Runs one-key setup: a button press broadcasts a UDP request, the UDP reply yields a device ID,
 * and the screen then walks a fixed chain of TCP exchanges through Net. The handler is where both
 * channels meet: UDP replies arrive as what = 1, and every other message is a reply from Net. Once
 * the device ID is saved, a config server is asked for an address, and that address is saved and
 * used for a 49 request. A successful 49 reply triggers a 50 request, and a successful 50 reply
 * stores the pseudo ID and intranet IP and opens HostPageActivity. objSend and obj49 are filled in
 * one step and read in the next, so the steps only work in this order.
 */
package cn.meltazo.l020;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjClientSend50;
import cn.meltazo.l020.entity.ObjID;
import cn.meltazo.l020.entity.ObjResult;
import cn.meltazo.l020.entity.ObjSend;
import cn.meltazo.l020.entity.ObjService;
import cn.meltazo.l020.entity.ObjServiceAccept49;
import cn.meltazo.l020.net.CAccept;
import cn.meltazo.l020.net.CSend;
import cn.meltazo.l020.net.Net;
import cn.meltazo.l020.net.UDPUtil;
import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.CGF;
import cn.meltazo.l020.unit.MeltazoDialog;

import com.meltazo.ip6.utils.Constant;

import java.util.Locale;

public class OneKeyConfigActivity extends WBaseActivity {
    private Button titleButtonBack, onekeyButtonConfig;
    private TextView titleTextTitle,titleTextSave;
    private ProgressDialog progressDialog;
    /**
     * Server address taken from the config server's CGS1 reply; it is also saved under ServerIp
     * and ServerPort.
     */
    String IP = "";
    String PORT = "";
    boolean isconncting = false;
    ObjID objID = new ObjID();
    ObjService objService = new ObjService();
    ObjServiceAccept49 obj49 = new ObjServiceAccept49();
    ObjClientSend50 obj50 = new ObjClientSend50();
    ObjResult objResult = new ObjResult();
    ObjSend objSend = new ObjSend();
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity; both
     * the UDP listener and Net hand their replies to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            if (msg.what == 1) {
                CAccept.get_2(data, objID);
                CGF.setSaveData(CG.DeviceID, objID.getId());
                objSend.setCurrentTime(CGF.getCurrDate());
                objSend.setMacAddress(CGF.getMacAddress());
                // Only the first eight characters of the saved device ID are sent, so the saved ID
                // needs at least eight; a shorter one makes substring throw here.
                objSend.setShebeiid(CGF.getSaveData(CG.DeviceID).substring(0, 8));
                // Sends the server request to the fixed config server host on CG.PORT; its answer
                // comes back through Net as a CGS reply.
                Net.getStart("www.config-server.example",CG.PORT, CSend.get_server(objSend));
            } else {
                if (data != null) {
                    if (data.startsWith("CGS")) {
                        // The config server connection is closed first, so the 49 request below
                        // goes out on a new connection to the returned address.
                        Net.getClose();
                        // A fourth character of 1 marks a reply that carries an address; any other
                        // CGS reply ends here, and only the exact string CGS01 shows a failure
                        // message.
                        if (data.startsWith("1", 3)) {
                            // Reply layout: "CGS1" + 2-digit IP length + IP + 2-digit port length + port
                            String[] address = parseServerAddress(data);
                            if (address != null) {
                                IP = address[0];
                                PORT = address[1];
                                CGF.setSaveData("ServerIp", IP);
                                CGF.setSaveData("ServerPort", PORT);
                                // PORT has already been parsed and range-checked by
                                // parseServerAddress, so this parseInt cannot fail.
                                Net.getStart(IP, Integer.parseInt(PORT), CSend.get_49(objSend));
                            } else {
                                MeltazoDialog.showMessageDialog(getResources().getString(R.string.operate_failed));
                            }
                        } else if (data.equals("CGS01")) {
                            MeltazoDialog.showMessageDialog(getResources().getString(R.string.operate_failed));
                        }
                        return; // a config server reply; "CGS01" is too short for getTitle
                    }
                    if ("49".equals(CAccept.getTitle(data))) {
                        // get_49 fills obj49 and objResult; on success the pseudo ID from obj49
                        // and this phone's MAC address make up the 50 request.
                        if (CAccept.get_49(data, obj49, objResult)) {
                            Net.getSend(CSend.get_50(obj49.getWeiID(), CGF.getMacAddress()));
                        } else {
                            // Result code 01 opens the fail dialog; any other code is turned into
                            // text by CGF.getResultToString.
                            if (objResult.getResult().equals("01")) {
                                MeltazoDialog.showFailDialog(OneKeyConfigActivity.this);
                            } else {
                                MeltazoDialog.showMessageDialog(CGF.getResultToString(objResult.getResult()));
                            }
                        }
                        return;
                    }
                    if ("50".equals(CAccept.getTitle(data))) {
                        // The uploading dialog from the config button is closed in this branch
                        // whatever the 50 result is; in this class it is closed nowhere else.
                        MeltazoDialog.showUploading.close();
                        if (CAccept.get_50(data, obj50, objResult)) {
                            // obj49 still holds the pseudo ID from the 49 reply, which is why the
                            // 49 step has to succeed first.
                            CGF.setSaveData(CG.DevicePseudoID, obj49.getWeiID());
                            CGF.setSaveData(CG.IntranetIP, obj50.getIp());
                            Intent startIntent = new Intent(OneKeyConfigActivity.this, HostPageActivity.class);
                            startActivity(startIntent);
                            finish();
                        } else {
                            if (objResult.getResult().equals("01")) {
                                MeltazoDialog.showFailDialog(OneKeyConfigActivity.this);
                            } else {
                                MeltazoDialog.showMessageDialog(R.string.shebeibuzaixian);
                            }
                        }
                        return;
                    }
                }
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekeyconfig);
        // Net keeps one static handler, so from here on its replies reach this screen until
        // another screen replaces it.
        Net.handler = handler;
        // UDP replies are posted as what = 1 so the handler can tell them apart from Net replies;
        // null replies are dropped.
        UDPUtil.setAcceptDataListener(new UDPUtil.AcceptDataListener() {
            @Override
            public void accept(String s) {
                if (s != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = s;
                    handler.sendMessage(msg);
                }
            }
        });
        Locale locale = Locale.getDefault();
        System.out.println(locale.getLanguage());
        CG.language = locale.getLanguage();
        System.out.println("用户ID：" + CGF.getSaveData(CG.UserID));
        findViews();
        listener();
        // CG.freshLaunch is cleared only when the PassONOFF branch runs. While PassONOFF is neither
        // "1" nor "2", this check repeats on every create.
        if (CG.freshLaunch) {
            if (CGF.getSaveData("PassONOFF").equals("1") || CGF.getSaveData("PassONOFF").equals("2")) {
                CGF.setSaveData("PassONOFF", "2");
                Intent intent = new Intent(Constant.context, L020_PassActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ONOFF", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                CG.freshLaunch = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration runs again on every resume, not only on first launch.
        CGF.RegisterGCM(OneKeyConfigActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static UDP listener holds this screen; it ends with it.
        UDPUtil.setAcceptDataListener(null);
    }

    private void findViews() {
        titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
        titleButtonBack.setVisibility(View.GONE);
        titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
        titleTextSave = (TextView) findViewById(R.id.titleTextSave);
        titleTextSave.setVisibility(View.GONE);
        onekeyButtonConfig  = (Button) findViewById(R.id.onekeyButtonConfig);
    }

    private void listener() {
        // The back button is hidden in findViews, and its listener does nothing.
        titleButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        onekeyButtonConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeltazoDialog.showUploading.show(CG.OUTTIME);
                // Starts the whole chain; the reply to this broadcast reaches the handler as what
                // = 1.
                UDPUtil.getSendData(CSend.get_2());
            }
        });

    }

    /**
     * Returns {host, port} from a CGS1 reply, or null when a length field or the port doesn't fit.
     * Example: in CGS104host045000 the host length is 04, so the host ends at index 10 and is
     * host; the next two digits, 04, put the port end at 16, so the port is 5000.
     */
    private static String[] parseServerAddress(String data) {
        try {
            if (data.length() < 6) {
                return null;
            }
            // A negative length such as -1 gives an ipEnd below 6, which the next check rejects.
            int ipEnd = 6 + Integer.parseInt(data.substring(4, 6));
            if (ipEnd < 6 || ipEnd + 2 > data.length()) {
                return null;
            }
            int portEnd = ipEnd + 2 + Integer.parseInt(data.substring(ipEnd, ipEnd + 2));
            if (portEnd < ipEnd + 2 || portEnd > data.length()) {
                return null;
            }
            String port = data.substring(ipEnd + 2, portEnd);
            int portNumber = Integer.parseInt(port);
            // The port has to lie in the TCP range 0 to 65535.
            if (portNumber < 0 || portNumber > 65535) {
                return null;
            }
            return new String[]{data.substring(6, ipEnd), port};
        } catch (NumberFormatException e) {
            return null;
        }
    }


}
