/*
 * Downloads files in background threads. init must run first, since it fixes the target folder and
 * the listener. addTask then records a URL and target file and hands back its list index as the
 * id, and startDownload creates the folder on the calling thread before streaming into a .temp
 * file on a new thread. After the stream ends, the temp file replaces the target and the listener
 * hears finished, rebuild start, rebuild finished and completed, in that order.
 */
package social.ibananas.cn.utils.majid.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.utils.majid.report.listener.DownloadManagerListener;

/**
 * 简单的后台下载器 (接口沿用 Android-Download-Manager-Pro):
 * 每个任务在自己的线程里用一个 HttpURLConnection 下载 (不分块),
 * 先写临时文件, 完成后改名为 SD卡/目录/saveName.apk, 过程中回调 DownloadManagerListener
 */
public class DownloadManagerPro {

    private String saveFolder;
    private DownloadManagerListener listener;
    /**
     * Tasks are never removed, so an id stays the index of its task for the life of this object.
     */
    private List<Task> tasks = new ArrayList<>();

    public DownloadManagerPro(Context context) {
    }

    /**
     * @param saveFolder 相对 SD 卡根目录的保存目录, 如 "/bananas/apktemp"
     * @param maxChunks  分块数 (本实现总是单线程下载)
     */
    public void init(String saveFolder, int maxChunks, DownloadManagerListener listener) {
        this.saveFolder = Environment.getExternalStorageDirectory().getPath() + saveFolder;
        this.listener = listener;
    }

    /**
     * 添加任务, 返回任务 id; 文件保存为 saveName.apk (只用来下载新版本安装包)
     *
     * @param overwrite 为 false 且文件已存在时不再下载
     * @param priority  未使用
     */
    public int addTask(String saveName, String url, boolean overwrite, boolean priority) {
        Task task = new Task();
        task.url = url;
        task.file = new File(saveFolder, saveName + ".apk");
        task.overwrite = overwrite;
        tasks.add(task);
        return tasks.size() - 1;
    }

    /**
     * 在后台线程开始下载
     *
     * @throws IOException 保存目录无法创建时
     */
    public void startDownload(final int taskId) throws IOException {
        final Task task = tasks.get(taskId);
        File folder = task.file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        new Thread() {
            @Override
            public void run() {
                // An existing file with overwrite off counts as done: only OnDownloadCompleted is
                // called, with no started event.
                if (task.file.exists() && !task.overwrite) {
                    listener.OnDownloadCompleted(taskId);
                    return;
                }
                File temp = new File(task.file.getPath() + ".temp");
                listener.OnDownloadStarted(taskId);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // getContentLength is -1 when the server sends no length; total then stays
                    // non-positive and no progress callbacks are made.
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        downloaded += len;
                        // Reports only when the whole percent changes. With total 1000000, the
                        // first 8192-byte chunk reports 0.8192 because lastPercent starts at -1,
                        // and the next report comes once the whole percent reaches 1.
                        if (total > 0 && (int) (downloaded * 100 / total) != lastPercent) {
                            lastPercent = (int) (downloaded * 100 / total);
                            listener.onDownloadProcess(taskId, downloaded * 100.0 / total, downloaded);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    temp.delete();
                    // Network errors end here: the partial temp file is removed and connectionLost
                    // replaces all later callbacks.
                    listener.connectionLost(taskId);
                    return;
                }
                listener.OnDownloadFinished(taskId);
                listener.OnDownloadRebuildStart(taskId);
                // The old target is deleted first because renameTo may not replace an existing
                // file.
                task.file.delete();
                temp.renameTo(task.file);
                listener.OnDownloadRebuildFinished(taskId);
                listener.OnDownloadCompleted(taskId);
            }
        }.start();
    }

    private static class Task {
        String url;
        File file;
        boolean overwrite;
    }
}
