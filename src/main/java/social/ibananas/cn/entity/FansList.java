/*
 * Wraps a list of Fans so it can pass through an Android Parcel. writeToParcel writes the list
 * with writeList, and CREATOR builds a fresh FansList from readArrayList, so the list is the only
 * thing in the parcel.
 */
package social.ibananas.cn.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FansList implements Parcelable {
	private ArrayList<Fans> fans;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(fans);
	}

	public static final Parcelable.Creator<FansList> CREATOR = new Parcelable.Creator<FansList>() {  
        public FansList createFromParcel(Parcel source) {  
            FansList result = new FansList();  
            // The list read back is a new ArrayList, not the instance that was written.
            result.setFans(source.readArrayList(Group.class.getClassLoader()));
            return result;  
        }

		@Override
		public FansList[] newArray(int size) {
			return new FansList[size];
		}  
    };
	public ArrayList<Fans> getFans() {
		return fans;
	}

	public void setFans(ArrayList<Fans> fans) {
		this.fans = fans;
	}
}
