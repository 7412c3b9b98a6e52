/*
 * Shows one picture with zoom controls. The picture's URL comes from the intent extra "URL", and
 * its MD5 hash becomes the cache file name inside the SD-card cache folder. A cached file is
 * decoded at once; otherwise the file is downloaded first and then decoded from the same cache
 * path. Decoding runs on a worker thread, which hands the bitmap to the ImageViewer and then
 * messages the handler.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.garmelin.tools.FileDownLoader4Android;
import com.garmelin.tools.FileSystemTools4Android;
import com.garmelin.tools.ToMD5;
import com.garravik.apps.literatureofclinicalmedicine.widget.ImageViewer;

import java.io.File;

public class ViewPictureActivity extends Activity{
	private ImageViewer viewer;
	private String fileURL;
	private String fileName;
	private Handler handler;
	private Button leftButton;
	private ZoomControls controler;
	/**
	 * Cache folder shared by the existence check, the downloader and the decoding thread.
	 */
	private String path = FileSystemTools4Android.getSDPath()+"/HHK/cache/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_view_picture);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_all_title);
		leftButton = (Button) this.getWindow().findViewById(R.id.activity_all_tittle_leftbutton);
		leftButton.setBackgroundResource(R.drawable.back_button);
		// Every message dismisses the loading dialog. Message 0 is sent after the bitmap has been
		// added to the viewer, message 1 when the download failed.
		handler =  new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try {
					ViewPictureActivity.this.dismissDialog(0);
				} catch (Exception e) {
				}
				if(msg.what==1)
					Toast.makeText(getApplicationContext(), "图片载入失败", Toast.LENGTH_SHORT).show();
				super.handleMessage(msg);
			}
			
		}; 
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewPictureActivity.this.finish();
			}
		});
		controler = (ZoomControls) this.findViewById(R.id.activity_view_picture_controler);
		controler.setOnZoomInClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				viewer.scaleTo(0.5f);
			}
		});
		controler.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewer.scaleTo(2f);
			}
		});
		((TextView)this.getWindow().findViewById(R.id.activity_all_title)).setText("大图浏览");
		this.getWindow().findViewById(R.id.activity_all_tittle_right_button).setVisibility(View.GONE);
		viewer = (ImageViewer) this.findViewById(R.id.activity_view_picture_viewer);
		fileURL = this.getIntent().getStringExtra("URL");
		try {
			// Hashing the URL gives each picture a fixed cache name, so opening the same URL again
			// reads the cached copy instead of downloading it.
			fileName = ToMD5.MD5(fileURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown before either branch and dismissed by the handler once an image has been added
		// or the download has failed.
		showDialog(0);
		File f = new File(path+fileName);
		if(f.exists()){
			loadFromLocal();
		}else{
			loadFromNet();
		}
		viewer.invalidate();
       
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is defined here; any other id gives an empty dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout;
		switch (id) {
		case 0: 
			layout = LayoutInflater.from(this).inflate(R.layout.dialog_log_in, null);
			((TextView)layout.findViewById(R.id.dialog_log_ig_message)).setText("载入中。请稍后。。。");
			builder.setView(layout);
			break;
		default:
			break;
		}
		return builder.create();
	}
	
	private void loadFromLocal(){
		
		// Decoding runs off the main thread, and the thread posts message 0 to the handler when it
		// is done.
		new Thread(new LoadFromLocalThread(path+fileName)).start();
	}
	private void loadFromNet(){
		FileDownLoader4Android fdl4a = new FileDownLoader4Android(fileURL);
		fdl4a.setDownLoadLinstener(new FileDownLoader4Android.DownLoadLinstener() {
			
			@Override
			public void onDownLoadFailed(FileDownLoader4Android fdl) {
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onDownLoadCompleted(FileDownLoader4Android fdl) {
				// Reads from path+fileName, the same file whose existence onCreate checked.
				loadFromLocal();
			}
		});
		fdl4a.setPath(path);
		fdl4a.start();
	}
	
	
	protected class LoadFromLocalThread implements Runnable{
		public LoadFromLocalThread(String fileName) {
			this.fileName = fileName;
			
		}

		private String fileName;
		@Override
		public void run() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			File f = new File(fileName);
			// The sample size grows by one for each 100 KB of file. A 350 KB file gives 3, which
			// BitmapFactory rounds down to the power of two 2, halving width and height. Files
			// under 100 KB give 0, which is raised to 1 for full size.
			options.inSampleSize = (int)(f.length()/(100*1024));
			if(options.inSampleSize<=0)
				options.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
			// wait until the viewer is ready to take another image
			while(viewer.isCanAdd()==false){
				
			}
			// addImage is called from this worker thread; message 0 then makes the handler close
			// the dialog on the main thread.
			viewer.addImage(bitmap);
			handler.sendEmptyMessage(0);
		}
		
	}
    
}
