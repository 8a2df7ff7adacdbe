/*
 * Downloads a file on a new background thread into a folder under external storage and reports the
 * finished file's absolute path on the main thread. Each start spawns its own thread, but all of
 * them share one listener, which is read when the completion is delivered. On an IO failure the
 * error is logged, the partial file is removed and no callback is made.
 */
package social.ibananas.cn.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 语音文件缓存下载: url 下载到 SD卡 + dir + cacheName + ".amr",
 * 完成后在主线程回调 OnDownloadCompletedListener
 */
public class CachingFileUtils {

    private String dir;
    private Handler handler;
    private OnDownloadCompletedListener listener;

    /**
     * @param dir 相对 SD 卡根目录的缓存目录, 如 "/bananas/VoiceTemp/cache/"
     */
    public CachingFileUtils(Context context, String dir) {
        this.dir = dir;
        // A Handler on the main looper makes the posted completion run on the UI thread, whatever
        // thread start was called from.
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * 在子线程下载; 先写到 .tmp, 完整下载后再改名, 避免播放半个文件
     */
    public void start(final String url, final String cacheName) {
        new Thread() {
            @Override
            public void run() {
                File folder = new File(Environment.getExternalStorageDirectory().getPath() + dir);
                folder.mkdirs();
                final File file = new File(folder, cacheName + ".amr");
                File temp = new File(folder, cacheName + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Waits at most 10 s to connect and 20 s between reads before an IOException
                    // ends the download.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    temp.renameTo(file);
                } catch (IOException e) {
                    BananasLoger.debug("语音下载失败: " + url + " " + e);
                    // Removes whatever partial data reached the .tmp file; the listener is not
                    // called for this download.
                    temp.delete();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 调用方在 start 之后才设置监听
                        if (listener != null) {
                            listener.onDownloadCompleted(file.getAbsolutePath());
                        }
                    }
                });
            }
        }.start();
    }

    public void setdownloadCompletedListener(OnDownloadCompletedListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadCompletedListener {
        /**
         * @param fileName 下载好的文件的完整路径
         */
        void onDownloadCompleted(String fileName);
    }
}
