/*
 * Downloads a file from a URL on a background thread into an APK on external storage and shows the
 * percentage in a notification. The tag, fixed in the constructor, picks both the notification
 * icon and the target file name. AsyncTask sets the order of calls: onPreExecute creates the
 * builder, doInBackground gets the NotificationManager and streams the body while publishing
 * percentages, onProgressUpdate refreshes the notification and adds an install action at 100, and
 * onPostExecute reports success through Complete.
 */
package com.renlarix.mobile2.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.renlarix.mobile2.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyUpdateTask extends AsyncTask<String, Integer, Integer> {
    private Context activity;
    private Complete complete;
    private NotificationManager nm;
    private NotificationCompat.Builder builder;
    private Notification nf;
    /**
     * 1 selects the app logo and renlarix.apk; 2 selects the tools logo and artTools.apk.
     */
    private  int tag = 1;

    public MyUpdateTask(Context activity,Complete complete,int tag) {
        this.activity = activity;
        this.complete = complete;
        this.tag = tag;
    }

    /**
     * 运行在UI线程中，在调用asyncTask的excecute方法后公执行
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only tags 1 and 2 create a builder; the progress updates later reuse this same builder,
        // so any other tag leaves it unset.
        if (tag ==1){
            builder= new NotificationCompat.Builder(activity).setSmallIcon(R.mipmap.applogo)
                    .setContentInfo("下载中...")
                    .setContentTitle("正在下载");
        }else if (tag==2){
            builder= new NotificationCompat.Builder(activity).setSmallIcon(R.mipmap.apptools_logo)
                    .setContentInfo("下载中...")
                    .setContentTitle("正在下载");
        }
        nf = builder.build();
    }

    /**
     * 运行在子线程中，可以执行耗时操作
     * 在onPreExecute()完成后立即执行
     * doInBackground()执行结束后会将结果做为onPostExecute()的参数
     */
    @Override
    protected Integer doInBackground(String... params) {
        // Obtained here, before any publishProgress call, so onProgressUpdate can use it on the UI
        // thread.
        nm = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
        HttpURLConnection con = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(params[0]);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            // Any status other than 200 skips the download, and the method ends with result 0.
            if (con.getResponseCode() == 200) {
                // The length is -1 when the server does not send it; the percentage then stays 0,
                // and no progress is ever published.
                int fileLength = con.getContentLength();//获取文件总长度
                is = con.getInputStream();
                if (tag ==1){
                    os = new FileOutputStream(Environment.getExternalStorageDirectory() + "/renlarix.apk");
                }else if (tag==2){
                    os = new FileOutputStream(Environment.getExternalStorageDirectory() + "/artTools.apk");

                }
                byte[] buf = new byte[1024 * 1024 * 10];
                int len = 0;
                long total = 0;
                int i = 0;
                int lastProgress = 0;
                while ((len = is.read(buf)) != -1) {
                    total += len;
                    if (fileLength > 0) {
                        // total is a long, so total*100 cannot overflow; for example, 3,000,000 of
                        // 6,000,000 bytes gives 50.
                        i = (int) (total * 100 / fileLength);
                    }
                    // Publishing only when the percentage changes limits updates to at most 100,
                    // however many reads occur.
                    if (i != lastProgress) {
                        lastProgress = i;
                        publishProgress(lastProgress);
                    }
                    os.write(buf, 0, len);
                }
                // The finally block still closes both streams and disconnects before this value
                // reaches onPostExecute.
                return 1;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return 0;
    }

    /**
     * 在后台更新进度条进度
     * publicProgress方法后，执行这个方法
     * 运行在ui线程
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Notification id 0 is reused, so each update replaces the same notification.
        builder.setProgress(100, values[0], false);
        nf = builder.build();
        nm.notify(0, nf);
        Log.d("TAG", "onProgressUpdate: "+values[0]);
        // At 100 the builder gains an install action that points at the tag's file; in this step,
        // any tag other than 2 maps to renlarix.apk.
        if (values[0]==100){
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setDataAndType(Uri.fromFile(new java.io.File(Environment.getExternalStorageDirectory(),
                    tag == 2 ? "artTools.apk" : "renlarix.apk")), "application/vnd.android.package-archive");
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("下载完成").setContentText("点击安装").setContentIntent(pendingIntent);
            nf = builder.build();
            nm.notify(0, nf);
        }

    }

    /**
     * 运行在主线程中
     * doInBackground()结束后执行
     * 参数为doInBackground()中return的值
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Only result 1 calls back and shows the toast; a failed download produces neither.
        if (result == 1) {
            complete.downLoadComplete(true, tag);
            Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
        }
    }

    public interface Complete {
        public void downLoadComplete(boolean isOver, int tag);
    }


}
