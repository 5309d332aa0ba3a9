/*
 * Shows a help page bundled in the app's assets, choosing the HTML file and the text encoding from
 * the device's language. A back button closes the screen.
 */
package com.meltazo.ip6.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.meltazo.ip6.BaseActivity;
import com.meltazo.ip6.R;

import java.util.Locale;

public class HelpDocumentAcitivity extends BaseActivity {
	private Button btn_back_help;
	private WebView wv_webview;
	public String ENCODING = "UTF-8";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_document_xml);
		btn_back_help = (Button) findViewById(R.id.btn_back_help);
		wv_webview = (WebView) findViewById(R.id.wv_webview);
		btn_back_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置WebView页面布局方式
		wv_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		/* 获得当前的手机语言环境 */
		Locale curLocale = Locale.getDefault();
		// getLanguage gives the lowercase language code only, so regional variants such as zh-TW
		// or pt-BR share one page.
		String language = curLocale.getLanguage();
		// 设置app渲染webview页面的优先级
		wv_webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		/* 判断详情页读取的文件 */
		if (language.equals("zh")) {
			// The WebView uses this default encoding when the page declares no charset; the
			// Chinese, Turkish and Greek pages use gb2312, and every other branch uses ISO-8859-1.
			wv_webview.getSettings().setDefaultTextEncodingName("gb2312");
			wv_webview.loadUrl("file:///android_asset/IP6zh.htm");
		}else if (language.equals("en")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6En.htm");
		}else if (language.equals("de")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6DE.htm");
		}else if (language.equals("da")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			// Danish maps to the DK file and Norwegian Bokmål (nb) to the NO file, so the file
			// suffix is not always the language code.
			wv_webview.loadUrl("file:///android_asset/IP6DK.htm");
		}else if (language.equals("es")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6ES.htm");
		}else if (language.equals("fi")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6FI.htm");
		}else if (language.equals("fr")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6FR.htm");
		}else if (language.equals("it")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6IT.htm");
		}else if (language.equals("nl")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6NL.htm");
		}else if (language.equals("nb")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6NO.htm");
		}else if (language.equals("pl")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6PL.htm");
		}else if (language.equals("pt")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6PT.htm");
		}else if (language.equals("ru")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6RU.htm");
		}else if (language.equals("sv")) {
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6SV.htm");
		}else if (language.equals("tr")) {
			wv_webview.getSettings().setDefaultTextEncodingName("gb2312");
			wv_webview.loadUrl("file:///android_asset/IP6TR.htm");
		}else if (language.equals("el")) {
			wv_webview.getSettings().setDefaultTextEncodingName("gb2312");
			wv_webview.loadUrl("file:///android_asset/IP6EL.htm");
		}else {
			// Any language not listed, for example ja, falls back to the English page with
			// ISO-8859-1, the same as the en branch.
			wv_webview.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			wv_webview.loadUrl("file:///android_asset/IP6En.htm");
		}
	
	}
}
