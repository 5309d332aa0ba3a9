/*
 * Bridges the app and its native libraries for device connection, live and recorded video, audio,
 * MP4 recording, snapshots, MQTT messaging and local device setup. getInstance builds the
 * singleton on first use: it loads the native libraries, initializes the native layer, registers
 * callbacks and configures the shared image loader. Native code calls back into the on...CallBack
 * methods, which mostly turn their arguments into event objects posted on the event bus from
 * EventBusFactory, while frame callbacks request a redraw of the current GLSurfaceView. Most
 * public methods are thin wrappers over native calls and share state through fields such as the
 * pause flag, the current surface and the per-device surface and renderer maps.
 */
package com.base.jninative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.meltazo.ip6.Meltazo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnevik.AMShareDevice;
import com.selnevik.AVPlayer.DeviecesGLRenderer;
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.Cache;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.OnDisconnectCallbackDIB;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.P2PstatusEvent;
import com.selnevik.event.PlayBackEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.p70.IP116sSdTime;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.LANSocket;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAgent
{
	private static final Log LOG = Log.getLog();

	private int day = 0;
	private boolean is_playback;

	/**
	 * Passed together with this instance to onStartPlayer as the method name; it matches
	 * onImageFrameCallBack at the end of the class.
	 */
	public static final String CALLBACK = "onImageFrameCallBack";

	/**
	 * Set by getInstance and mirrored in mApp on every getInstance call.
	 */
	private static NativeAgent instance = null;

	public GLSurfaceView mGLSurfaceView;


	public static NativeAgent mApp = null;

	private MemoryCache mMemoryCache;

	private static Cache mCache;
	/**
	 * Backs putCache and getCache(String); getInstance replaces it with an empty map when it first
	 * creates the singleton.
	 */
	private static Map<String, Object> cache = new HashMap<String, Object>();

	/**
	 * Set by getInstance; onServerMsgCallback reads accounts from it.
	 */
	public static AccountManager AccountManager;

	public static boolean isIP116Auth = false;

	/**
	 * The maps are keyed by device key: initDevicesABView fills the surface and renderer maps, and
	 * onConnectAndStartPlayer reads the surface map.
	 */
	public static HashMap<String, LANSocket> mPT180Socket = new HashMap<>();
	public static HashMap<String, GLSurfaceView> mGLSurfaceViewHMap = new HashMap<>();
	public static HashMap<String, DeviecesGLRenderer> mGLRendererHMap = new HashMap<>();

	public String PT180_TOPIC = "00S/01/P/180/";
	/**
	 * onConnect writes the same prefix as a literal and does not read this field.
	 */
	public String TOPIC = "00s/01/x/300/";

	/**
	 * Reused across calls: onPlayBackSdTimeCallBack clears and refills this one list and posts it,
	 * so a list received in an earlier PlayBackEvent has its contents replaced.
	 */
	private  ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();

	/**
	 * Keys are the decimal frame index written by onMediaImageCallBack, for example index 3 is
	 * stored under "3".
	 */
	public  HashMap<String, Bitmap> imageCache = new HashMap<String,Bitmap>();


	public final synchronized HashMap<String, Bitmap> getImgaCacheMap() {
		return imageCache;
	}

	public  ArrayList<Account> LANAccountList = new ArrayList<Account>();
	public  ArrayList<Account> LANAccountList_Current = new ArrayList<Account>();

	public static String SHARE_USER = "";
	public static String SHARE_GID = "";
	public String GROUP_INDEX = "";
	public static int getFixLenth = 0;
	public static int getFixLenth2 = 0;
	public static String isSendGCMNotifiaction = null;
	public static List<String> mAuthDeviceUpdateList = new ArrayList<String>();
	private List<String> mGroupIndex = new ArrayList<String>();
	private Map<String, String> shareMap = new HashMap<String, String>();

	private static Map<String, List<AMShareDevice>> myShareList = new HashMap<String, List<AMShareDevice>>();
	private static List<AMShareDevice> myForShareList = new ArrayList<AMShareDevice>();

	public Map<String, String> getShareMap() {
		return shareMap;
	}

	public List<String> getGroupList() {
		return mGroupIndex;
	}

	public void setGroupList(List<String> mGroupIndex) {
		this.mGroupIndex = mGroupIndex;
	}

	public static Map<String, List<AMShareDevice>> getSareList() {
		return myShareList;
	}

	/**
	 * Returns the same map as getSareList.
	 */
	public static Map<String, List<AMShareDevice>> getSareUserList() {
		return myShareList;
	}

	public static List<AMShareDevice> getForSareUserList() {
		return myForShareList;
	}
	
	/**
	 * Lazily created on first use and needs the Meltazo application context to exist.
	 */
	public static final synchronized Cache getCache() {
    	if (mCache == null){
    		// Static synchronized, so concurrent first calls create only one Cache.
    		mCache =new Cache(Meltazo.getInstance().getApplicationContext());
    		}
 		 return mCache;
 	}
	
	public final synchronized MemoryCache getMemoryCache()
	{
		// MemoryCache.getInstance always returns the same object, so this only stores the
		// reference.
		if (mMemoryCache == null)
			mMemoryCache = MemoryCache.getInstance();
		return mMemoryCache;
	}

	public void putCache(String key,Serializable ser) {
		cache.put(key, ser);
	}

	private Account mIP116Account;

	public final synchronized Account getIP116Account() {
		return mIP116Account;
	}

	public final synchronized void setIP116Account(Account mIP116Account) {
		this.mIP116Account = mIP116Account;
	}

	public Serializable getCache(String key) {
		// Values enter only through putCache, which takes Serializable, so the cast holds; an
		// unknown key returns null.
		return (Serializable) cache.get(key);
	}

	/**
	 * Order matters: the libraries must load before initNative and setCallBack, because calling a
	 * native method before its library is loaded throws UnsatisfiedLinkError. The getInstance call
	 * inside returns the instance assigned just above and does not enter this block again.
	 */
	public static NativeAgent getInstance() {
		if(instance == null) {
			instance = new NativeAgent();
			cache = new HashMap<String, Object>();
			AccountManager = SelnevikManager.getAccountManager(Meltazo.getInstance());
			// Clears any device id left from before, so startPlayBack gets null until one is set.
			getCache().setIP116DeviceId(null);
			LoadLibraries();
			initNative();
			getInstance().NativeSetCallBack();

			// Shows the empty_photo drawable for empty URIs and failed loads, and caches images in
			// memory and on disc.
			DisplayImageOptions options =new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(true).cacheOnDisc(true).build();

			ImageLoaderConfiguration config =new ImageLoaderConfiguration.Builder(Meltazo.getInstance()).defaultDisplayImageOptions(options).
					discCacheSize(50 * 1024 * 1024).
					discCacheFileCount(50).
					writeDebugLogs().
					build();
			ImageLoader.getInstance().init(config);

		}
		mApp = instance;
		return instance;
	}

	public void onServerMsgCallback(int code, String id, String call, String jsonstr) {
		// Code 0 is a server message, 1 a connect and 2 a disconnect; any other code posts
		// nothing.
		if(code == 0){// on call server message
			EventBusFactory.getInstance().post(new OnMessageCallbackDIB(id, "", call, jsonstr));
		}else if(code == 1){// on call mqtt connect success
			// The account gets status 1 only when the id is non-empty and known, but the connect
			// event is posted either way.
			if(id !=null && !id.isEmpty()){
				Account account = AccountManager.getAccount(id);
				if(account != null)
					account.setMqttStatus(1);// 本地缓存
			}
			EventBusFactory.getInstance().post(new OnConnectCallbackDIB(id, "", 1));
		}else if(code == 2){// on call mqtt disconnect success
			EventBusFactory.getInstance().post(new OnDisconnectCallbackDIB(id, ""));
		}
	}

	public void onVideoCallBack(int type,long datalong){
		// A type 0 frame while paused matches none of the branches and is dropped; a type 0 frame
		// with no current surface does nothing.
		if(!isPause&&type==0){
			if(mGLSurfaceView!=null){
				mGLSurfaceView.requestRender();
			}
		}else if(type == 1){
			// datalong is narrowed to int for the event.
			EventBusFactory.getInstance().post(new PlayerEvent((int)datalong));
		}else if(type == 2){
			EventBusFactory.getInstance().post(new PlayerEvent(2));
		}else if(type == 3){
			int p=0;
			if(datalong<0){
				p=-1;
			}else if (datalong==0){
				p=0;
			}else {
				p=1;
			}
		}
	}

	/**
	 * Gates the frame redraws in onVideoCallBack; it is set again by onPausePlayback and cleared
	 * by onResumePlayback and by every start method.
	 */
	private boolean isPause = false;
	public void onResumePlayback(){
		// Cleared before the native resume so the first frames after it are drawn.
		isPause = false;
		avResumePlayback();

	}
	public void onPausePlayback(){
		isPause = true;
		avPausePlayback();

	}

	public void onPlaybackCallBack(int time){
		EventBusFactory.getInstance().post(new PlayerPTSEvent(time));//实时   时间
	}

	public void onP2PMsgCallBack(int type,String msg) {
		// Types 10 and 11 both post the message text, 21 and 22 post a status event with that
		// number, and any other type is ignored.
		if(type==10){
			EventBusFactory.getInstance().post(new MediaMsgEvent(msg));
		}else if(type==11){
			EventBusFactory.getInstance().post(new MediaMsgEvent(msg));
		}else if(type==21){
			EventBusFactory.getInstance().post(new P2PstatusEvent(21));
		}else if(type==22){
			EventBusFactory.getInstance().post(new P2PstatusEvent(22));
		}
	}
	public void onPlayBackSdTimeCallBack(int index,int total,int[] value,int[] flag){ //sd 回放 列表
		sdTimeList.clear();
		// value and flag need at least total entries each; for total 2, value {100,200} and flag
		// {0,1}, the list holds 100 with "01" and 200 with "02".
		for (int i = 0; i<total; i++) {
			IP116sSdTime sdTime =new IP116sSdTime();
			sdTime.setTime(value[i]);
			// Only flag 0 gives "01"; every other flag gives "02".
			if(flag[i]==0){
				sdTime.setRecdType("01");
			}else {
				sdTime.setRecdType("02");
			}
			sdTimeList.add(sdTime);
		}
		EventBusFactory.getInstance().post(new PlayBackEvent(index,total,sdTimeList));
	}

	/**
	 * Synchronized on this instance, like DisplayImage, so a lookup never runs during a put.
	 */
	public synchronized void onMediaImageCallBack(byte[] jpg,int size,int index){
		if(jpg!=null){
			// Decodes the whole array; a frame that fails to decode is skipped, and a new frame
			// with the same index replaces the old one.
			Bitmap bitmap =BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
			if(bitmap!=null){
				getImgaCacheMap().put(index+"", bitmap);
			}
		}
	}
	public synchronized void DisplayImage(ImageView icon,String id){
		// id must be the decimal index string used as the key; if there is no bitmap the icon is
		// left as it was.
		Bitmap bitmap =getImgaCacheMap().get(id);
		if(bitmap!=null){
			BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
			icon.setBackgroundDrawable(bmpDraw);
		}
	}


	//视频剪切时资回调
	public void onVideoYUVWidthHeightCallBack(int width,int height,int w,int h){
		// Forwards all four sizes unchanged in one VideoSizeEvent.
		EventBusFactory.getInstance().post(new VideoSizeEvent(width, height, w, h));
	}


	public void initABView(GLSurfaceView view) {

		// The view must not be null, because initOpenglRender uses it at once; it becomes the
		// surface that frame callbacks redraw.
		mGLSurfaceView = view;
		initOpenglRender();
	}

	public void initDevicesABView(String key,GLSurfaceView view) {

		view.setClickable(false);
		// GLSurfaceView needs the EGL version set before setRenderer and the render mode set after
		// it.
		view.setEGLContextClientVersion(2);
		DeviecesGLRenderer renderer = new DeviecesGLRenderer(key);
		view.setRenderer(renderer);

		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		view.requestRender();
		// Calling this again with the same key replaces both map entries.
		mGLSurfaceViewHMap.put(key,view);
		mGLRendererHMap.put(key,renderer);
	}



	public  void onConnectAndStartPlayer(String Id){

		isPause = false;

		// If initDevicesABView was never called for this Id, the surface becomes null and frame
		// redraws are skipped.
		mGLSurfaceView=mGLSurfaceViewHMap.get(Id);

		// The order is connect, start the player with this object as callback target, then start
		// live video.
		onConnect(Id,0);
		onStartPlayer(false, this, CALLBACK, 0);
		avStartLive();
	}


	public int onConnect(String data,int ch){
		// The player is initialized again on every connect.
		initPlayer();
		// For data "abc" the topic is "00s/01/x/300/abc/post/111".
		String topic = "00s/01/x/300/"+data+"/post/"+111;
		LOG.e("DDDD==== "+data+"/== "+ch);
		return avConnect(data, topic,0,0,ch);
	}


	private void initOpenglRender(){
		// Uses the same GLSurfaceView order as initDevicesABView: EGL version, then renderer, then
		// render mode.
		mGLSurfaceView.setFocusable(true);
		mGLSurfaceView.setLongClickable(true);
		mGLSurfaceView.setEGLContextClientVersion(2);
		GLRenderer renderer = new GLRenderer();
		mGLSurfaceView.setRenderer(renderer);
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mGLSurfaceView.requestRender();
	}


	public void startPlayer(){
		isPause = false;
		onStartPlayer(false, this, CALLBACK, 0);
		avStartLive();
	}



	public void startPlayBack(int channel,int start,int end){
		// May be null if nothing has set the id since getInstance reset it.
		String id=getCache().getIP116DeviceId();
		isPause = false;
		onStartPlayer(false, this, CALLBACK, 0);
		// start and end are widened from int to long for the native call.
		avStartPlayback(channel, id, start, end);

	}


	public void startSave(String path,String name){
		// Missing folders are created first, and the file path is path + "/" + name, for example
		// "/rec" and "a.mp4" give "/rec/a.mp4".
		File folder = new File(path);
		if(!folder.exists())
			folder.mkdirs();
		getInstance().onStartRecordMP4(path + "/" + name);
	}

	public void snapshot(String path,String name){
		File folder = new File(path);
		if(!folder.exists())
			folder.mkdirs();
		getInstance().onSnapshot(path + "/" + name);
	}


	public void InitDeviceView(String key,int width, int height){
		// model is fixed at 0 here; InitView(int, int, int) lets the caller choose it.
		initGlRender(key,0,width,height);
	}
	public void InitView(int width, int height){

		init(0,width, height);
	}


	public void StepViewGlRender(String key,float x,float y,float z){
		stepGlRender(key,x,y,z);
	}


	public void FindDevice(String key){
		// Same native call as AddLocalDevice.
		avAddLocalDevice(key);
	}



	public void startAudioIn(){
		onStartAudio();
	}

	public void stopAudioIn(){
		onStopAudio();
	}

	public void setAudioMute(int data){
		onAudioMute(data);
	}

	public void stopPlayer() {
		// avStop runs before the player is stopped; stopPlayerOnly skips avStop.
		avStop();
		onStopPlayer();
	}

	public  void stopPlayerOnly(){
		onStopPlayer();
	}


	public void zoomView(float x,float y,float z){
		// The redraw is requested only when a current surface is set.
		GLRenderer.zoom(x,y,z);
		if(mGLSurfaceView!=null){
			mGLSurfaceView.requestRender();
		}
	}


	public void InitView(int model,int width, int height){

		init(model,width, height);
	}

	public void StepView(float x,float y,float z){

		step(x,y,z);
	}


	public void AddLocalDevice(String key){

		avAddLocalDevice(key);
	}
	public void ScanLocalDevice(){

		avScanLocalDevice();
	}



	public void getWifiAndSetTimeZone(String ssid,String password){

		avGetWifiAndSetTimeZone(ssid,password);
	}


	public void sendWiFiSet(int type,String ssid,String password,String localip,String maxkey){

		avSetWifi(type,ssid,password,localip,maxkey);
	}


	/**
	 * 1.onNativeSetCallBack
	 * 2.  NativeAddMqttClientDIB
	 * 3.  NativeSubscribeTopicDIB
	 * 4.  NativeRemoveMqttDIB
	 * 5. Native-   destroy mqtt global info. NativeDestroyMqttDIB
	 * 6.  Native-  publish Message.  NativePublishMessage
	 */
	public void NativeSetCallBack(){

		// getInstance calls this once on first creation.
		setCallBack();
	}


	public void NativeAddMqttClientDIB(String url,String clientid,int port,String username,String password,String alid,String checksum){
		addMqttClient(url, clientid,port,username,password,alid,checksum);
	}


	// subscribe topic.
	public void NativeSubscribeTopicDIB(String clientid,String topic){
		onMqttSubTopic(clientid,topic);
	}

	// unsubscribe topic.
	public  void  NativeRemoveMqttDIB(String clientid,String topic){
		onMqttUnSubTopic(clientid,topic);
	}

	// Native-   destroy mqtt client.
	public void NativeDestroyMqttDIB(String clientid){
		destroyMqtt(clientid);

	}

	// Native-  publish Message
	public void NativePublishMessage(String clientid,String topic,String json){
		onMqttPublishMsg(clientid,topic,json);
	}




	public void onGetPasswdFetch(String topic,long time){

		// The topic is passed as the native session argument.
		avGetPasswdFetch(topic,time);
	}

	public void stopSave() {
		onStopRecordMP4();
	}


	public void onSnapshot() {
		avSnapshot();
	}

	public void onAnswer(int type) {
		avAnswer(type);
	}

	public void onDisConnect() {
		avDisConnect();
	}

	public static void LoadLibraries() {
		// The libraries load in this order; a missing one throws UnsatisfiedLinkError.
		System.loadLibrary("QBase");
		System.loadLibrary("webrtc_audio");
		System.loadLibrary("AVPlayer");
	}

	public native void initPlayer();

	public native int onStartRecordMP4(String path);
	public native int onStopRecordMP4();
	public native int onSnapshot(String path);

	public native int onStartAudio();
	public native int onAudioMute(int data);

	public native int onStopAudio();

	public static native int onStopPlayer();

	/**
	 * obj and method name the Java object and method for native code to call; NativeAgent passes
	 * itself and CALLBACK.
	 */
	public static native int onStartPlayer(boolean stream, Object obj, String method, int audio);

	public native int sendTcpMsg(String json,int len);
	public native int startUdpRecv();

	public native int creatTcpSocket(String ip,int port);

	public native int creatUdpSocket(String ip,int port);

	public native int closeTcpSockt();

	public native int closeUdpSockt();


	public native void setCallBack();

	public static native void initNative();

	public static native int addMqttClient(String host, String clientId, int port, String userName, String password, String strAlId, String checkSum);

	public static native int onMqttSubTopic(String clientId, String topic);

	public static native int onMqttUnSubTopic(String clientId, String topic);

	public static native int disconnectMqtt(String clientId);

	public static native int reconnectMqtt(String clientId);

	public static native int destroyMqtt(String clientId);

	/**
	 * Takes no client id, unlike destroyMqtt.
	 */
	public static native int destroyAllMqtt();// all

	public static native int onMqttPublishMsg(String clientId, String topic, String msg);


	public native int avConnect(String userName, String devId, int channel,int stream,int secType);

	public native int avInit(String host, int port, String ncaddr, int protocol);

	public static native void init(int model,int width, int height);

	public static native void initGlRender(String key,int model,int width, int height);

	public static native void step(float x, float y, float z);

	public static native void stepGlRender(String key,float x, float y, float z);

	public static native int avAddLocalDevice(String arg);

	public static native int avScanLocalDevice();

	public static native int avAnswer(int type);

	public static native int avDisConnect();

	public static native int avSendPTZ(int channel, int ptzType, int speed, int zoom);

	public static native int avStartLive();

	public static native int avGetWifiAndSetTimeZone(String ssid,String Pass);

	public static native int avGetPlaybackTimeRange(int channel);

	public static native int avSnapshot();

	public static native int avSetWifi(int channel,String ssid,String psk,String maxkey,String localIP);

	public static native void avStartPlayback(int channel, String url,long start,long endtime);

	public static native int avPausePlayback();

	public static native int avResumePlayback();

	public static native int avPlaybackQuick(int type);

	public static native int avStop();

	public static native int avScanWifi();

	public static native int avMountSet(int device);

	public static native int avTimeZone(String timezone);

	public static native void avSeekPlayback(String key,long seektime);

	public static native int avNotificationHistory(int index,int start,int count);

	public static native int avGetPasswdFetch(String session,long time);

	public static native void avStopAllInstance();




	/**
	 * The method named by CALLBACK; it ignores all its arguments and always returns 0.
	 */
	public int onImageFrameCallBack(int width, byte[] data, int length, int d, int w, long h, int glcontext, int d1){
		return 0;
	}

}
