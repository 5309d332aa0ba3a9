/*
 * Adapter that draws the alarm history list, one ObjHistory per row, and reuses row views through
 * a HistoryHolder kept in each view's tag. Before filling a row, getView calls getData, which
 * walks the whole list and marks which entries start a new day. FillData then picks the icon,
 * shows or hides the day header and sets the row's text. It shows history type "10" as a system
 * status and every other type as a zone plus an alarm type. Day labels are Today, Yesterday or a
 * weekday name.
 */
package cn.meltazo.l020;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meltazo.l020.entity.ObjHistory;
import cn.meltazo.l020.unit.CGF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseAdapter{
	
	
	public List<ObjHistory> data_list=null;
	
	public Activity mContext;
	
	public LayoutInflater mInflater;
	
	public ObjHistory objHistory = new ObjHistory();
	
	/**
	 * Indexed by ShowStute: 0 shows the day header and 1 hides it.
	 */
	int  [] IsShow	    = { View.VISIBLE,View.GONE };
	/**
	 * CGF.getAlarmIcon returns a numeric string that is parsed and used as an index into these six
	 * drawables. An index outside 0 to 5 throws, which FillData's catch absorbs.
	 */
	int  [] AlarmIcon   = {R.drawable.icon_history_lock,R.drawable.icon_history_unlock,R.drawable.icon_history_stay,R.drawable.icon_history_24h,R.drawable.icon_history_tamper_alarm,R.drawable.icon_history_sos};
	//包  //撤防 //在家 //24小时 //防拆
	
	public HistoryAdapter(Activity context,List<ObjHistory> data_list)
	{
	           this.mInflater =LayoutInflater.from(context);
		       this.data_list=data_list;
		       this.mContext=context;
	}
	
	public Activity getContext() {  
        return mContext;  
    }  
	@Override
	public int getCount()
	{
		// The adapter keeps the caller's list itself, so the list must be non-null and changes to
		// it show up on the next redraw.
		return data_list.size();
	}
	@Override
	public Object getItem(int position)
	{
		return data_list.get(position);
	}
	 @Override  
     public long getItemId(int position) {  
         return position;  
     }  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		HistoryHolder holder = null;
	     // A fresh row is inflated once and its views are cached in a holder stored as the tag.
	     // Recycled rows skip the findViewById lookups.
	     if (convertView == null) 
		 {
			holder = new HistoryHolder();
			convertView = mInflater.inflate(R.layout.activity_queryhistory_item, null);
			holder.TimeDate=(TextView) convertView.findViewById(R.id.timedate);
			holder.DetailTime=(TextView) convertView.findViewById(R.id.detailtime);
			holder.AlarmContent=(TextView) convertView.findViewById(R.id.alarmtype);
			holder.AlarmTime=(TextView) convertView.findViewById(R.id.alarmtime);
			holder.AlarmIcon=(ImageView) convertView.findViewById(R.id.alarmicon);
			holder.LayoutTime=(RelativeLayout) convertView.findViewById(R.id.layouttime);
			convertView.setTag(holder);
		 } else 
		  {
			  holder = (HistoryHolder) convertView.getTag();
		   }
	    
        // getData rescans the entire list on every row bind, so each call costs time in proportion
        // to the list length.
        getData();
       
		FillData(holder, position);
        
		return convertView;
	}
	
	
	
	 // Show the date header only on the first entry of each day
	 public void getData() {  
		 // getData assumes at least one entry. It is reached only from getView, which is called
		 // for existing positions.
		 data_list.get(0).setShowStute(0);
		 for (int i = 1;i < data_list.size();i++) {  
			 // Only neighbouring entries are compared, using the full yyyyMMdd string from
			 // getAlarmYear. One header per day therefore needs the list to be grouped by day,
			 // because the same day appearing again after another day gets a second header.
			 if(data_list.get(i-1).getAlarmYear().equals(data_list.get(i).getAlarmYear())){
				 data_list.get(i).setShowStute(1); 
			 }else {
				 data_list.get(i).setShowStute(0); 
			 }
		 }
    }  
	    
	
	public void FillData(HistoryHolder holder,int position)
	{
		 // Any exception (icon index out of range, short time string)
		 // silently ends filling this row. Views not yet set keep what a recycled row showed.
		 try {
			
			 // Debug output of the raw alarm type for each row drawn.
			 System.out.println("getAlarmIcon="+data_list.get(position).getFitAlarmType());
			 holder.AlarmIcon.setBackgroundResource(AlarmIcon[Integer.parseInt(CGF.getAlarmIcon(data_list.get(position).getFitAlarmType (), data_list.get(position).getHistoryType ()))]);	
		     
			 // ShowStute 0 makes the day header VISIBLE and 1 makes it GONE, following the IsShow
			 // table.
			 holder.LayoutTime.setVisibility(IsShow[data_list.get(position).getShowStute ()]);
			 holder.TimeDate.setText( ShowWeekday(data_list.get(position).getAlarmYear (),data_list.get(position).getAlarmWeek ()));
			 // For history type "10" the alarm-type field is shown as a system status text. Other
			 // types show the zone text followed by the alarm type text.
			 if(data_list.get(position).getHistoryType ().equals("10")){
				 
			     holder.AlarmContent.setText(CGF.getSystemStatue(data_list.get(position).getFitAlarmType()));
				 
			 }else{
				 
				 holder.AlarmContent.setText(CGF.getAlarmZonetoString("",data_list.get(position).getFitNum())+CGF.getAlarmTypetoString(data_list.get(position).getFitAlarmType()));

			 }
			 holder.DetailTime.setText( Detailtime(data_list.get(position).getAlarmYear ()));
			 holder.AlarmTime.setText( AlarmTime(data_list.get(position).getAlarmHour ()));
		} catch (Exception e) {
		}

	}
	
	class HistoryHolder 
	{
		TextView AlarmContent;
		TextView AlarmTime;
		TextView DetailTime;
		TextView TimeDate;
		ImageView AlarmIcon;
		RelativeLayout LayoutTime;
	}
		
	
	public String Detailtime(String time)
	{
		// The input is yyyyMMdd and becomes yyyy/MM/dd. A string shorter than eight characters
		// throws, and FillData catches it.
		return time.substring(0,4)+"/"+time.substring(4,6) +"/"+time.substring(6,8);
		
	}
	
	
	public String AlarmTime(String time)
	{
		// The input is HHmm, so "0930" becomes "09:30". It needs at least four characters.
		return time.substring(0,2)+":"+time.substring(2,4);
		
	}
	
		@SuppressLint("SimpleDateFormat") 
		public String ShowWeekday(String year, String week) {

			// The entry's yyyyMMdd value is compared with today and yesterday, both computed in
			// the device's default time zone. Calendar.add handles month and year rollover for
			// yesterday, and any other day falls back to CGF.getWeek.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date now = new Date();
			String today = formatter.format(now);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(now);
			calendar.add(Calendar.DATE, -1);
			String yesterday = formatter.format(calendar.getTime());
			if (today.equals(year)) {
				return this.getContext().getResources()
						.getString(R.string.Today);
			} else if (yesterday.equals(year)) {

				return this.getContext().getResources()
						.getString(R.string.Yesterday);
			} else
			return CGF.getWeek(week);
		}
}
