/*
 * Shows a web page chosen by the "viewno" extra: "2" loads the instructions page, and any other
 * value loads the site's app page. Links open in the same WebView, so the back key first steps
 * back through its history. Once no history is left, the first back press starts fishwarn for "1"
 * or Fishmain for "2", using CLEAR_TOP, and finishes this screen. A handler shows the spinner
 * dialog on message 0 and hides it on message 1.
 */
package com.melbelio.FISHPhone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class fishwebview extends Activity implements View.OnClickListener {
	private Button usageButton;
	private WebView mWebView; 
	private static final String TAG = "fishwebview"; 
	ProgressDialog pd;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fishweb);
		initview();
		// Created on the main thread, so messages are handled there; pd already exists because
		// initview ran first.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what){
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		Intent intent = new Intent();
		// The same "viewno" extra is read again in onKeyDown to pick the back target.
		Bundle bundle = this.getIntent().getExtras();
		String para = bundle.getString("viewno");
		Log.e("",para);
		String url = "http://maker.example/index.php?app=fp";
		// For example, viewno "1" from fishwarn keeps the first URL, while "2" switches to the
		// instructions page.
		if(para.equals("2")){
			 url = "http://maker.example/apps/fishphone/instructions/fishphone-instructions.html";
		}
		mWebView.loadUrl(url);
		
	}
	
	private void initview(){
		
		mWebView = (WebView) findViewById(R.id.webview);     
        mWebView.getSettings().setJavaScriptEnabled(true);   
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);   
        // Keep link navigation inside this WebView
        mWebView.setWebViewClient(new WebViewClient() {       
            // Loading the URL in this view and returning true keeps every link inside the app
            // instead of handing it to a browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
                view.loadUrl(url);   
                return true;   
            }   
        }); 
        
        mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
        });
        pd = new ProgressDialog(this);
    	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pd.setMessage("\u93c1\u7248\u5d41\u675e\u85c9\u53c6\u6d93\ue168\u7d1d\u7487\u98ce\u25e2\u934a\u6b19\u7d12");
	}

	public void loadurl(final WebView view,final String url){    new Thread(){
        public void run(){
            view.loadUrl(url);
        }
    }.start();}       
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.usagebackbtn:
			Intent intent = new Intent(this, fishwarn.class);
			this.startActivity(intent);
			this.finish();
			break;
		}
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Going back a page consumes the key, so the screen stays open while history remains.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()){
	        	mWebView.goBack(); 
	        	return true;
	        }
	        // Checking for a repeat count of 0 means that holding the key down cannot start the
	        // target screen more than once.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        	Bundle bundle = this.getIntent().getExtras();
				String para = bundle.getString("viewno");
	        	Intent Ichanname = new Intent();
	        	if(para.equals("1")){
	        		Ichanname.setClass(this, fishwarn.class);
	        	}else if(para.equals("2")){
	        		Ichanname.setClass(this, Fishmain.class);
	        	}
	        	Ichanname.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	this.startActivity(Ichanname);
	        	this.finish();
	        }
	        // Every path except the history step reaches this default handling, including the back
	        // press that has just started the target screen.
	        return super.onKeyDown(keyCode, event);
	    }
}
