/*
 * Shows the app's version number, taken from the user agent string, under a title bar with no save
 * button. The title back button and the back key both open AboutActivity and finish this screen.
 */
package cn.meltazo.l020;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 购买旗舰版
 *
 */
public class PurchaseUltimateEditionActivity extends WBaseActivity{

    private Button  titleButtonBack;
    private TextView titleTextTitle,titleTextSave;

    private TextView tv_version_numb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchaseultimateedition);
        findViews();
        listener();
    }



    /**
     * 初始化视图
     */
    private void findViews() {
        titleButtonBack = (Button) findViewById(R.id.titleButtonBack);
        titleTextTitle  = (TextView) findViewById(R.id.titleTextTitle);
        titleTextSave   = (TextView) findViewById(R.id.titleTextSave);
        tv_version_numb = (TextView) findViewById(R.id.tv_version_numb);

        titleTextSave.setVisibility(View.GONE);

        String           userAgent="";
        userAgent=com.meltazo.ip6.recodePlay.Utils.getUserAgent(context);
        // The version is the text between the first slash and the first semicolon, so
        // App/2.1.0;Android gives 2.1.0. The user agent must contain both, with the slash first,
        // or substring throws.
        String versionNumbTemp =  userAgent.substring(userAgent.indexOf("/")+1,userAgent.indexOf(";"));
        tv_version_numb.setText(getResources().getString(R.string.about_us_version)+"  "+versionNumbTemp);
    }

    /**
     * 设置监听
     */
    private void listener() {
        titleButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent(PurchaseUltimateEditionActivity.this, AboutActivity.class);
                startActivity(backIntent);
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the title back button, then still passes the event on to
        // super.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent(this, AboutActivity.class);
            startActivity(backIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
