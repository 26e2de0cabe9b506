package com.solranor.pagerrecycler.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds info about a picture to be used as a header.
 * Also contains a url to an online image.
 */
public class HeaderPic implements Parcelable {
    /**
     * Only url is written to a Parcel, so caption and pic are null on any copy rebuilt from one.
     */
    private String caption;       //text underneath pic
    private String url;           //url to online hero pic
    private Drawable pic;         //the hero pic

    public HeaderPic() {

    }
    public String getCaption() {
        return caption;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "HeaderPic{" +
                "pic=" + pic +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * Must read fields in the same order writeToParcel writes them; today that is url alone.
     */
    protected HeaderPic(Parcel in) {
        url = in.readString();
    }

    public static final Creator<HeaderPic> CREATOR = new Creator<HeaderPic>() {
        @Override
        public HeaderPic createFromParcel(Parcel in) {
            return new HeaderPic(in);
        }

        @Override
        public HeaderPic[] newArray(int size) {
            return new HeaderPic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Drawable is not parcelled here; the receiver gets url only.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
