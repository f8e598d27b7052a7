/*
 * Describes one document file on the device: an optional content URI string, a file path, a title
 * with extension, creation and modification times, a size and a MIME type. It is Parcelable, so
 * writeToParcel and the Parcel constructor must agree on field order and type, and CREATOR
 * rebuilds instances from a parcel. The three Long fields are written with writeLong, which
 * unboxes them, so they must be non-null before the object is parceled. The string fields may be
 * null.
 */
package com.pritarel.alphaeggprinter.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VsonDocument implements Parcelable {

    /**
     * Stays null when the six-argument constructor is used, until setqContentUri is called;
     * parceling carries the null through.
     */
    private String qContentUri;//文件系统

    private String path; //文件路径
    private String title; //文件名，带后缀名
    private Long dateAdded; //文件创建日期
    private Long dateModify; //文件更新日期
    private Long size; //文件大小
    private String mimeType; //文件类型

    /**
     * The parameter order puts mimeType before size, unlike the seven-argument constructor, so
     * positional calls must be checked carefully; qContentUri is not set here.
     */
    public VsonDocument(String path, String title, Long dateAdded, Long dateModify, String mimeType, Long size) {
        this.path = path;
        this.title = title;
        this.dateAdded = dateAdded;
        this.dateModify = dateModify;
        this.mimeType = mimeType;
        this.size = size;
    }

    public Long getDateAdded() {
        return dateAdded;
    }

    public Long getDateModify() {
        return dateModify;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public Long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getqContentUri() {
        return qContentUri;
    }



    public void setDateAdded(Long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModify(Long dateModify) {
        this.dateModify = dateModify;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setqContentUri(String qContentUri) {
        this.qContentUri = qContentUri;
    }

    /**
     * Wraps each value in single quotes, numbers included, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "VsonDocument{" +
                "qContentUri='" + qContentUri + "', " +
                "path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", dateAdded='" + dateAdded + '\'' +
                ", dateModify='" + dateModify + '\'' +
                ", size='" + size + '\'' +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes qContentUri, path, title, dateAdded, dateModify, size, mimeType in that order; each
     * Long is auto-unboxed, so a null one throws NullPointerException here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qContentUri);
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.dateModify);
        dest.writeLong(this.size);
        dest.writeString(this.mimeType);
    }

    public VsonDocument(String qContentUri, String path, String title, Long dateAdded, Long dateModify, Long size, String mimeType) {
        this.qContentUri = qContentUri;
        this.path = path;
        this.title = title;
        this.dateAdded = dateAdded;
        this.dateModify = dateModify;
        this.size = size;
        this.mimeType = mimeType;
    }

    /**
     * Mirrors the write order exactly; readLong results are boxed back into Long, so the time and
     * size fields read back are never null.
     */
    protected VsonDocument(Parcel in) {
        this.qContentUri = in.readString();
        this.path = in.readString();
        this.title = in.readString();
        this.dateAdded = in.readLong();
        this.dateModify = in.readLong();
        this.size = in.readLong();
        this.mimeType = in.readString();
    }

    public static final Parcelable.Creator<VsonDocument> CREATOR = new Parcelable.Creator<VsonDocument>() {
        @Override
        public VsonDocument createFromParcel(Parcel source) {
            return new VsonDocument(source);
        }

        @Override
        public VsonDocument[] newArray(int size) {
            return new VsonDocument[size];
        }
    };
}
