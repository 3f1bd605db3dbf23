/*
 * Lists every regular file of PhotoView.imagepath in a grid, with a thumbnail for .jpg pictures
 * and a fixed icon for anything else. The screen keeps its state in files and selected. loadFiles
 * rebuilds files after creation and after each delete. selected holds paths rather than positions,
 * so marks survive view recycling and reloading. Tapping an item passes its path to PhotoView or,
 * for a recording, through NewVideoActivity's static fields.
 */
package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.media.ExitApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The library: the pictures and recordings saved in PhotoView.imagepath. A picture opens in
 * PhotoView, a recording plays back in NewVideoActivity, and the marked files can be deleted.
 */
public class PictureScanAct extends Activity implements View.OnClickListener {
	/** 0: NewVideoActivity shows the live video; 1: it plays NewVideoActivity.playRecFile. */
	public static int isPlayBack = 0;
	private GridView pictureGrid;
	private Button deleteButton;
	private final List<File> files = new ArrayList<File>();
	private final Set<String> selected = new HashSet<String>();
	private ScanAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picturescan);
		pictureGrid = (GridView) findViewById(R.id.picture_grid);
		deleteButton = (Button) findViewById(R.id.pic_delete);
		deleteButton.setOnClickListener(this);
		// The adapter must exist before loadFiles runs, since loadFiles ends by notifying it.
		adapter = new ScanAdapter(this);
		pictureGrid.setAdapter(adapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = files.get(position).getPath();
				if (isPicture(path)) {
					Intent intent = new Intent(PictureScanAct.this, PhotoView.class);
					intent.putExtra("position", path);
					startActivity(intent);
				} else {
					// Both statics are set before startActivity so NewVideoActivity finds them
					// when it starts.
					isPlayBack = 1;
					NewVideoActivity.playRecFile = path;
					startActivity(new Intent(PictureScanAct.this, NewVideoActivity.class));
				}
			}
		});
		loadFiles();
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_delete:
			// The result of delete is not checked. A file that could not be removed is listed
			// again by loadFiles, though its mark is cleared.
			for (String path : selected) {
				new File(path).delete();
			}
			selected.clear();
			loadFiles();
			break;
		}
	}

	private void loadFiles() {
		files.clear();
		File[] found = new File(PhotoView.imagepath).listFiles();
		if (found != null) {
			for (File file : found) {
				// Only regular files are kept, so subfolders never appear in the grid.
				if (file.isFile()) {
					files.add(file);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Pictures are saved as .jpg; every other file is a recording. */
	static boolean isPicture(String path) {
		// Lower-casing first makes "A.JPG" a picture, while "a.jpeg" counts as a recording.
		return path.toLowerCase().endsWith(".jpg");
	}

	/** A picture decoded at a quarter of its size. */
	static Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 keeps one pixel in four each way, so a 640 by 480 file decodes to 160
		// by 120.
		options.inSampleSize = 4;
		return BitmapFactory.decodeFile(path, options);
	}

	private class ScanAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		ScanAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView != null ? convertView
					: inflater.inflate(R.layout.picturescan_item, parent, false);
			final String path = files.get(position).getPath();
			ImageView image = (ImageView) item.findViewById(R.id.scan_img);
			if (isPicture(path)) {
				image.setImageBitmap(thumbnail(path));
			} else {
				image.setImageResource(R.drawable.video);
			}
			((TextView) item.findViewById(R.id.FileName)).setText(files.get(position).getName());
			CheckBox select = (CheckBox) item.findViewById(R.id.scan_select);
			// The old listener is removed before the check is restored. Otherwise setChecked on a
			// recycled view would fire the previous row's listener and add or remove that row's
			// path.
			select.setOnCheckedChangeListener(null);
			select.setChecked(selected.contains(path));
			select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selected.add(path);
					} else {
						selected.remove(path);
					}
				}
			});
			return item;
		}
	}
}
