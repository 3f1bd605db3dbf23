/*
 * Plays video in a SurfaceView by having native methods fill a bitmap with decoded frames, which a
 * background thread draws onto the surface. Event codes passed to onVideoEvent create the bitmap,
 * start or stop the render loop, and are passed on to an optional OnVideoEventCallback. The render
 * loop runs while mIsRunning is true and it is still mRenderThread; for each new frame it first
 * saves a pending takePicture request as a JPEG, then draws the frame into mPreviewWindow, which
 * surfaceChanged computes. surfaceDestroyed stops the loop and native playback.
 */
package com.solrorel.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    /**
     * Open error, start, stop and position events are public and passed on to the callback; size,
     * decode-error and convert-error events are handled here only.
     */
    public static final int MSG_TYPE_ERROR_OPEN = 0xC8;
    private static final int MSG_TYPE_VIDEO_SIZE = 0x66;
    public static final int MSG_TYPE_VIDEO_START = 0x64;
    public static final int MSG_TYPE_VIDEO_STOP = 0x65;
    public static final int MSG_TYPE_VIDEO_POSITION = 0x67;
    private static final int MSG_TYPE_ERROR_DECODE = 0xC9;
    private static final int MSG_TYPE_ERROR_CONVERT = 0xCA;
    
    private static final String TAG = "DBG";
    private Bitmap mPreviewBitmap;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Volatile because event handling and surface callbacks write this flag while the render
     * thread reads it on every pass.
     */
    private volatile boolean mIsRunning = true;
    /**
     * Identifies the one loop allowed to keep running; each start event replaces it, so an older
     * loop sees the mismatch and returns.
     */
    private volatile Thread mRenderThread;
    /**
     * Only paces the idle wait in run; it is 30 until a start event supplies a value.
     */
    private int mFrameRate;
    private OnVideoEventCallback mOnVideoEventCallback;
    private Rect mPreviewWindow;
    /**
     * A capture request: takePicture sets the filename before raising the flag, and doTakePicture
     * lowers the flag after each attempt.
     */
    private String mTakePictureFilename = null;
    private boolean mIsTakePicture = false;

    static
    {
        // Loads the native library once per class load, before any native method here can run.
        System.loadLibrary("vshowplayer");
    }

    public VideoView(Context context)
    {
        super(context);
        this.mFrameRate = 30;
        init();
    }

    public VideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mFrameRate = 30;
        init();
    }

    public VideoView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        this.mFrameRate = 30;
        init();
    }

    /**
     * A positive result means a new frame was written into the bitmap; run draws only in that
     * case.
     */
    private native int getVideoFrame(Bitmap bitmap);

    private void onVideoEvent(int eventtype, int param1, int param2)
    {

        if (eventtype == MSG_TYPE_VIDEO_SIZE)
        {
            // Replaces any earlier bitmap with one of param1 by param2 pixels; the render loop
            // reads the field again on every pass.
            this.mPreviewBitmap = Bitmap.createBitmap(param1, param2,
                    Bitmap.Config.RGB_565);
        } else if (eventtype == MSG_TYPE_VIDEO_START)
        {
            this.mFrameRate = param1;
            // A loop left from an earlier start ends once it is no longer the render thread, and
            // the new one starts after it, so one thread at a time fetches and draws the bitmap.
            Thread previous = this.mRenderThread;
            this.mRenderThread = new Thread(this);
            // Skipping the join when the start event arrives on the old render thread keeps that
            // thread from waiting on itself forever.
            if (previous != null && previous != Thread.currentThread())
            {
                try
                {
                    previous.join();
                } catch (InterruptedException e)
                {
                    // Restores the interrupt status that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
            // mIsRunning is set before start so the new loop does not exit at once.
            this.mIsRunning = true;
            this.mRenderThread.start();
            if (this.mOnVideoEventCallback != null)
                this.mOnVideoEventCallback.onVideoEvent(MSG_TYPE_VIDEO_START,
                        param1, 0);
        } else if (eventtype == MSG_TYPE_VIDEO_STOP)
        {
            // Only lowers the flag; the loop leaves after its current pass and is not joined here.
            this.mIsRunning = false;
            if (this.mOnVideoEventCallback != null)
                this.mOnVideoEventCallback.onVideoEvent(MSG_TYPE_VIDEO_STOP, 0,
                        0);
        } else if (eventtype == MSG_TYPE_ERROR_OPEN)
        {
            this.mIsRunning = false;
            if (this.mOnVideoEventCallback != null)
                this.mOnVideoEventCallback.onVideoEvent(MSG_TYPE_ERROR_OPEN, 0,
                        0);
        } else if (eventtype == MSG_TYPE_ERROR_DECODE)
        {
            // Decode and convert errors stop the loop without notifying the callback.
            this.mIsRunning = false;
        } else if (eventtype == MSG_TYPE_ERROR_CONVERT)
        {
            this.mIsRunning = false;
        } else if (eventtype == MSG_TYPE_VIDEO_POSITION)
        {
            if (this.mOnVideoEventCallback != null)
                this.mOnVideoEventCallback.onVideoEvent(MSG_TYPE_VIDEO_POSITION, param1, 0);
        }
    }

    /**
     * Writes the bitmap to filename as a JPEG, creating missing parent folders and replacing any
     * existing file; each return clears mIsTakePicture so takePicture can accept the next request.
     */
    private void doTakePicture(String filename, Bitmap bitmap)
    {
        int slash = filename.lastIndexOf('/');
        if (bitmap == null)
        {
            mIsTakePicture = false;
            return;
        }

        // For "/sdcard/shots/a.jpg" the folder is "/sdcard/shots"; for "a.jpg" or "/a.jpg" (slash
        // at index -1 or 0) no folder is created.
        String fileDir = slash > 0 ? filename.substring(0, slash) : null;
        if (fileDir != null)
        {
            File fdir = new File(fileDir);
            if (!fdir.exists())
            {
                fdir.mkdirs();
            }
        }

        File file = new File(filename);
        if (file.exists())
        {
            file.delete();
        }
        try
        {
            file.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
            mIsTakePicture = false;
            return;
        }

        try
        {
            FileOutputStream jpegStream = new FileOutputStream(file);
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpegStream);
            jpegStream.flush();
            jpegStream.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            mIsTakePicture = false;
            return;
        } catch (IOException e)
        {
            e.printStackTrace();
            mIsTakePicture = false;
            return;
        }

        mIsTakePicture = false;

    }

    private void init()
    {
        setFocusable(true);
        this.mSurfaceHolder = getHolder();
        // Registering this view as the holder callback is what routes surfaceChanged and
        // surfaceDestroyed here.
        this.mSurfaceHolder.addCallback(this);
    }

    public native int pause();

    public native int resume();

    public native int setPosition(int ms);

    public boolean takePicture(String filename)
    {
        // Refused when the loop is stopped, a capture is still pending, or no filename is given;
        // true only queues the request, which the render thread saves with the next drawn frame.
        if (!mIsRunning || mIsTakePicture || filename == null)
        {
            return false;
        }

        mTakePictureFilename = filename;
        mIsTakePicture = true;
        return true;
    }

    public void run()
    {
        while (mIsRunning && mRenderThread == Thread.currentThread())
        {
            int ret = getVideoFrame(mPreviewBitmap);
            // Frames are drawn only when the native call reports one; otherwise the loop sleeps
            // and retries.
            if (ret > 0 && mPreviewBitmap.getWidth() > 0
                    && mPreviewBitmap.getWidth() > 0)
            {
                if (mIsTakePicture)
                {
                    // The capture runs on the render thread before drawing, so the saved image is
                    // the frame about to be shown.
                    doTakePicture(mTakePictureFilename, mPreviewBitmap);
                }

                // lockCanvas can return null, in which case this frame is skipped and the loop
                // carries on.
                Canvas canvas = this.mSurfaceHolder.lockCanvas();
                if (canvas != null)
                {
                    canvas.drawBitmap(this.mPreviewBitmap, null, mPreviewWindow, null);
                    this.mSurfaceHolder.unlockCanvasAndPost(canvas);
                }

            } else
            {
                try
                {
                    // The wait is one frame period, e.g. 1000 / 30 = 33 ms; a rate of zero or less
                    // uses 1000 / 15 = 66 ms.
                    if (this.mFrameRate > 0)
                        Thread.sleep(1000 / this.mFrameRate);
                    else
                        Thread.sleep(1000 / 15);

                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public native int setVideoURL(String url);

    public void setOnVideoEventCallback(
            OnVideoEventCallback onVideoEventCallback)
    {
        this.mOnVideoEventCallback = onVideoEventCallback;
    }

    public native int startPlayback();

    public native int startRecord(String filename);

    public native int stopPlayback();

    public native int stopRecord();

    public void surfaceChanged(SurfaceHolder holder,
            int format, int viewWidth, int viewHeight)
    {
        // Centre a 4:3 area in portrait surfaces; landscape fills the whole surface
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        if (viewWidth * 3 / 4 <= viewHeight)
        {
            left = 0;
            right = viewWidth;
            top = (viewHeight - viewWidth * 3 / 4) / 2;
            bottom = viewWidth * 3 / 4 + top;
            // Decrementing makes right and bottom the last pixel inside; a 1080 by 1920 surface
            // gives left 0, top 555, right 1079, bottom 1364.
            right--;
            bottom--;
        } else
        {
            left = (viewWidth - viewHeight * 4 / 3) / 2;
            right = viewHeight * 4 / 3 + left;
            top = 0;
            bottom = viewHeight;
            right--;
            bottom--;
        }

        // A square surface takes the 4:3 area, e.g. 1000 by 1000 gives top 125 and bottom 874.
        if(viewWidth > viewHeight)
            mPreviewWindow = new Rect(0, 0, viewWidth, viewHeight);
        else
            mPreviewWindow = new Rect(left, top, right, bottom);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The flag is cleared first so the loop stops drawing before native playback is stopped.
        this.mIsRunning = false;
        stopPlayback();
    }

    /**
     * Receives start (param1 is the frame rate), stop, open error and position (param1 is the
     * position) events.
     */
    public interface OnVideoEventCallback
    {
        void onVideoEvent(int eventtype, int param1, int param2);
    }
}
