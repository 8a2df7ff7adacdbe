/*
 * Carries a loading int and a download error flag, both set together by the constructor, like
 * DownLoadEvent. It does not extend BaseEvent, so it has no homeType.
 */
package social.ibananas.cn.event;

/**
 * 图片下载事件检测
 */

public class PicDownLoadEvent {

    private int loading;

    private boolean downloadError;

    public PicDownLoadEvent(int loading, boolean downloadError) {
        this.loading = loading;
        this.downloadError = downloadError;
    }

    public int getLoading() {
        return loading;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }

    public boolean isDownloadError() {
        return downloadError;
    }

    public void setDownloadError(boolean downloadError) {
        this.downloadError = downloadError;
    }
}
