/*
 * Downloads an APK from the URL in each start intent on a new background thread, saves it under
 * the upgrade download directory and shows its progress in a notification. When the download
 * finishes, it asks the system to open the file as a package. The worker thread never touches the
 * UI: it posts Messages to a Handler, with what -1 for an error, 1 for progress and 2 for
 * completion. The Handler then updates the notifications, the notification cache, the net logic's
 * downloading flag and toasts. Each download thread takes a new notification id from the flag
 * counter.
 */
package com.lanvato.underwear.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.utils.DirHelper;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @Description 下载服务类
 */
public class DownloadService extends Service {

    public final static String TAG = DownloadService.class.getSimpleName();

    /**
     * Maps a download URL to the notification last shown for it, so later progress updates for
     * that URL redraw the same object; only the Handler reads or writes it.
     */
    private Map<String, Notification> notificationCache = new HashMap<String, Notification>();

    /**
     * Set in onCreate, which runs before any start command, so it is ready before the Handler can
     * receive a message.
     */
    private NotificationManager notificationMrg;

    /**
     * Last Holder built by sendMsg; each message carries its own reference in msg.obj, and the
     * Handler reads only that.
     */
    private Holder holder;

    /**
     * Counter that each download thread increments before calling loadFile; the new value is the
     * notification id for that download's progress and error messages.
     */
    int flag = 0;

    /**
     * Payload a message carries to the Handler: url is the cache key, uri the saved file, count
     * the percent done, flag the notification id and notify the notification built in loadFile.
     */
    public class Holder {

        String  url;
        Uri     uri;
        int     count;
        int     flag;
        Notification notify;
    }

    private Handler handler = new Handler() {

                                @Override
                                public void handleMessage(Message msg) {

                                    Holder data = (Holder) msg.obj;
                                    if (!Thread.currentThread().isInterrupted()) {
                                        switch (msg.what) {
                                            // Error: clears the downloading flag, removes that
                                            // download's notification and toasts the text that
                                            // sendErrorMsg stored under "error".
                                            case -1:
                                                App.getInstance().getLogicManager().getNetLogic().setDownLoading(false);
                                                notificationMrg.cancel(data.flag);
                                                String error = msg.getData().getString("error");
                                                ToastUtils.showToast(error);
                                                break;
                                            case 1:
                                                Logger.i(
                                                        TAG,
                                                        String.format(
                                                                "handlemessage中的 case 1:data.count(%s),data.flag(%s)",
                                                                data.count, data.flag));
                                                // At 99 percent or more the progress notification is
                                                // cancelled instead of redrawn.
                                                if (data.count >= 99) {
                                                    notificationMrg.cancel(data.flag);
                                                    break;
                                                }

                                                // The first progress message for a URL starts from
                                                // the notification built in loadFile, and later ones
                                                // start from the cached one; both paths store the
                                                // returned object back under the URL.
                                                if (notificationCache.containsKey(data.url)) {
                                                    Notification notification = notificationCache.get(data.url);
                                                    Notification newNotification = displayNotificationMessage(
                                                            notification, data.count, data.flag, data.url);
                                                    notificationCache.put(data.url, newNotification);
                                                } else {// 进度条第一次更新
                                                    Notification noti = data.notify;
                                                    Notification newNotification = displayNotificationMessage(noti,
                                                            data.count, data.flag, data.url);
                                                    notificationCache.put(data.url, newNotification);
                                                }
                                                break;
                                            case 2:
                                                // Completion: clears the downloading flag, toasts
                                                // success and hands the saved file's Uri to
                                                // openfile.
                                                App.getInstance().getLogicManager().getNetLogic().setDownLoading(false);
                                                ToastUtils.showToast(R.string.update_version_success);
                                                Logger.i(TAG, "case 2中Uri ：  " + data.uri);
                                                openfile(data.uri);
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    super.handleMessage(msg);
                                };
                            };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand( final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The intent is dereferenced directly, and START_REDELIVER_INTENT below makes a restart
        // pass the original intent again rather than null.
        final String url = intent.getStringExtra("url");
        Logger.i(TAG, "Get intent:" + intent + "\nGet url from intent:" + url);
        // 使用线程下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The id is taken when the thread runs, so two starts produce two ids and two
                // separate notifications.
                loadFile(url, ++flag);
            }
        }).start();

