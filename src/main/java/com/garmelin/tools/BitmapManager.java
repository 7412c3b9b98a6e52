/*
 * Keeps a sliding window of up to 40 BitmapObject entries keyed by integer position and loads each
 * entry's image from a file path or its URL. keys orders the window: larger keys join at the front
 * and smaller keys at the back, and the entry at the opposite end is evicted. Local decodes share
 * the localLoadThread list, where only the head thread runs and each finished thread starts the
 * next. When that list empties, the handler gets messageCode. The LruCache and its two methods
 * stand apart from this window.
 */
package com.garmelin.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BitmapManager {
	
	private LinkedList<Integer> keys;
	private HashMap<Integer,BitmapObject> bitmaps;
	/**
	 * Target decode height in pixels, copied into each new entry. It must be positive before any
	 * decode, because the decoder divides by it.
	 */
	public int size;
	private Context context;
	public Handler handler;
	public int messageCode;
	private List<Thread> localLoadThread;

	private LruCache mMemoryCache;
	
	@SuppressLint("NewApi")
	public BitmapManager(){
		keys = new LinkedList<Integer>();
		bitmaps = new HashMap<Integer,BitmapObject>();
		localLoadThread = new LinkedList<Thread>();
		// No sizeOf override, so each entry counts as one and the cache holds up to 40 bitmaps.
		mMemoryCache = new LruCache(40);
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public BitmapObject getImage(int key){
		return bitmaps.get(key);
	}
	public void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {  
        if (mMemoryCache.get(key) == null) {  
        	mMemoryCache.put(key, bitmap);  
        }  
    }
	public Bitmap getBitmapFromMemoryCache(Integer key,Bitmap bitmap) {  
        return (Bitmap) mMemoryCache.get(key);  
    }  
	/**
	 * Below 40 entries every key is added at the front. Once the window is full, a key is admitted
	 * only by evicting an entry at one end.
	 */
	public void addBitmap(int key,String url,String path){
		if(bitmaps.size()<40){
			BitmapObject object=new BitmapObject();
			object.fileURL=url;
			object.size=size;
			object.path=path;
			bitmaps.put(key, object);
			keys.addFirst(key);
			object.loadImage();
			Log.i("BitmapManager","new"+key);
		}else{
			// Example with a full window running from front 50 to back 11: key 51 evicts 11 and
			// becomes the new front.
			if(key>keys.getFirst()){
				Log.i("BitmapManager","remove"+keys.getLast());
				BitmapObject object=bitmaps.get(keys.getLast());
				if(object.bitmap!=null){
					object.bitmap=null;
				}
				bitmaps.remove(keys.getLast());
				keys.removeLast();
				object=new BitmapObject();
				object.fileURL=url;
				object.size=size;
				object.path=path;
				Log.i("BitmapManager","new"+key);
				bitmaps.put(key, object);
				keys.addFirst(key);
				object.loadImage();
			}
			if(key!=0){
				// With the same window, key 10 is below the back, so front 50 is evicted and 10 is
				// appended at the back.
				if(key<keys.getLast() || key==keys.getLast()+1){
					BitmapObject object=bitmaps.get(keys.getFirst());
					if(object.bitmap!=null){
						object.bitmap=null;
					}
					bitmaps.remove(keys.getFirst());
					keys.removeFirst();
					object=new BitmapObject();
					object.fileURL=url;
					object.size=size;
					object.path=path;
					Log.i("BitmapManager","new"+key);
					bitmaps.put(key, object);
					keys.addLast(key);
					object.loadImage();
				}
			}else{
				// Key 0 is admitted only when the back already holds 1, so the window can slide
				// down to the start.
				if(keys.getLast()==1){
					BitmapObject object=bitmaps.get(keys.getFirst());
					if(object.bitmap!=null){
						object.bitmap=null;
					}
					bitmaps.remove(keys.getFirst());
					keys.removeFirst();
					object=new BitmapObject();
					object.fileURL=url;
					object.size=size;
					object.path=path;
					Log.i("BitmapManager","new"+key);
					bitmaps.put(key, object);
					keys.addLast(key);
					object.loadImage();
				}
			}
		}
	}
	/**
	 * Holds one image with its source URL, file path and load state. In this class path is a full
	 * file path, not a folder.
	 */
	public class BitmapObject{
		public static final int BITMAP_STATE_NONE=0;
		public static final int BITMAP_STATE_STROGE=1;
		public static final int BITMAP_STATE_NOMAL=2;
		public static final int BITMAP_STATE_LOADING=3;
		
		public int state;
		public Bitmap bitmap;
		public String fileURL;
		public String path;
		public int size;
		public boolean stopLoading;
		private FileDownLoader4Android fdl4a;
		private loadFromLocalThread localThread;
		public BitmapObject(){
			state=BITMAP_STATE_NONE;
		}
		public void loadImage(){
			// Stops a second load of the same entry while one is running.
			if(state==BITMAP_STATE_LOADING){
				return;
			}
			File file=new File(path);
			if(file.exists()){
				loadFromLocal();
			}else{
				loadFromNet();
			}
		}
		public void loadFromLocal() {
			state=BITMAP_STATE_LOADING;
			localThread=new loadFromLocalThread();
			// The list's monitor serializes the queue; a new thread starts only when nothing is
			// queued ahead of it.
			synchronized (localLoadThread) {
				if(localLoadThread.size()==0){
					localLoadThread.add(localThread);
					localThread.start();
				}else{
					localLoadThread.add(localThread);
				}
			}
		}
		public void loadFromNet() {
			state=BITMAP_STATE_LOADING;
			fdl4a=new FileDownLoader4Android(fileURL);
			fdl4a.setDownLoadLinstener(new FileDownLoader4Android.DownLoadLinstener() {
				@Override
				public void onDownLoadFailed(FileDownLoader4Android fdl) {
					// Resetting to NONE lets a later loadImage call retry.
					state=BITMAP_STATE_NONE;
				}
				@Override
				public void onDownLoadCompleted(FileDownLoader4Android fdl) {
					loadFromLocal();
				}
			});
			fdl4a.start();
		}
		protected class loadFromLocalThread extends Thread {
			public void run() {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(path, options);
				// Example: size 200 with an image 800 high gives inSampleSize 4.
				options.inSampleSize=options.outHeight/size;
				options.outWidth=options.outWidth*size/options.outHeight;
				options.outHeight=size;
				options.inJustDecodeBounds=false;
				bitmap=BitmapFactory.decodeFile(path,options);
				state=BITMAP_STATE_NOMAL;
				// The finished thread leaves the queue and starts the next one, so the handler is
				// told only once the whole batch has drained.
				synchronized (localLoadThread) {
					localLoadThread.remove(this);
					if(localLoadThread.size()!=0){
						localLoadThread.get(0).start();
					}else{
						if(handler!=null)
							handler.sendEmptyMessage(messageCode);
					}
				}
			}
		}
		public void stopLoading() {
			// A local load has no download to stop.
			if(fdl4a!=null)
				fdl4a.stop();
		}
	}
}
