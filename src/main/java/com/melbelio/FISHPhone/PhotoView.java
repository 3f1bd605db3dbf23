/*
 * Builds a viewer for the .jpg pictures in one folder. onCreate lists the folder once into
 * pictures, and the list's order is the gallery's order, so a gallery position indexes that list
 * directly. The large ImageView shows one picture at full size, picked either by the path in the
 * "position" extra or by tapping a thumbnail, and the adapter reads the same list for its
 * thumbnails. Leaving by swich replaces this screen with FishGridView.
 */
package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sf.media.ExitApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture whose path the "position" extra holds, with the other pictures of imagepath
 * in a gallery below it; swich opens them as a grid.
 */
public class PhotoView extends Activity implements View.OnClickListener {
	/** The folder that NewVideoActivity saves pictures and recordings into. */
	public static String imagepath = NewVideoActivity.mstrPath;
	private ImageView imageView;
	private Gallery gallery;
	private Button backButton;
	private Button swichButton;
	/**
	 * Paths in folder listing order, filled only in onCreate, so pictures saved while the screen
	 * is open do not appear.
	 */
	private final List<String> pictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview);
		imageView = (ImageView) findViewById(R.id.imageView1);
		gallery = (Gallery) findViewById(R.id.gallery);
		backButton = (Button) findViewById(R.id.btn_ctl_photoback);
		swichButton = (Button) findViewById(R.id.swich);
		backButton.setOnClickListener(this);
		swichButton.setOnClickListener(this);

		// listFiles gives null when the folder is missing or is not a directory, and then the
		// gallery is left empty rather than failing.
		File[] files = new File(imagepath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (PictureScanAct.isPicture(file.getPath())) {
					pictures.add(file.getPath());
				}
			}
		}
		gallery.setAdapter(new GalleryAdapter(this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				show(pictures.get(position));
			}
		});
		// The extra holds a file path, not an index. A path absent from pictures is still shown,
		// but indexOf gives -1 and the gallery selection is left as it was.
		String path = getIntent().getStringExtra("position");
		if (path != null) {
			show(path);
			int index = pictures.indexOf(path);
			if (index >= 0) {
				gallery.setSelection(index);
			}
		}
		ExitApplication.getInstance().addActivity(this);
	}

	private void show(String path) {
		// Decodes at full size. If decoding fails, BitmapFactory returns null and the view is
		// cleared.
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ctl_photoback:
			finish();
			break;
		case R.id.swich:
			startActivity(new Intent(this, FishGridView.class));
			// Finishing after starting the grid keeps this screen off the back stack.
			finish();
			break;
		}
	}

	private class GalleryAdapter extends BaseAdapter {
		private final Context mContext;

		GalleryAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused and given their size again each time, so every thumbnail
			// is 128 by 96 pixels, cropped to fill.
			ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(mContext);
			thumb.setLayoutParams(new Gallery.LayoutParams(128, 96));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setImageBitmap(PictureScanAct.thumbnail(pictures.get(position)));
			return thumb;
		}
	}
}
