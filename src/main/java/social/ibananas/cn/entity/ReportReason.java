package social.ibananas.cn.entity;

import java.io.Serializable;

/**
 * 举报理由 (reportReasonList/reportReason). Serializable because ReportReasonList writes the list into a Parcel.
 */
public class ReportReason implements Serializable {
    /**
     * This is fixed at 1L so that serialized lists in a Parcel still read back after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
