/*
 * Holds the result of the version check: whether an update is needed, the new version name, the
 * installer's address and the update notes.
 */
package social.ibananas.cn.entity;

/**
 * 版本检查结果 (key client).
 */
public class Version {
    /** 1 需要更新 */
    private int updateStatus;
    private String newVersion;
    /** 安装包地址 */
    private String fileUrl;
    /** 更新说明 */
    private String prompt;

    /**
     * The default 0, left when the reply omits the field, is not 1, so a check against 1 reads it
     * as no update.
     */
    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
