/*
 * Receives progress and result events for a download task, identified by the id returned from
 * DownloadManagerPro.addTask.
 */
package social.ibananas.cn.utils.majid.report.listener;

/**
 * DownloadManagerPro 的下载回调, 在下载线程中调用
 */
public interface DownloadManagerListener {

    /**
     * Sent once before any data is read; a task skipped because its file already exists never gets
     * this event.
     */
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    /**
     * @param percent          0-100
     * @param downloadedLength 已下载字节数
     */
    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    /**
     * 数据接收完毕
     */
    void OnDownloadFinished(long taskId);

    /**
     * 开始把临时文件整理为目标文件
     */
    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    /**
     * 目标文件已可用
     */
    void OnDownloadCompleted(long taskId);

    /**
     * 网络出错, 下载中止
     */
    void connectionLost(long taskId);
}
