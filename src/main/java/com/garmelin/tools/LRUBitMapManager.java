/*
 * Decodes images into one process-wide LruCache keyed by the MD5 of each URL, downloading into a
 * disk cache first when the file is missing. init runs once to size the cache and create the
 * folders. Each instance holds a target size and a stateValue map of keys in progress, so repeated
 * requests for the same URL are ignored. Downloads and decodes each go through their own queue,
 * where only the head runs and each finished task starts the next. A completed download queues a
 * decode, and the handler gets messageCode when the decode queue empties.
 */
package com.garmelin.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LRUBitMapManager {

	private static LruCache<String, Bitmap> mMemoryCache;
	private static Context context;
	private Map<String,Integer> stateValue;
	private static String path;
	private int height;
	private int width;
	public Handler handler;
	public int messageCode;
	private List<Runnable> localLoadThread = new LinkedList<Runnable>();
	private List<FileDownLoader4Android> netLoadThread = new LinkedList<FileDownLoader4Android>();

	@SuppressLint("NewApi")
	public static void init(Context context){
		// Later calls change nothing, so the first context and cache stay in use.
		if(mMemoryCache==null){
			LRUBitMapManager.context=context;
			final int memClass = ((ActivityManager)context.getSystemService(
			        Context.ACTIVITY_SERVICE)).getMemoryClass();
			    // Use 1/8th of the available memory for this memory cache.
			    final int cacheSize = 1024 * 1024 * memClass / 8;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
				@Override  
	            protected int sizeOf(String key, Bitmap value) {  
	                // Counts bytes, the same unit as cacheSize.
	                return value.getRowBytes() * value.getHeight();  
	            }  
	        };
	        path=LRUBitMapManager.getSDPath()+"/HHK/cache/";
			File f=new File(getSDPath()+"/HHK/");
			if(!f.exists())
				f.mkdir();
			f=new File(getSDPath()+"/HHK/cache/");
			if(!f.exists())
				f.mkdir();
		}
	}
	public LRUBitMapManager(int height,int width){
		this.height=height;
		this.width=width;
		// Decode threads remove keys while the caller's thread adds them.
		stateValue=Collections.synchronizedMap(new HashMap<String,Integer>());
	}
	public boolean isLoading(String key){
		// Any value marks the key as in progress; the stored 0 itself is never read.
		return stateValue.get(key)!=null;
	}
	public Bitmap getBitmap(String key){
		return mMemoryCache.get(key);
	}
	public void loadImage(String URL){
		try {
			String fileName=ToMD5.MD5(URL);
			// The key is marked before any work starts, so a call that arrives during the download
			// returns early.
			if(!isLoading(fileName)){
				stateValue.put(fileName, 0);
			}else{
				Log.i("LRUBitMapManager", fileName+" already exists");
				return;
			}
			Log.i("LRUBitMapManager", "load "+fileName);
			File file=new File(path+fileName);
			if(file.exists()){
				loadFromLocal(fileName);
			}else{
				loadFromNet(URL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void loadFromLocal(String fileName){
		LoadFromLocalThread localThread = new LoadFromLocalThread(width,height,fileName);
		synchronized (localLoadThread) {
			// Only the head runs; queued tasks are started by the decode that finishes before
			// them.
			if(localLoadThread.size()==0){
				localLoadThread.add(localThread);
				new Thread(localThread).start();
			}else{
				localLoadThread.add(localThread);
			}
		}
	}
	public void loadFromNet(String URL){
		FileDownLoader4Android fdl4a=new FileDownLoader4Android(URL);
		fdl4a.setDownLoadLinstener(new FileDownLoader4Android.DownLoadLinstener() {
			@Override
			public void onDownLoadFailed(FileDownLoader4Android fdl) {
				// The failed downloader is the running head, so it is dropped and the next one
				// started.
				synchronized (netLoadThread) {
					if(netLoadThread.size()>0)
						netLoadThread.remove(0);
					if(netLoadThread.size()>0){
						netLoadThread.get(0).start();
					}
				}
			}
			@Override
			public void onDownLoadCompleted(FileDownLoader4Android fdl) {
				try {
					String fileName=ToMD5.MD5(fdl.getUrl());
					// A completed download queues its decode, then lets the next download start.
					loadFromLocal(fileName);
				} catch (Exception e) {
				}
				synchronized (netLoadThread) {
					if(netLoadThread.size()>0)
						netLoadThread.remove(0);
					if(netLoadThread.size()>0){
						netLoadThread.get(0).start();
					}
				}
			}
		});
		fdl4a.setPath(path);
		synchronized (netLoadThread) {
			if(netLoadThread.size()==0){
				netLoadThread.add(fdl4a);
				fdl4a.start();
			}else{
				netLoadThread.add(fdl4a);
			}
		}
		
	}
	/**
	 * Inserts directly, under whatever key the caller chooses.
	 */
	public void addBitmap(String key,Bitmap value){
		mMemoryCache.put(key, value);
	}
	public static String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist) {                               
		    sdDir = Environment.getExternalStorageDirectory();
		   }else{
		    // without a card, the app's own cache folder
		    sdDir = context.getCacheDir();
		   }
		return sdDir.toString(); 
	}
	protected class LoadFromLocalThread implements Runnable {
			private int width;
			private int height;	
			private String fileName;

			public LoadFromLocalThread(int width,int height,String fileName){
				this.width=width;
				this.height=height;
				this.fileName=fileName;
			}
			public void run() {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(path+fileName, options);
				// Same scaling rule as the banner loader; for example, 600 high into 300 gives a
				// sample size of 2.
				if(options.outHeight<height && options.outWidth<width){
					options.inSampleSize=1;
				}else if(options.outHeight>height){
					options.inSampleSize=options.outHeight/height;
					options.outHeight=height;
					options.outWidth=options.outWidth/options.inSampleSize;
				}else{
					options.inSampleSize=options.outWidth/width;
					if(options.inSampleSize==0){
						options.inSampleSize=1;
					}
					options.outWidth=width;
					options.outHeight=options.outHeight/options.inSampleSize;
				}
				options.inJustDecodeBounds=false;
				Bitmap bitmap=BitmapFactory.decodeFile(path+fileName,options);
				if(fileName!=null && bitmap!=null){
					// Keyed by file name, so getBitmap must be given the MD5 of the URL.
					mMemoryCache.put(fileName, bitmap);
					stateValue.remove(fileName);
				}else{
					Log.i("LRUBitmapManager", "fileName=null or bitmap=null");
				}
				// the finished task leaves the queue even when decoding failed
				synchronized (localLoadThread) {
					// Index 0 is this task, since only the head of the queue runs.
					localLoadThread.remove(0);
					if(localLoadThread.size()!=0){
						new Thread(localLoadThread.get(0)).start();
					}else{
						if(handler!=null)
							handler.sendEmptyMessage(messageCode);
					}
				}
			}
	}
}
