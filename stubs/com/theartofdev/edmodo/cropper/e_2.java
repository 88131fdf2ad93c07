package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the obfuscated name of Android-Image-Cropper 2.x's CropImageOptions (not served; see
 * {@link CropImageView}): the settings that CropImageActivity applies, under the fields it reads,
 * with the library's defaults. a cropShape, d guidelines, e scaleType, f showCropOverlay,
 * g showProgressBar, h autoZoomEnabled, i_3 multiTouchEnabled, j_3 maxZoom, l fixAspectRatio,
 * m/n aspectRatioX/Y, G outputCompressFormat, H outputCompressQuality, I/J outputRequestWidth/
 * Height, K outputRequestSizeOptions, L noOutputImage, R rotationDegrees.
 */
public class e_2 implements Parcelable {

    public CropImageView.CropShape a = CropImageView.CropShape.RECTANGLE;
    public CropImageView.Guidelines d = CropImageView.Guidelines.ON_TOUCH;
    public CropImageView.ScaleType e = CropImageView.ScaleType.FIT_CENTER;
    public boolean f = true;
    public boolean g = true;
    public boolean h = true;
    public boolean i_3 = false;
    public int j_3 = 4;
    public boolean l = false;
    public int m = 1;
    public int n = 1;
    public Bitmap.CompressFormat G = Bitmap.CompressFormat.JPEG;
    public int H = 90;
    public int I = 0;
    public int J = 0;
    public CropImageView.RequestSizeOptions K = CropImageView.RequestSizeOptions.NONE;
    public boolean L = false;
    public int R = 90;

    public e_2() {
    }

    protected e_2(Parcel in) {
        a = CropImageView.CropShape.values()[in.readInt()];
        d = CropImageView.Guidelines.values()[in.readInt()];
        e = CropImageView.ScaleType.values()[in.readInt()];
        f = in.readByte() != 0;
        g = in.readByte() != 0;
        h = in.readByte() != 0;
        i_3 = in.readByte() != 0;
        j_3 = in.readInt();
        l = in.readByte() != 0;
        m = in.readInt();
        n = in.readInt();
        G = Bitmap.CompressFormat.valueOf(in.readString());
        H = in.readInt();
        I = in.readInt();
        J = in.readInt();
        K = CropImageView.RequestSizeOptions.values()[in.readInt()];
        L = in.readByte() != 0;
        R = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a.ordinal());
        dest.writeInt(d.ordinal());
        dest.writeInt(e.ordinal());
        dest.writeByte((byte) (f ? 1 : 0));
        dest.writeByte((byte) (g ? 1 : 0));
        dest.writeByte((byte) (h ? 1 : 0));
        dest.writeByte((byte) (i_3 ? 1 : 0));
        dest.writeInt(j_3);
        dest.writeByte((byte) (l ? 1 : 0));
        dest.writeInt(m);
        dest.writeInt(n);
        dest.writeString(G.name());
        dest.writeInt(H);
        dest.writeInt(I);
        dest.writeInt(J);
        dest.writeInt(K.ordinal());
        dest.writeByte((byte) (L ? 1 : 0));
        dest.writeInt(R);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<e_2> CREATOR = new Creator<e_2>() {
        @Override
        public e_2 createFromParcel(Parcel in) {
            return new e_2(in);
        }

        @Override
        public e_2[] newArray(int size) {
            return new e_2[size];
        }
    };
}
