/*
 * Lists nearby Wi-Fi networks and opens NetActivity with the chosen network's SSID and capability
 * text. getAllNetWorkList joins each scan result's SSID, capabilities and level into three
 * '#'-separated buffers. onCreate splits them back and keeps only the entries whose SSID is not
 * empty, so the three lists stay aligned by position for WifiAdapter. A busy dialog opened during
 * the scan is closed by a handler message about one second later.
 */
package cn.meltazo.l020;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltazo.l020.unit.CG;
import cn.meltazo.l020.unit.MeltazoDialog;
import cn.meltazo.l020.unit.WifiAdmin;

import com.meltazo.ip6.BaseActivity;
import com.meltazo.ip6.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要连接的WIFI的界面
 */
public class NetListActivity extends BaseActivity {
	private Button titleImageBack;// 标题栏返回按钮
	private TextView titleTextTitle;// 标题栏标题

	private TextView titleTextSave;// 标题栏标保存按钮
	//列表
	private ListView listView;
	private Handler handler;
	String[] names;
	String[] safes;
	String[] levels;
	private WifiAdmin mWifiAdmin;
	private List<ScanResult> listS;
	private ScanResult mScanResult;
	private List<String> listName=new ArrayList<String>();
	private List<String> listSafe=new ArrayList<String>();
	private List<String> listLevel=new ArrayList<String>();
	private StringBuffer nameBuffer = new StringBuffer();
	private StringBuffer safeBuffer = new StringBuffer();
	private StringBuffer levelBuffer = new StringBuffer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_list);
		Constant.context = this;// the busy dialog below shows on the current activity
		findViews();
		listener();
		  mWifiAdmin = new WifiAdmin(this);  
		  getAllNetWorkList(); 
		  
		  // split("#") drops trailing empty names, so names can be shorter than safes.
		  names = nameBuffer.toString().split("#");  
		  safes = safeBuffer.toString().split("#", -1);  // 保留空的加密方式
		  levels = levelBuffer.toString().split("#"); 
		  for (int i = 0; i < names.length; i++) { 
			  if(!names[i].equals("")){
		            listName.add(names[i]);  
			  }        
		        }  

		  // split 会丢掉末尾的空名称，超出 names 的项按空名称跳过
		  for (int i = 0; i < safes.length; i++) { 
			  // Example: SSIDs "A", "" and "B" give names ["A","","B"] and safes ["a","b","c",""].
			  // Indices 0 and 2 are kept in every list, and index 3 is past names, so it is
			  // dropped.
			  if(i < names.length && !names[i].equals("")){
		            listSafe.add(safes[i]);  
			  }        
		        }  
		  // Levels come from ints and are never empty, so this split keeps one entry per scan
		  // result.
		  for (int i = 0; i < levels.length; i++) { 
			  if(i < names.length && !names[i].equals("")){
		            listLevel.add(levels[i]);  
			  }        
		        } 
		 // The adapter gets these lists themselves, so its positions refer to the same filtered
		 // entries.
		 WifiAdapter adapter=new WifiAdapter(this, listName,listSafe,listLevel);
		 listView.setAdapter(adapter);
		 
		 // Created before the thread below starts, so the thread never sees handler as null.
		 handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					MeltazoDialog.showUploading.close();
				}
			}
			 
		 };
		 // Closes the busy dialog about one second after the list is built, by way of handler on
		 // the main thread.
		 new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
		}).start();
		 
	}
	
	
	private void findViews(){
		titleImageBack=(Button) findViewById(R.id.titleButtonBack);
		titleTextTitle=(TextView) findViewById(R.id.titleTextTitle);
		titleTextSave=(TextView) findViewById(R.id.titleTextSave);
		listView=(ListView) findViewById(R.id.net_list_listView);
	}
	private void listener(){
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar back and the back key both return to OneKeyConfigActivity and
				// finish this screen.
				Intent intent=new	 Intent(NetListActivity.this, OneKeyConfigActivity.class);
		    	NetListActivity.this.startActivity(intent);
		    	NetListActivity.this.finish();
				
			}
		});
		
	}
	
    // 得到网络列表  
    public void getAllNetWorkList() {  
            // 扫描之前清空上一次的扫描结果  
            if (nameBuffer!=null) {  
                nameBuffer = new StringBuffer();  
            }  
			if (safeBuffer!= null) {  
                nameBuffer = new StringBuffer();  
            }  
			if (levelBuffer!= null) {  
                nameBuffer = new StringBuffer();  
            }  
            // 开始扫描网络  
            mWifiAdmin.startScan();  
            // Reads whatever list WifiAdmin returns right after the scan request.
            listS = mWifiAdmin.getWifiList();  
            WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
            if (listS != null) {  
                // The busy dialog opens only when a list came back; the delayed message in
                // onCreate closes it.
                MeltazoDialog.showUploading.show(CG.OUTTIME);
                for (int i = 0; i < listS.size(); i++) {  
                    // 扫描返回的一个结果  
                    mScanResult = listS.get(i);  
                    // Each field is followed by '#', so the buffers hold one entry per scan result
                    // in the same order.
                    nameBuffer=nameBuffer.append(mScanResult.SSID + "#");  
                    safeBuffer=safeBuffer.append(mScanResult.capabilities + "#");  
                    levelBuffer=levelBuffer.append(mScanResult.level + "#");   
                        
                }  
                
            } else {  
                Toast.makeText(this, R.string.wuwangqingjianchawangluo, 3000).show();  
            } 
    }  


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK){
		Intent intent=new	 Intent(NetListActivity.this, OneKeyConfigActivity.class);
    	NetListActivity.this.startActivity(intent);
    	NetListActivity.this.finish();
    	return true;
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 网络列表的适配器
	 */
	class WifiAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private List<String> list;
		private List<String> listSafe;
		private List<String> listLevel;
		
		private LinearLayout adapter_netlist_linear;// WIFI名称及WIFI强度
		private TextView adapter_netlist_name;// WIFI名称
		private ImageView adapter_netlist_level;// WIFI强度
		/**
		 * Keeps references to the three lists. They must line up, because getView indexes all
		 * three by the same position.
		 */
		public WifiAdapter(Context context,List<String> list,List<String> listSafe,List<String> listLevel){
			this.list=list;
			this.listSafe=listSafe;
			this.listLevel=listLevel;
			System.out.println("--------->"+listSafe.size());
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// The row count follows the name list.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a fresh row on every call and ignores convertView, so the row fields only
			// ever point at the latest row.
			View view=mInflater.inflate(R.layout.adapter_netlist_listview, null);
			adapter_netlist_linear=(LinearLayout) view.findViewById(R.id.adapter_netlist_linear);
			adapter_netlist_name=(TextView) view.findViewById(R.id.adapter_netlist_name);
			adapter_netlist_level=(ImageView) view.findViewById(R.id.adapter_netlist_level);
			
			adapter_netlist_linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						// Extras name and safe are the keys NetActivity.onCreate reads. This
						// screen finishes, and NetActivity's back action starts a new one.
						Intent intent=new	 Intent(NetListActivity.this, NetActivity.class);
						Bundle b=new Bundle();
						b.putString("name", list.get(position));
						b.putString("safe", listSafe.get(position));
						intent.putExtras(b);
						NetListActivity.this.startActivity(intent);
						 NetListActivity.this.finish();
				        
				}
			});
			
			adapter_netlist_name.setText(list.get(position));
			// Buckets by the absolute level: -72 gives 72, which is above 60 but not 80, so
			// wifi_2; 50 or less gives wifi_4, and above 100 gives wifi_0.
			if(Math.abs(Integer.parseInt(listLevel.get(position)))>100){
				adapter_netlist_level.setBackgroundResource(R.drawable.wifi_0);	
			}else if(Math.abs(Integer.parseInt(listLevel.get(position)))>80){	
				adapter_netlist_level.setBackgroundResource(R.drawable.wifi_1);	
			}else if(Math.abs(Integer.parseInt(listLevel.get(position)))>60){	
				adapter_netlist_level.setBackgroundResource(R.drawable.wifi_2);	
			}else if(Math.abs(Integer.parseInt(listLevel.get(position)))>50){	
				adapter_netlist_level.setBackgroundResource(R.drawable.wifi_3);	
			}else{	
				adapter_netlist_level.setBackgroundResource(R.drawable.wifi_4);	
			}
			return view;
		}
		
	}

}
