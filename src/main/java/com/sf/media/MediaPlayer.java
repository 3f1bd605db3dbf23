/*
 * Java face of the native "sfmedia" library. It declares the int status codes that
 * MediaPlayerListener.onMediaPlayerStatusChanged takes, plus native methods for starting and
 * stopping the stream, seeking, taking pictures, recording and reading receive time. The static
 * block loads the library when the class is initialized; if it cannot be found, initialization
 * fails with UnsatisfiedLinkError and none of the native methods can be called.
 */
package com.sf.media;

public class MediaPlayer
{
	public static final int MEDIAPLAYER_STATUS_IDLE          =  1;
	public static final int MEDIAPLAYER_STATUS_CONNECT_ERROR =  2;
	public static final int MEDIAPLAYER_STATUS_CONNECTED     =  3;
	public static final int MEDIAPLAYER_STATUS_DISCONNECTED  =  4;
	public static final int MEDIAPLAYER_STATUS_STOP          =  5;
	public static final int MEDIAPLAYER_STATUS_RECONECTED          =  6;
	
	/**
	 * Command-channel codes start at 256, apart from the connection-state codes 1 to 6.
	 */
	public static final int MEDIAPLAYER_STATUS_CMD_RECEIVED_DATA = 256;
	public static final int MEDIAPLAYER_STATUS_CMD_CLOSED        = 257;
	public static final int MEDIAPLAYER_STATUS_CMD_CNT_SUCC      = 258;
	public static final int MEDIAPLAYER_STATUS_CMD_CNT_ERROR     = 259;
	public static final int MEDIAPLAYER_STATUS_PLAYRECFILESTART     = 57;
	public static final int MEDIAPLAYER_STATUS_PLAYRECFILEEND     = 64;
	
	/**
	 * Picture and recording codes form the 4097 to 4101 run.
	 */
	public static final int MEDIAPLAYER_STATUS_TAKEPIC  =  4097;
	public static final int MEDIAPLAYER_STATUS_RECORDSTART  =  4098;
	public static final int MEDIAPLAYER_STATUS_RECORDING  =  4099;
	public static final int MEDIAPLAYER_STATUS_RECORDFAIL  =  4100;
	public static final int MEDIAPLAYER_STATUS_RECORDEND  =  4101;
	
	
	/**
	 * JSONClient result codes lie in 512 to 521; 514 and 515 are not declared.
	 */
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGEPASSWORD  =   512;
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_CHANGENAME  =   513;
	
	
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDNETWORK  =   516;
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_ADDWDS  =   517;
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFIINFO  =   518;
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_WIFILINK  =   519;
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFIPASSWORD  =   520;
	public static final int MEDIAPLAYER_STATUS_JSONCLENT_RET_GETWIFISSID  =   521;
	
	
	
	
	public interface MediaPlayerListener
	{
		void onMediaPlayerStatusChanged(int status);
	}
	
	/**
	 * Both parameters are typed as Object, so the compiler does not check that a listener and a
	 * surface are passed.
	 */
	public native void init(Object mediaPlayerListener,Object surface);
	public native void start();
	public native void stop();
	public native void restart();
	public native void recvstart();

	// 返回当前连接的无线网络使用比例，百分比
	public native int getNetWork();
	
	// 返回接收到的时间
	public native String getRecvTime();

	// 返回接收到的时间（从00:00:00开始计）
	public native int getRecvTimeAllSecs();

	// 调整接收进度，以秒计算，输入参数为整型
	public native void seekRecv(int TimeInSecond);
	
	// send Path into JNI
	public native boolean setFileDirectory(String path);
	
	public native void SavePicture(byte data[]);
	public native boolean sendFileName(String filename);
	
	public native void SaveDisScreen();
	
	public native void takePicture();
	public native void startRecord();
	public native void stopRecord();

	public native String getVersion();

	static {
        // On Android the name "sfmedia" maps to libsfmedia.so, and the load runs once per class
        // loader.
        System.loadLibrary("sfmedia");//加载libsfmedia.so库
    }
}
