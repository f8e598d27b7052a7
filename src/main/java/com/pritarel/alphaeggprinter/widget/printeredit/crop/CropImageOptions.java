/*
 * Holds every setting for one crop, with its defaults, and flattens them into a Parcel so they can
 * ride in the intent that starts a crop screen. The Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them. Any new field must be written and read at the same
 * position in both, or every later field is misread.
 */
package com.pritarel.alphaeggprinter.widget.printeredit.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a crop: how the crop window looks and where and how the cropped image is written.
 */
public class CropImageOptions implements Parcelable {
    /**
     * Guidelines and CropShape each have a single constant, so these defaults are also the only
     * possible values.
     */
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    /** Gap between the image edge and the first crop window, as a part of the image size. */
    public float initialCropWindowPaddingRatio = 0.1f;
    public boolean showCropOverlay = true;
    public boolean autoZoomEnabled = true;
    public boolean multiTouchEnabled = false;
    public boolean allowRotation = true;
    public boolean allowFlipping = true;
    public boolean allowCounterRotation = false;
    /** Crop without writing an image: the caller only gets the crop window and rotation. */
    public boolean noOutputImage = false;
    public Uri outputUri = Uri.EMPTY;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Passed to Bitmap.compress as its quality, from 0 to 100.
     */
    public int outputCompressQuality = 90;
    public int outputRequestWidth = 0;
    public int outputRequestHeight = 0;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    /**
     * Null by default; writeParcelable and readParcelable carry a null through unchanged.
     */
    public Rect initialCropWindowRectangle;
    /** Rotation applied once the image is loaded; -1 keeps it as loaded. */
    public int initialRotation = -1;
    /** Step of the rotate buttons, in degrees. */
    public int rotationDegrees = 90;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        // Enums travel as ordinals, so reordering constants changes what a stored value reads back
        // as. An ordinal past the end throws ArrayIndexOutOfBoundsException.
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        initialCropWindowPaddingRatio = in.readFloat();
        // Each boolean is one byte, 1 for true and 0 for false.
        showCropOverlay = in.readByte() != 0;
        autoZoomEnabled = in.readByte() != 0;
        multiTouchEnabled = in.readByte() != 0;
        allowRotation = in.readByte() != 0;
        allowFlipping = in.readByte() != 0;
        allowCounterRotation = in.readByte() != 0;
        noOutputImage = in.readByte() != 0;
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        // The compress format travels by its name, so valueOf needs that constant to exist on the
        // reading side.
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        initialCropWindowRectangle = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        rotationDegrees = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(guidelines.ordinal());
        dest.writeInt(cropShape.ordinal());
        dest.writeFloat(initialCropWindowPaddingRatio);
        dest.writeByte((byte) (showCropOverlay ? 1 : 0));
        dest.writeByte((byte) (autoZoomEnabled ? 1 : 0));
        dest.writeByte((byte) (multiTouchEnabled ? 1 : 0));
        dest.writeByte((byte) (allowRotation ? 1 : 0));
        dest.writeByte((byte) (allowFlipping ? 1 : 0));
        dest.writeByte((byte) (allowCounterRotation ? 1 : 0));
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeParcelable(outputUri, flags);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        dest.writeParcelable(initialCropWindowRectangle, flags);
        dest.writeInt(initialRotation);
        dest.writeInt(rotationDegrees);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used when the crop screen reads the options back out of the bundle.
     */
    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
