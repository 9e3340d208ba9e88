/*
 * Downloads an APK in the background and reports it through a notification. versionUpdate packs
 * the file name into an Intent and starts this IntentService. onHandleIntent runs on the service's
 * worker thread and passes only the version-update action on to handleActionVersionUpdate, which
 * gets the NotificationManager and then calls down_file. down_file streams the file into the
 * public Downloads/SowEarn folder and shows an ongoing notification under NOTIFICATION_ID. It then
 * replaces that notification with one whose tap opens the file for installation.
 */
package com.ixlarex.sowearn.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateService extends IntentService {
    /**
     * false suppresses every LogUtil call that passes it; the download exception log passes true
     * and is always written.
     */
    private static final boolean isDebug = false;
    private static final String ACTION_VERSIONUPDATE = "com.ixlarex.sowearn.action.VERSIONUPDATE";
    private static final String ACTION_BAZ = "com.ixlarex.sowearn.action.BAZ";

    private static final String APK_URL = "com.ixlarex.sowearn.extra.APKURL";
    private static final String EXTRA_PARAM2 = "com.ixlarex.sowearn.extra.PARAM2";
    /**
     * Running count of bytes written by down_file; it is reset to 0 for each download and is not
     * shown in any notification.
     */
    private int downLoadFileSize;
    private static final int NOTIFICATION_ID = 2222;
    private int fileSize;
    private NotificationManager mNotificationManager;


    public static void versionUpdate(Context context, String apkUrl, String param2) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_VERSIONUPDATE);
        intent.putExtra(APK_URL, apkUrl);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    /**
     * Starts the service with ACTION_BAZ, which onHandleIntent does not act on, so such an intent
     * does nothing.
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_BAZ);
        intent.putExtra(APK_URL, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    public UpdateService() {
        super("版本升级");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_VERSIONUPDATE.equals(action)) {
                final String apkUrl = intent.getStringExtra(APK_URL);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionVersionUpdate(apkUrl, param2);
            }
        }
    }

    private void handleActionVersionUpdate(String apkUrl, String param2) {
        // Must run before down_file, which posts both notifications through mNotificationManager.
        notificationInit();
        LogUtil.v(isDebug, "onHandleIntent()", "开始更新");
        try {
            // apkUrl is appended to the base address as its path. IOExceptions from the download,
            // including the size check, are logged here and not rethrown.
            down_file("https://downloads.example/" + apkUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "SowEarn");
        } catch (IOException e) {
            LogUtil.v(true, "down_file_exception", e.getMessage());
        }
        LogUtil.v(isDebug, "onHandleIntent()", "更新完成");
    }

    public void down_file(String url, String path) throws IOException {
        LogUtil.v(isDebug, "down_file()", "into down_file");

        File dir = new File(path);
        // Proceeds when the folder exists or can be created; otherwise only a debug log marks the
        // failure, and isDebug suppresses it.
        if (dir.exists() || dir.mkdirs()) {

            // The saved file name is whatever follows the last '/'; for example, a URL ending in
            // /app.apk writes app.apk into path.
            String filename = url.substring(url.lastIndexOf("/") + 1);
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            // getContentLength gives -1 when the server sends no length, and this check turns
            // that, or a zero length, into an IOException before any file is created.
            this.fileSize = conn.getContentLength();
            if (this.fileSize <= 0) {
                is.close();
                throw new IOException("not get the file size");
            }
            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            FileOutputStream fos = new FileOutputStream(path + File.separator + filename);
            byte buf[] = new byte[1024];
            this.downLoadFileSize = 0;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle("正在下载中")
                    .setContentText("请稍候……")
                    .setContentIntent(getDefaultIntent(Notification.FLAG_AUTO_CANCEL))
                    .setTicker("开始下载")
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.mipmap.ic_launcher);

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            LogUtil.v(isDebug, "down_file()", "start receive file");
            try {
                // Copies in 1 KB chunks until read returns -1 at end of stream. On a read or write
                // error both streams are closed before the exception is rethrown to
                // handleActionVersionUpdate.
                while (true) {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    this.downLoadFileSize += numread;
                }
            } catch (IOException e) {
                fos.close();
                is.close();
                throw e;
            }
            LogUtil.v(isDebug, "down_file()", "stop receive file");

            NotificationCompat.Builder mBuilderFinish = new NotificationCompat.Builder(this);
            mBuilderFinish.setContentTitle("下载完成")
                    .setContentText("轻触这里安装")
                    .setContentIntent(getInstallIntent(Notification.FLAG_AUTO_CANCEL, path + "/" + filename))
                    .setTicker("下载完成")
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.mipmap.ic_launcher);

            // Reusing NOTIFICATION_ID replaces the ongoing download notification instead of adding
            // a second one.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilderFinish.build());

            // Streams are closed only after the finish notification is posted; a failure here is
            // logged, and the download still counts as done.
            try {
                fos.close();
                is.close();
            } catch (Exception ex) {
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
            LogUtil.v(isDebug, "down_file()", "quit down_file");

        } else {
            LogUtil.v(isDebug, "down_file()", "fail mkdirs()");
        }
    }

    private void notificationInit() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public PendingIntent getDefaultIntent(int flags) {
        Intent intent = new Intent(this, MainActivity.class);
        return PendingIntent.getActivity(this, 0, intent, flags);
    }

    /**
     * Builds an ACTION_VIEW intent for the file URI with the APK MIME type so that the system
     * package installer can handle it; request code 0 is shared with getDefaultIntent.
     */
    public PendingIntent getInstallIntent(int flags, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        return PendingIntent.getActivity(this, 0, intent, flags);
    }
}
