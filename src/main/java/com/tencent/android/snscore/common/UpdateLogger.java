/*
 * Downloads an apk from a URL to external storage on a background thread. When the download is
 * complete it opens the system installer and closes the calling activity. starDownLoadLogger
 * creates a Handler on the caller's thread plus a worker that runs startToDownloadLoginAPK. The
 * worker sends start, progress, success and each kind of failure to that Handler as Message codes.
 * The Handler then updates a progress layout, sends usage reports and finishes the activity on
 * failure. The context must be an Activity, because both paths cast it.
 */
package com.tencent.android.snscore.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载登录器
 */
public class UpdateLogger {
	
	/**
	 * Message codes from the download worker to DownLoadHandle. Each failure code leads to one
	 * update_* report event.
	 */
	private static final int DOWN_LOGGER_START =0;
	private static final int DOWN_LOGGER_EXCEPTION =1;
	private static final int DOWN_LOGGER_PROCESS =2;
	private static final int DOWN_LOGGER_SUCC =3;
	private static final int DOWN_LOGGER_CONNECT_EXCEPTION =4;
	private static final int DOWN_LOGGER_SDCARD_CANNOT_ACCESS =5;
	private static final int DOWN_LOGGER_SYS_EXCEPTION =6;
	
	private static final String LOG_TAG ="UpdateLogger";
	
	//实例
	private static UpdateLogger mInstance;
	
	/**
	 * get Instance
	 * @return UpdateLogger
	 */
	public static UpdateLogger getInstance(){
		// Creates one shared instance on first use. The instance keeps no download state, since
		// each download gets its own handler and thread.
		if(mInstance == null ){
			mInstance = new UpdateLogger();
		}
		return mInstance;
	}
	
	/**开始下载登录器*/
	public void starDownLoadLogger(Context context, String dUrl){
		// Needs both a context and a URL that ComUtil.ckIsEmpty accepts. With a context but no
		// URL, the user sees a warning and the activity closes. With no context, nothing happens.
		if(null != context && !ComUtil.ckIsEmpty(dUrl)){
			// Built here, not in the worker, so the Handler binds to this thread's Looper and its
			// view updates run on that thread.
			DownLoadHandle downH = new DownLoadHandle(context);
			DownLoggerThread dThread = new DownLoggerThread(context, downH, dUrl);
			Thread t = new Thread(dThread);
			t.start();
		}else if(null != context){
			ComUtil.showWaningToast(context, context.getString(R.string.comm_exception));
			((Activity)context).finish();
		}
	}
	
