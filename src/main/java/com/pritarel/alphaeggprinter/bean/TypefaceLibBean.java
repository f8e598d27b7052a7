/*
 * Describes one entry in a font-library list: a display name, an int image resource id, an int
 * download status, a download URL and a local path. It implements Parcelable so an entry can be
 * passed between Android components. writeToParcel and the Parcel constructor must handle the five
 * fields in the same order, and CREATOR is the hook the framework uses to rebuild instances from a
 * parcel.
 */
package com.pritarel.alphaeggprinter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字库列表实体
 */
public class TypefaceLibBean implements Parcelable {

    private String name;//字库名
    private int resId;//字库资源图id
    private int downloadStatus;//字库状态
    private String downloadUrl;//字库下载链接
    private String localPath;//字库本地链接

    public TypefaceLibBean(String name, int resId, int downloadStatus, String downloadUrl, String localPath) {
        this.name = name;
        this.resId = resId;
        this.downloadStatus = downloadStatus;
        this.downloadUrl = downloadUrl;
        this.localPath = localPath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public TypefaceLibBean() {
    }



    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes name, resId, downloadStatus, downloadUrl, localPath in that order; reordering or
     * adding a field without changing the Parcel constructor the same way shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.resId);
        dest.writeInt(this.downloadStatus);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.localPath);
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them, and strings written as
     * null come back as null.
     */
    protected TypefaceLibBean(Parcel in) {
        this.name = in.readString();
        this.resId = in.readInt();
        this.downloadStatus = in.readInt();
        this.downloadUrl = in.readString();
        this.localPath = in.readString();
    }

    public static final Parcelable.Creator<TypefaceLibBean> CREATOR = new Parcelable.Creator<TypefaceLibBean>() {
        @Override
        public TypefaceLibBean createFromParcel(Parcel source) {
            return new TypefaceLibBean(source);
        }

        @Override
        public TypefaceLibBean[] newArray(int size) {
            return new TypefaceLibBean[size];
        }
    };
}
