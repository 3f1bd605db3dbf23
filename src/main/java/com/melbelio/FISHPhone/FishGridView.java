package com.melbelio.FISHPhone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FishGridView extends Activity implements View.OnClickListener {

    private static final String TAG = "FishGridView";
    /**
     * Each entry is either the path of a .jpg or the literal "video". The list must stay the same
     * length and order as listname and listpath, because clicks index all three with one position.
     */
    private static List<String> list;
    private static List<String> listname;
    private static List<String> listpath;
    private GridView gridView;
    private ImageAdapter imageAdapter;
    private Button gridbackbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishgridview);
        gridView = (GridView) findViewById(R.id.gridview);
        gridbackbtn = (Button) findViewById(R.id.btn_ctl_gridback);
        gridbackbtn.setOnClickListener(this);
        // Both lists must exist before getSD runs, because getSD appends to them while it builds
        // list. Creating them fresh here keeps a second onCreate from doubling the entries.
        listname = new ArrayList<String>();
        listpath = new ArrayList<String>();
        list = getSD();
        // With an empty or unreadable folder no adapter or listener is set, so the grid stays
        // blank and taps do nothing.
        if (list.size() > 0) {
            imageAdapter = new ImageAdapter(list, FishGridView.this);
            gridView.setAdapter(imageAdapter);
            gridView.setSelector(new ColorDrawable(Color.GREEN));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Toast.makeText(FishGridView.this, listname.get(position),
                            Toast.LENGTH_SHORT).show();
                    // The tapped cell gets the video picture as its background as a visible mark.
                    // getView clears that mark when the cell view is reused.
                    view.setBackgroundResource(R.drawable.videop);
                    if (list.get(position).equals("video")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Uri uri = Uri.fromFile(new File(listpath.get(position)));
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    } else {
                        Intent Ismain = new Intent(FishGridView.this,
                                PhotoView.class);
                        Ismain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        // The key "position" carries the file path taken from list, not the index.
                        bundle.putString("position", list.get(position));
                        Ismain.putExtras(bundle);
                        startActivity(Ismain);
                        // Only the photo branch finishes this activity; after the video viewer
                        // closes, the grid is still there.
                        FishGridView.this.finish();
                    }

                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    return false;
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key starts the reachability check instead of leaving. Returning true stops the
        // default handling from finishing the activity first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            PageTaskgrid tasksys = new PageTaskgrid(FishGridView.this);
            tasksys.execute();
        }
        // other keys, such as volume, keep their usual handling
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> listdata;
        private List<String> picNumber = new ArrayList<String>();

        public ImageAdapter(List<String> list, Context context) {
            mContext = context;
            listdata = list;
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item and every id is 0. The click listeners use
            // only the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void delNumber(String position) {
            picNumber.remove(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                // Each cell is a tenth of the screen width and a fifth of its height; for example,
                // 1280x720 gives 128x144 pixels, and FIT_XY stretches the picture to that box.
                imageView.setLayoutParams(new GridView.LayoutParams(
                        NewVideoActivity.screenwidth / 10,
                        NewVideoActivity.screenheight / 5));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = (ImageView) convertView;
                // a reused cell drops the mark of the cell that was tapped
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (listdata.get(position).equals("video")) {
                imageView.setImageResource(R.drawable.videop);
            } else
                imageView.setImageURI(Uri.parse("" + listdata.get(position)));
            return imageView;
        }
    }

    /**
     * Creates the folder if it is missing, then lists it. The order of listFiles is not specified,
     * so the grid order can differ between runs.
     */
    private List<String> getSD() {
        Log.i(TAG, PhotoView.imagepath);
        List<String> it = new ArrayList<String>();
        File path = new File(PhotoView.imagepath);
        // The result of mkdirs is not checked. If the folder still cannot be listed, listFiles
        // gives null and an empty list is returned.
        if (!path.exists()) {
            path.mkdirs();
        }
        File filesFile = new File(PhotoView.imagepath);
        File[] fil = filesFile.listFiles();
        if (fil != null && fil.length > 0) {
            for (int i = 0; i < fil.length; i++) {
                File file = fil[i];
                // Subfolders are not skipped; unless a name ends in .jpg, it becomes a "video"
                // entry too.
                if (getImageFile(file.getPath()))
                    it.add(file.getPath());
                else
                    it.add("video");
                listname.add(file.getName());
                listpath.add(file.getPath());
            }
        }
        return it;
    }

    /**
     * Compares the text after the last dot, lowercased, with jpg. "IMG.JPG" gives true and
     * "a.jpeg" gives false; with no dot, lastIndexOf gives -1 and the whole path is compared.
     */
    private boolean getImageFile(String fname) {
        boolean re;
        // 获得扩展名
        String end = fname.substring(fname.lastIndexOf(".") + 1, fname.length())
                .toLowerCase();
        if (end.equals("jpg")) {
            re = true;
        } else {
            re = false;
        }
        return re;
    }

    /**
     * Joins the external storage root, a video folder and videoPath into one path. It grabs a
     * frame with createVideoThumbnail, then scales and crops it to width by height, recycling the
     * frame.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind) {
        System.out.println(":" + videoPath);
        String videoPathl = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "video" + File.separator + videoPath;
        System.out.println(":" + videoPathl);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPathl, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Works like getVideoThumbnail, but uses videoPath as given and prints the frame size first.
     */
    private Bitmap getVideoThumbnaild(String videoPath, int width, int height,
            int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        System.out.println("" + bitmap.getWidth());
        System.out.println("" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Decodes twice. The first pass reads only the bounds; the second uses as inSampleSize the
     * smaller of the two size ratios, so both sides stay at least the target before
     * extractThumbnail crops. For example, 4000x3000 to 100x100 gives ratios 40 and 30, so be is
     * 30.
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // A target larger than the image gives a ratio of 0; clamping it to 1 decodes at full
        // size.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    public void onClick(View v) {

        // Only the back button is handled here, and it runs the same check as the back key.
        switch (v.getId()) {

            case R.id.btn_ctl_gridback:
                PageTaskgrid tasksys = new PageTaskgrid(FishGridView.this);
                tasksys.execute();

                break;
        }
    }

   

    /**
     * Runs the reachability probe off the main thread, because isReachable blocks. The constructor
     * ignores its context.
     */
    class PageTaskgrid extends AsyncTask<String, Integer, String> {
        public PageTaskgrid(Context context) {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                System.out.println("");

                {
                    InetAddress ad = InetAddress.getByName(Fishmain.cmdChannelIP);
                    boolean state = ad.isReachable(1000);
                    if (state) {
                        System.out.println("" + ad.getHostAddress());
                        // When the address answers, the whole process ends instead of going back
                        // to an earlier screen.
                        System.exit(0);
                    } else {
                        System.err.println("" + ad.getHostAddress());
                        // When there is no answer, getwifilist opens with viewno set to gridview,
                        // and this activity finishes.
                        Intent intentwifilist = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("viewno", "gridview");
                        intentwifilist.putExtras(bundle);
                        intentwifilist.setClass(FishGridView.this, getwifilist.class);
                        startActivity(intentwifilist);
                        FishGridView.this.finish();
                    }
                }

            } catch (UnknownHostException e) {
                // A failed lookup or I/O error only prints, so the user stays on this screen with
                // nothing changed.
                System.err.println("");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            System.out.println("" + values[0]);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
