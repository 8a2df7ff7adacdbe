/*
 * Maps an image record to an ORMLite table and lets it cross an Android Parcel. The type is held
 * twice, as the IMAGE_TYPE enum and as its ordinal in imageType. imageType is the value that
 * counts: the constructor and both setters update both fields, and getImage_type rebuilds the enum
 * from it on every call.
 */
package social.ibananas.cn.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import social.ibananas.cn.db.DBEntity;

@DatabaseTable(tableName = "image_content")
public class ImageIndex extends DBEntity implements Parcelable{

	@DatabaseField(columnName = "image_content_id", generatedId = true)
	private int id;
	@DatabaseField
	private IMAGE_TYPE image_type;
	// 服务器存储的url地址
	@DatabaseField
	private String remote;
	// 本地存储的路径
	@DatabaseField
	private String storage;
	// image_type 的序号
	@DatabaseField
	private int imageType;

	/**
	 * A no-argument constructor, which ORMLite uses when it builds rows. It leaves imageType at 0,
	 * which getImage_type reads as Avatar.
	 */
	public ImageIndex(){

	}

	/**
	 * image_type must not be null, because ordinal() is called on it.
	 */
	public ImageIndex(String storage, String remote, IMAGE_TYPE image_type) {
		this.storage = storage;
		this.remote = remote;
		this.image_type = image_type;
		this.imageType = image_type.ordinal();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
		// imageType must be 0 or 1. Any other value makes values() throw
		// ArrayIndexOutOfBoundsException.
		this.image_type = IMAGE_TYPE.values()[imageType];
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getRemote() {
		return remote;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public IMAGE_TYPE getImage_type() {
		this.image_type = IMAGE_TYPE.values()[imageType];
		return image_type;
	}

	public void setImage_type(IMAGE_TYPE image_type) {
		this.image_type = image_type;
		this.imageType = image_type.ordinal();
	}

	/**
	 * Stored rows and parcels keep ordinals, so Avatar is 0 and IMAGE is 1. Reordering or
	 * inserting constants changes how existing data maps.
	 */
	public enum IMAGE_TYPE {
		// 头像
		Avatar,
		// 普通图片
		IMAGE;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id, imageType, storage and remote in that order, and createFromParcel reads them
		// in the same order. The enum itself is not written.
		dest.writeInt(id);
		dest.writeInt(imageType);
		dest.writeString(storage);
		dest.writeString(remote);
	}

	public static final Parcelable.Creator<ImageIndex> CREATOR = new Parcelable.Creator<ImageIndex>() {  
        public ImageIndex createFromParcel(Parcel source) {  

			int id = source.readInt();
			int imageType = source.readInt();
			String storage = source.readString();
			String remote = source.readString();

			ImageIndex image = new ImageIndex(storage,remote,ImageIndex.IMAGE_TYPE.IMAGE);
			// This replaces the IMAGE given to the constructor with the parcelled ordinal, so a
			// parcel carrying imageType 0 comes back as Avatar.
			image.setImageType(imageType);
			image.setId(id);

            return image;
        }

		@Override
		public ImageIndex[] newArray(int size) {  
            return new ImageIndex[size];  
        }  
    };
}
