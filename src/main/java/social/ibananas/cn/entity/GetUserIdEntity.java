/*
 * Carries a user id, a college id and an IsFirst string, and moves them through an Android Parcel.
 * writeToParcel writes the int and then the two Strings, and CREATOR reads them back into a new
 * instance in that same order. Any added field must be written and read at the same position.
 */
package social.ibananas.cn.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GetUserIdEntity implements Parcelable {
	private int userId;
	private String collegeId = "";
	private String IsFirst = "";
	@Override
	public int describeContents() {
		return 0;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getCollegeId() {
		return collegeId;
	}
	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}
	public String getIsFirst() {
		return IsFirst;
	}
	public void setIsFirst(String isFirst) {
		IsFirst = isFirst;
	}
	public static final Parcelable.Creator<GetUserIdEntity> CREATOR = new Parcelable.Creator<GetUserIdEntity>() {
		@Override
		public GetUserIdEntity createFromParcel(Parcel source) {
			GetUserIdEntity entity = new GetUserIdEntity();
			entity.setUserId(source.readInt());
			// A null written for either String reads back as null, which replaces the empty
			// default.
			entity.setCollegeId(source.readString());
			entity.setIsFirst(source.readString());
			return entity;
		}
		@Override
		public GetUserIdEntity[] newArray(int size) {
			return new GetUserIdEntity[size];
		}
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(collegeId);
		dest.writeString(IsFirst);
	}
}