	/**开始下载登录器*/
	public boolean startToDownloadLoginAPK(final Context context,final Handler downHandle,
														final String apkurl)
	{
		// Returns true only after the whole body is saved and the installer is started. Every
		// failure path also sends a message, so the Handler learns the outcome either way.
		boolean bRet = false;
		try 
		{
			URL url = new URL(apkurl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			// Connecting and reading each time out after 6000 ms. A timeout raises an IOException
			// and ends as a connect-exception message.
			c.setConnectTimeout(6000);
			c.setReadTimeout(6000);
			c.setDoOutput(false);
			c.connect();
			// getContentLength gives -1 when no length is sent. Without a positive size, neither
			// the progress maximum nor the final completeness check can work, so this is treated
			// as a connect failure.
			int fileSize = c.getContentLength();
			if(fileSize <=0 ){
				Logger.error(LOG_TAG,"download logger error, fileSize is:"+fileSize);
				downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_CONNECT_EXCEPTION,0));
				bRet =false;
			}else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				//判断SDCARD 是否被MOUNT
				Logger.error(LOG_TAG,"download logger error, sdcard unmonted");
				// Checked before any file is touched, so an unmounted card leaves nothing behind.
				downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_SDCARD_CANNOT_ACCESS,0));
				bRet =false;
			}else{
				//开始下载
				//创建文件的目录
				File sdCardDir = Environment.getExternalStorageDirectory();
		        String PATH = sdCardDir.getAbsolutePath() + "/downloads/";
		        File fPath = new File(PATH);
		        if (!fPath.exists()) 
		        {
		        	fPath.mkdirs();
		        }
		        
		        // Any earlier download under the same fixed name is removed before writing starts.
		        File outputFile = new File(PATH+"QQGameEngine.apk"); 
		        if(outputFile.exists()){
		        	outputFile.delete();
		        	Logger.debug("on UpdateLogger.startToDownloadLoginAPK delete file succ");
		        }
		        
		        //开始下载APK
		        FileOutputStream fos = new FileOutputStream(outputFile); 
		        
		        InputStream is = c.getInputStream();  
		        if(is!=null) 
		        {
		        	//收到的字节数
		        	int revFileSize = 0;		        	
		            byte[] buffer = new byte[1024]; 
		            int tmpLen = 0;
					// Sent once before the loop so the Handler can set up the progress views and
					// the bar maximum before any progress arrives. The int is boxed into msg.obj,
					// and the Handler casts it back to Integer.
					downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_START, fileSize));
		            // read returns -1 at the end of the stream. Each chunk of up to 1024 bytes
		            // adds to the running total, which is sent as progress. For example, a
		            // 2500-byte body read in full chunks gives the totals 1024, 2048 and 2500.
		            while ((tmpLen = is.read(buffer)) >= 0)
		            { 
		            	fos.write(buffer,  0, tmpLen);
		            	revFileSize +=tmpLen;
		            	downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_PROCESS, revFileSize));
		            } 
		            // 完毕，关闭所有链接 
		            fos.close(); 
		            is.close(); 
		            
		            Logger.debug(LOG_TAG,"revSize:"+revFileSize+"fileSize:"+fileSize);
		            
		            
		            // Completeness check. With a Content-Length of 2500 and a stream that ends at
		            // 2048 bytes, this sends the exception message and returns false, and the
		            // partial file stays on disk.
		            if(revFileSize == fileSize){
		            	//下载成功
		            	Tencent.getInstance().doSmartReportAsync(CommConfig.REPORT_UPDATE_ID,
		  		        		""+CommConfig.gReportMapCode.get(CommConfig.REPORT_UPDATE_SUCC)+"&"+
		  		        		CommConfig.REPORT_UPDATE_SUCC);
		            	// Follows the success report, whose second argument is the code, "&" and
		            	// the event, here "0&update_succ".
		            	downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_SUCC, 0));
			        	//安装APK
			        	Intent promptInstall = new Intent(Intent.ACTION_VIEW);
			        	// The package-archive MIME type routes this view intent to the package
			        	// installer.
			        	promptInstall.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
			        	context.startActivity(promptInstall);
			        	((Activity)context).finish();
			        	bRet = true;
		            }else{
		            	Logger.error(LOG_TAG,"download logger failed. because revFileSize != fileSize!");
		            	downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_EXCEPTION, 0));
		            	bRet = false;
		            }
		        }else{
		        	Logger.error(LOG_TAG,"download logger error, getInputStream is null.");
		        	downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_SYS_EXCEPTION,0));
		        	bRet = false;
		        }
			}
		} 
		catch (IOException e) 
		{
			// Any IOException ends here, including a malformed URL, a timeout or a failure to
			// create the file. It becomes a connect-exception message and a false result.
			Logger.error(LOG_TAG, e.getMessage());
			downHandle.sendMessage(Message.obtain(downHandle,DOWN_LOGGER_CONNECT_EXCEPTION,0));
			bRet = false;
		}
		return bRet;
	}

	/**下载登录器的线程*/
	private class DownLoggerThread extends Thread
	{
    	/**
    	 * Copies of starDownLoadLogger's arguments, kept for run.
    	 */
    	Context context = null;
    	DownLoadHandle dHandle = null;
    	String downLoggerUrl = "";
    	DownLoggerThread(Context context, DownLoadHandle downHandle, String dUrl){
    		this.context = context;
    		this.dHandle = downHandle;
    		this.downLoggerUrl = dUrl;
    	}
    	 @Override   
         public void run()   
         {   
    		 // The boolean result is ignored. The outcome reaches the user only through the
    		 // Handler's messages.
    		 startToDownloadLoginAPK(this.context,this.dHandle, this.downLoggerUrl);
         }
	}
	
	/**
	 * 下载登录的handle
	 */
	private class DownLoadHandle extends Handler
	{
		/**
		 * pb and tv stay null until DOWN_LOGGER_START. The worker always sends that message before
		 * the progress, success and size-mismatch messages that use them.
		 */
		private Context context = null;
		int fileSize = 0;
		int revFileSize = 0;
		
		ProgressBar pb;
		TextView tv;
		public DownLoadHandle( Context context){
			this.context = context;
		}
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_LOGGER_START:
				((Activity) context).setContentView(R.layout.download_logger_process_layout);
				pb = (ProgressBar) ((Activity) context).findViewById(R.id.down_pb);
				tv = (TextView) ((Activity) context).findViewById(R.id.dwon_tv);
				// The content length from the worker, used as the bar maximum so that progress
				// values are counted in bytes.
				fileSize = (Integer) msg.obj;
				tv.setText(context.getString(R.string.download_progress));
				pb.setProgress(0);
				pb.setMax(fileSize);
				break;
			case DOWN_LOGGER_EXCEPTION:
				// Reports "-10003&update_exception". The activity stays open and the message is
				// shown in the progress view.
				Tencent.getInstance().doSmartReportAsync(CommConfig.REPORT_UPDATE_ID,
		        		""+CommConfig.gReportMapCode.get(CommConfig.REPORT_UPDATE_EXCEPTION)+"&"+
		        		CommConfig.REPORT_UPDATE_EXCEPTION);
				tv.setText(context.getString(R.string.download_exception));
				break;
			case DOWN_LOGGER_PROCESS:
				revFileSize = (Integer) msg.obj;
				pb.setProgress(revFileSize);
				tv.setText(context.getString(R.string.download_progress));
				break;
			case DOWN_LOGGER_SUCC:
				tv.setText(context.getString(R.string.download_completed));
				break;
			// Connect, storage and system failures can arrive before DOWN_LOGGER_START, when tv
			// does not exist yet. So each one reports its code, shows a toast and finishes the
			// activity instead.
			case DOWN_LOGGER_CONNECT_EXCEPTION:
				Tencent.getInstance().doSmartReportAsync(CommConfig.REPORT_UPDATE_ID,
		        		""+CommConfig.gReportMapCode.get(CommConfig.REPORT_UPDATE_CONNECT_EXCEPTION)+"&"+
		        		CommConfig.REPORT_UPDATE_CONNECT_EXCEPTION);
				ComUtil.showWaningToast(context, context.getString(R.string.comm_connect_exception));
				((Activity)context).finish();
				break;
			case DOWN_LOGGER_SDCARD_CANNOT_ACCESS:
				Tencent.getInstance().doSmartReportAsync(CommConfig.REPORT_UPDATE_ID,
		        		""+CommConfig.gReportMapCode.get(CommConfig.REPORT_UPDATE_SDCARD_CANNOT_ACCESS)+"&"+
		        		CommConfig.REPORT_UPDATE_SDCARD_CANNOT_ACCESS);
				ComUtil.showWaningToast(context, context.getString(R.string.no_permission_access_sdcard));
				((Activity)context).finish();
				break;
			case DOWN_LOGGER_SYS_EXCEPTION:
				Tencent.getInstance().doSmartReportAsync(CommConfig.REPORT_UPDATE_ID,
		        		""+CommConfig.gReportMapCode.get(CommConfig.REPORT_UPDATE_SYS_EXCEPTION)+"&"+
		        		CommConfig.REPORT_UPDATE_SYS_EXCEPTION);
				ComUtil.showWaningToast(context, context.getString(R.string.comm_exception));
				((Activity)context).finish();
				break;
			default:
				break;
			}	
			// Runs after every case, including unknown codes, which do nothing else.
			super.handleMessage(msg);
		}
	}
}