        /*
         * START_STICKY_COMPATIBILITY：START_STICKY的兼容版本，但不保证服务被kill后一定能重启。
         * START_STICKY ：如果service进程被kill掉，保留service的状态为开始状态，但不保留递送的intent对象。随后系统会尝试重新创建service，由于服务状态为开始状态，所以创建服务后一定会调用onStartCommand(Intent,int,int)方法。如果在此期间没有任何启动命令被传递到service，那么参数Intent将为null。
         * START_NOT_STICKY：“非粘性的”。使用这个返回值时，如果在执行完onStartCommand后，服务被异常kill掉，系统不会自动重启该服务。
         * START_REDELIVER_INTENT：重传Intent。使用这个返回值时，如果在执行完onStartCommand后，服务被异常kill掉，系统会自动重启该服务，并将Intent的值传入。
         */
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Redraws the notification's own RemoteViews: the title becomes the app name, the text becomes
     * the percent and the bar shows count out of 100. It then posts the notification under id flag
     * and returns the same object for caching. Example: count 40 gives the text "40%" and a bar at
     * 40 of 100.
     */
    private Notification displayNotificationMessage(Notification notification, int count,int flag,String url) {
        RemoteViews contentView = notification.contentView;
        Logger.i(TAG, String.format("updata   flag==%s,count ==%s",flag,count));
        contentView.setTextViewText(R.id.n_title, getString(R.string.app_name));
        contentView.setTextViewText(R.id.n_text, new StringBuilder().append(count).append("%").toString());
        contentView.setProgressBar(R.id.n_progress, 100, count, false);
        notification.contentView = contentView;
        notificationMrg.notify(flag, notification);
        return notification;
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @Description 下载文件的方法
     * @param url
     */
    public void loadFile(String url ,int flag) {

        Intent notificationIntent = new Intent(getApplicationContext(), this.getClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        // 创建一个新的Notification
        long when = 100;
        // The starting view shows a preparing title, 0% and an empty bar; the Handler later
        // redraws this same object.
        Notification notification = new Notification(R.drawable.app_icon, getString(R.string.app_name), when);
        // An ongoing notification cannot be swiped away while the download is still updating it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_update_version_notification_item);
        contentView.setTextViewText(R.id.n_title, "准备下载");
        contentView.setTextViewText(R.id.n_text, "当前进度："+0+"% ");
        contentView.setProgressBar(R.id.n_progress, 100, 0, false);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;

        // Next fraction of the file, in steps of 0.1, at which a progress message is sent.
        double count = 0;
        HttpClient client = new DefaultHttpClient();
        HttpGet localHttpGet = new HttpGet(url);
        // Every request carries a "version" header taken from the net logic's app server info.
        localHttpGet.addHeader("version", App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getVersion());
        FileOutputStream fos = null;
        try {
            HttpResponse execute = client.execute(localHttpGet);
            // Only status 200 starts the download; any other status is reported through
            // sendErrorMsg with the status line as the text.
            if(execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                HttpEntity entity = execute.getEntity();
                // HttpEntity reports a negative length when the server sends none; then
                // total/length stays negative, never reaches count, and no progress message is
                // sent.
                double length = entity.getContentLength();
                InputStream get = entity.getContent();
                File file = null;
                if(get != null ){
                    // The file name is appended straight onto the directory string, giving the app
                    // name, an underscore, the current millis and ".apk".
                    file = new File(DirHelper.getDownloadUpgrade() +
                            String.format("%s_%s.apk", getResources().getString(R.string.app_name), System.currentTimeMillis()));
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    float total = 0;
                    while((ch = get.read(buf)) != -1){
                        fos.write(buf, 0, ch);
                        total += ch;
                        // 每增加10%才更新一次进度
                        if((total/length) >= count){
                            Logger.i(TAG, "读取字节循环中的count" + (total/length));
                            count += 0.1;
                            // Percent is truncated to an int; for example, 3072 of 5000 bytes
                            // gives 61.
                            int  i2 = (int) (100 * total / length);
                            sendMsg(1,i2,url,notification,flag,null);
                        }
                    }
                }
                Uri Url = Uri.fromFile(file);
                Logger.i(TAG, "下载完成，传递文件位置Url  " + Url);
                // The completion message carries the file's Uri, which the Handler passes to
                // openfile.
                sendMsg(2,0,url,notification,0,Url);
                fos.flush();
                if(fos != null){
                    fos.close();
                }
            }else{
                sendErrorMsg(url, flag, execute.getStatusLine().toString());
            }
        } catch (Exception e) {
            sendErrorMsg(url, flag, String.valueOf(e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // Shutting down the connection manager on every path releases the connections this
            // client opened.
            client.getConnectionManager().shutdown();
        }
    }
    /**
     * Builds a what -1 message whose Holder has only url and flag set; the error text goes in the
     * message bundle under "error", where the Handler reads it.
     */
    private void sendErrorMsg(String url, int flag, String error) {
        Message msg = new Message();
        msg.what = -1;
        Holder errorHolder = new Holder();
        errorHolder.url = url;
        errorHolder.flag = flag;
        msg.obj = errorHolder;
        Bundle data = new Bundle();
        data.putString("error", error);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    /**
     * Wraps the arguments in a new Holder and posts it, so the Handler runs on its own thread
     * rather than the download thread.
     */
    private void sendMsg(int what, int c, String url, Notification notification, int flag,  Uri uri) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = 0;
        holder = new Holder();
        holder.count = c;
        holder.url = url;
        holder.flag = flag;
        holder.notify = notification;
        holder.uri = uri;
        msg.obj = holder;

        handler.sendMessage(msg);
    }

    /**
     * @Description 打开文件
     * @param url
     */
    public void openfile(Uri url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(url, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
