/*
 * Parcelable holder for a list of ReportReason items, so the list can travel in an Intent or
 * Bundle. writeToParcel and CREATOR must write and read this one list in the same form.
 */
package social.ibananas.cn.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReportReasonList implements Parcelable {
    private ArrayList<ReportReason> reportReason;

    public ReportReasonList() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(reportReason);
    }

    public static final Creator<ReportReasonList> CREATOR = new Creator<ReportReasonList>() {
        @Override
        public ReportReasonList createFromParcel(Parcel source) {
            ReportReasonList result = new ReportReasonList();
            // Reads back what writeToParcel wrote. ReportReason's class loader is needed so the
            // elements can be rebuilt, and each element must be a type the parcel's generic list
            // writer accepts.
            result.setReportReason(source.readArrayList(ReportReason.class.getClassLoader()));
            return result;
        }

        @Override
        public ReportReasonList[] newArray(int size) {
            return new ReportReasonList[size];
        }
    };

    public ArrayList<ReportReason> getReportReason() {
        return reportReason;
    }

    public void setReportReason(ArrayList<ReportReason> reportReason) {
        this.reportReason = reportReason;
    }
}
