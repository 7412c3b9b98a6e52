/*
 * Loads banner images one at a time for a list of BannerInfor items and keeps each downloaded file
 * in a disk cache folder that init creates. startLoading starts at the current progress index.
 * loadImage decodes the cached copy if it exists and otherwise downloads it, and a finished
 * download leads to the same decode. Each decode, failed download or exception moves loadProgress
 * on and starts the next item, so only one item is in flight. After the last item the handler, if
 * set, receives messageCode. The static fields are shared by every instance and must be set
 * through init before loading.
 */
package com.garmelin.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.garravik.apps.literatureofclinicalmedicine.bean.BannerInfor;

import java.io.File;
import java.util.List;

public class BannerFileManager {

	private static String path;
	private static int height;
	private static int width;
	private static int messageCode;
	private Handler handler;
	private static Context context;

	/**
	 * Must run before any load, and before getSDPath when no card is mounted, because that branch
	 * reads context. The two folders are made one level at a time because File.mkdir does not
	 * create missing parents.
	 */
	public static void init(Context context,int messageCoed,int height,int width){
		BannerFileManager.context=context;
		BannerFileManager.path=getSDPath()+"/HHK/cache/";
		File f=new File(getSDPath()+"/HHK/");
		if(!f.exists())
			f.mkdir();
		f=new File(getSDPath()+"/HHK/cache/");
		if(!f.exists())
			f.mkdir();
		BannerFileManager.messageCode=messageCoed;
		BannerFileManager.height=height;
		BannerFileManager.width=width;
	}
	private List<BannerInfor> list;
	/**
	 * Index of the item now loading. startLoading does not reset it, so a second call on the same
	 * instance resumes from where the last run stopped.
	 */
	private int loadProgress = 0;
	
	public void startLoading(List<BannerInfor> list){
		this.list=list;
		// Only the current item is started here; later items are started from the decode and
		// download callbacks.
		loadImage(list.get(loadProgress).getPic_url());
	}
	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		BannerFileManager.path = path;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int height) {
		BannerFileManager.height = height;
	}

	public static int getWidth() {
		return width;
	}

	public static void setWidth(int width) {
		BannerFileManager.width = width;
	}

	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public static int getMessageCode() {
		return messageCode;
	}

	public static void setMessageCode(int messageCode) {
		BannerFileManager.messageCode = messageCode;
	}

	public void loadImage(String URL){
		try {
			// The cached file is named by the MD5 of the URL, so a URL seen before is read from
			// disk instead of being downloaded again.
			String fileName=ToMD5.MD5(URL);
			File file=new File(path+fileName);
			if(file.exists()){
				loadFromLocal(fileName);
			}else{
				loadFromNet(URL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An item that can't be loaded is skipped, as a failed download is.
			if(loadProgress<list.size()-1){
				loadProgress++;
				loadImage(list.get(loadProgress).getPic_url());
			}else if(handler!=null){
				handler.sendEmptyMessage(messageCode);
			}
		}
	}
	/**
	 * 获取SD卡根目录; without a card, the app's own cache folder, so init must have set context
	 * @return
	 */
	public static String getSDPath(){ 
		File sdDir = null; 
		// External storage is used only when its state is exactly MEDIA_MOUNTED.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist) {                               
		    sdDir = Environment.getExternalStorageDirectory();
		   }else{
		    sdDir = context.getCacheDir();
		   }
		return sdDir.toString(); 
	}
	
	public void loadFromLocal(String fileName){
		LoadFromLocalThread localThread = new LoadFromLocalThread(width,height,fileName);
		new Thread(localThread).start();
	}
	/**
	 * The download is written under path; its completion callback then decodes the file by the
	 * same MD5 name that loadImage checks.
	 */
	public void loadFromNet(String URL){
		System.out.println(URL);
		FileDownLoader4Android fdl4a=new FileDownLoader4Android(URL);
		fdl4a.setDownLoadLinstener(new FileDownLoader4Android.DownLoadLinstener() {
			@Override
			public void onDownLoadFailed(FileDownLoader4Android fdl) {
				// A failed download leaves this item's image unset and moves on to the next item.
				if(loadProgress<list.size()-1){
					loadProgress++;
					loadImage(list.get(loadProgress).getPic_url());
				}else if(handler!=null){
					handler.sendEmptyMessage(messageCode);
				}
			}
			@Override
			public void onDownLoadCompleted(FileDownLoader4Android fdl) {
				try {
					String fileName=ToMD5.MD5(fdl.getUrl());
					loadFromLocal(fileName);
				} catch (Exception e) {
				}
			}
		});
		fdl4a.setPath(path);
		fdl4a.start();
	}
	/**
	 * Captures the static width and height when it is created, but reads path, list and
	 * loadProgress from the enclosing manager while it runs.
	 */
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
				// Sample size is an integer ratio. Anything below both limits stays full size. An
				// image taller than the limit is scaled by height, so 1200 high into 400 gives 3.
				// Otherwise it is scaled by width. That width ratio can be 0, for example 250 wide
				// into 300 when the height equals the limit exactly, so it is raised to 1.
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
				// Stores the result on the current item, then chains the next load from this
				// worker thread.
				list.get(loadProgress).setImage(bitmap);
				if(loadProgress<list.size()-1){
					loadProgress++;
					loadImage(list.get(loadProgress).getPic_url());
				}else if(handler!=null){
					handler.sendEmptyMessage(messageCode);
				}
			}
		}
}
