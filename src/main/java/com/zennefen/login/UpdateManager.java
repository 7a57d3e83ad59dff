/*
 * Downloads the update apk into app storage on a background thread while a progress dialog shows
 * the percent, then starts the package installer. The download thread only sets progress and sends
 * messages. The handler, running on the thread that built this object, updates the dialog,
 * dismisses it, and then installs or shows an error. Cancelling sets a flag that the loop checks
 * before each read.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;

// 软件更新：带进度的下载对话框，从服务器下载新apk到本应用的存储，下完后打开安装界面
public class UpdateManager {

	private Context mContext;
	private String apkUrl = BuildConfig.SERVER + "crhup.apk";//新版本apk地址
	private File apkFile;
	private ProgressDialog downloadDialog;
	private int progress;
	private boolean interceptFlag = false;//取消下载

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so UpdateManager has
	 * to be built on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
		apkFile = new File(context.getFilesDir(), "crhup.apk");
	}

	public void showDownloadDialog() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("软件版本更新");
		downloadDialog.setMessage("新版本下载中……");
		downloadDialog.setMax(100);
		// Back cannot close the dialog; only the cancel button stops the download.
		downloadDialog.setCancelable(false);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog.show();
		// Started after show, because the handler's messages update and dismiss this dialog.
		new Thread(mdownApkRunnable).start();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(apkUrl)).getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = new FileOutputStream(apkFile);
				long count = 0;
				byte buf[] = new byte[1024];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					count += numread;
					// Percent comes from the bytes read so far, so 1024 of 2048 gives 50; without
					// a positive length it stays 0.
					progress = length > 0 ? (int) (count * 100 / length) : 0;
					mHandler.sendEmptyMessage(DOWN_UPDATE);//更新进度
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				// After a cancel nothing is sent, so the install never starts.
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);//下载完成
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a failed write, dismisses the dialog and shows a toast.
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	//安装apk
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
