/*
 * Collects free-text feedback and passes it to the system share chooser as an ACTION_SEND mail
 * intent, with a fixed recipient and a localized subject. Pressing send with an empty box shows a
 * prompt and sends nothing. The title back button and the hardware back key both return to
 * AboutActivity and finish this screen.
 */
package cn.meltazo.l020;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.meltazo.l020.unit.MeltazoDialog;

public class FeedbackActivity extends WBaseActivity{
	
	private Button titleButtonBack;
	private TextView titleTextTitle, titleTextSave;
	private EditText feedbackEdit;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViews();
		listener();

	}

	private void findViews(){
		titleButtonBack=(Button)findViewById(R.id.titleButtonBack);
		titleTextTitle=(TextView)findViewById(R.id.titleTextTitle);
		titleTextSave=(TextView)findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.fasong);
		
		feedbackEdit=(EditText)findViewById(R.id.feedbackEdit);
	}
	
	private void listener(){
		titleButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.startActivity( new Intent( FeedbackActivity.this, AboutActivity.class) );
				FeedbackActivity.this.finish();
			
				
			}
		});
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=feedbackEdit.getText().toString();
				// Only an exactly empty string is rejected; whitespace-only text is still sent.
				if(content.equals("")){
					MeltazoDialog.showMessageDialog(R.string.qingshurunindefankuiyijian);	
				}else{
					
					sendMailByIntent(content);	
				}
				
			}
		});
		
	}
	/*
	* 通过Intent发送邮件
	*/
	public void sendMailByIntent(String content){
		// EXTRA_EMAIL expects a String array, so the single recipient is wrapped in one.
		String[] emailReciver = new String[]{"support@company.example"};
		String emailSubject = getString(R.string.fankui);
		String emailBody = content;
//		用于发送email的intent
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
//								设置邮件格式
		emailIntent.setType("plain/text");
//								设置邮件默认地址
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
//								设置邮件默认抄送的地址
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, "");
//								设置邮件默认标题
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
//								设置要默认发送的内容
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
//								调用系统的邮件系统
		startActivity(Intent.createChooser(emailIntent, "mail test"));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to AboutActivity like the title button does, then falls through to the default
		// key handling.
		if (keyCode == event.KEYCODE_BACK) {
			FeedbackActivity.this.startActivity(new Intent(FeedbackActivity.this, AboutActivity.class));
			FeedbackActivity.this.finish();
		}		
		return super.onKeyDown(keyCode, event);
	}


}
