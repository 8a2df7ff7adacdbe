/*
 * Carries a loading int and a download error flag, both set by the constructor and changeable
 * later through setters. The inherited homeType stays 0 unless set.
 */
package social.ibananas.cn.event;

public class DownLoadEvent extends BaseEvent {

    private int loading;

    private boolean downloadError;

    public DownLoadEvent(int loading, boolean downloadError) {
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
