/*
 * Holds one gallery image's fields and makes them parcelable by hand, while Lombok generates the
 * getters, setters, equals, hashCode and toString and the no-argument constructor.
 */
package com.solnevel.imagegallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One gallery image: its address, thumbnail, texts and likes. Screens pass lists of them as
 * parcelable extras, and lists of lists as serializable ones.
 */
@Data
@NoArgsConstructor
public class Image implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String thumbnailUrl;
    private String description;
    private String price;
    private int likeCount;
    private boolean liked;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * garbles every field that follows.
     */
    protected Image(Parcel in) {
        url = in.readString();
        thumbnailUrl = in.readString();
        description = in.readString();
        price = in.readString();
        likeCount = in.readInt();
        liked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeInt(likeCount);
        // The boolean travels as a byte, 1 for liked and 0 otherwise; the reader treats any
        // nonzero byte as liked.
        dest.writeByte((byte) (liked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no flags.
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
