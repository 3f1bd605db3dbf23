/*
 * Shows a warning screen whose four buttons each open a different screen and then close this one.
 * The web button also passes "viewno" = "1", which tells fishwebview which page to load and where
 * to return. On creation, the screen reads the display size and two drawable sizes, and it sets
 * the static save_path to a DCIM/Camera folder under external storage. save_path is null until
 * onCreate has run once, and afterwards it holds the value from the last instance created.
 */
package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public class fishwarn extends Activity implements View.OnClickListener{
	private static final String TAG = "fishwarn";
	private Button tappingButton;
	private Button agreeButton;
	private LinearLayout warnLayout;
	private Button usageButton;
	private Button webButton;
	private int screenwidth;
	private int screenheight;
	public static String save_path = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishphonewarning);
        initview();
    }
    /**
     * Must run after setContentView, because findViewById only finds views in the layout already
     * set; a missing id gives null and the setOnClickListener calls below would throw.
     */
    private void initview(){
    	tappingButton = (Button)findViewById(R.id.tapping);
    	agreeButton = (Button)findViewById(R.id.agreebtn);
    	usageButton = (Button)findViewById(R.id.usagebtn);
    	webButton = (Button)findViewById(R.id.webbtn);
    	// This one listener serves all four buttons, and onClick tells them apart by view id.
    	tappingButton.setOnClickListener(this);
    	agreeButton.setOnClickListener(this);
    	usageButton.setOnClickListener(this);
    	webButton.setOnClickListener(this);
    	warnLayout = (LinearLayout)findViewById(R.id.fishphonewarn);

    	Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.fishphoneoperation);
    	Log.e(TAG,"ddddddddddddddddddddddddddddddddd"+bm.getWidth()+"   "+bm.getHeight());
    	DisplayMetrics metric = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metric);
    	// Both values are in physical pixels of the default display.
    	screenwidth = metric.widthPixels;
    	screenheight = metric.heightPixels;
    	System.out.println(screenwidth+screenheight);
    	// bm is reused here, so width and height below are the warning drawable's size in pixels,
    	// not the operation drawable's.
    	bm = BitmapFactory.decodeResource(getResources(), R.drawable.fishphonewarning);
    	int width = bm.getWidth();
    	int height = bm.getHeight();
        // df is true only when the storage state string equals MEDIA_MOUNTED.
        boolean df = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        System.out.print(df);
        File skRoot =  Environment.getExternalStorageDirectory();
        System.out.print(skRoot);
        Log.e(TAG,"skRoot:"+skRoot.toString());
        // The user's number "/0" is appended to a storage root that lacks one. For example, a root
        // of /storage/emulated or /storage/emulated/0 gives /storage/emulated/0/DCIM/Camera.
        save_path = skRoot.toString()+(skRoot.getName().matches("\\d+") ? "" : "/0")+"/DCIM/Camera";
        Log.e(TAG,"skRoot:"+skRoot.toString()+":"+save_path);
    }

	@Override
	public void onClick(View v) {
		// Each case starts its target and then calls finish(), so this screen leaves the back
		// stack and pressing back in the target does not land here.
		switch(v.getId()){
    	case R.id.tapping:
    		Intent intenttap = new Intent(this,fishtapp.class);
    		this.startActivity(intenttap);
    		finish();
    		break;
    	case R.id.agreebtn:
    		Intent intent = new Intent(this,Fishmain.class);
    		this.startActivity(intent);
    		finish();
    		break;
    	case R.id.usagebtn:
    		Intent intentsage = new Intent(this,fishusage.class);
    		this.startActivity(intentsage);
    		finish();
    		break;
    	case R.id.webbtn:
    		Intent intentweb = new Intent();
    		// "1" makes fishwebview load its default page and, on back, start fishwarn again.
    		Bundle bundle=new Bundle();
			bundle.putString("viewno","1");
			intentweb.putExtras(bundle);
    		intentweb.setClass(this,fishwebview.class);
    		// With CLEAR_TOP, if a fishwebview is already in the task, the activities above it are
    		// cleared and that instance is reused.
    		intentweb.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		this.startActivity(intentweb);
    		this.finish();
    		break;
    	}
	}
	
	/**
	 * insertImage stores the bitmap and returns its content URI as a string, or null on failure;
	 * either null check makes this return false before anything further is written.
	 */
	private boolean addBitmapToAlbum(Context context, Bitmap source) {
	    String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), source, "", "");
	    if (null == path)
	        return false;
	    String filePath = getFilePathByContentResolver(this, Uri.parse(path));
	    if (null == filePath)
	        return false;
	    ContentResolver cr = context.getContentResolver();
	    // The capacity of 4 matches the four values put below, and DATA ties the new row to the
	    // resolved file path.
	    ContentValues values = new ContentValues(4);
	    long now = System.currentTimeMillis();
	    values.put(MediaStore.Images.Media.DATE_TAKEN, now);
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
	    values.put(MediaStore.Images.Media.ORIENTATION, 0);
	    values.put(MediaStore.Images.Media.DATA, filePath);
	    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    return true;
	}

	private String getFilePathByContentResolver(fishwarn context, Uri parse) {
		return null;
	}
	private void save(){
		
	}
}
