/*
 * Holds one playable item (name, stream url, image, description, id, api_id, a favourite flag and
 * a category number) and lets it travel between activities as a Parcelable, as MainActivity does
 * with its channel list extra. Each constructor fills a different subset of fields, and any field
 * a constructor skips keeps its Java default: null strings, false or 0. The Parcel constructor
 * must read the fields in the same order that writeToParcel writes them, and CREATOR is what the
 * Android runtime uses to rebuild instances from a Parcel.
 */
package com.welderix.tv.popular.Entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
    private String id;
    private String name;
    private String url;
    private String img;
    private String desc;
    private String api_id;
    private boolean isFav;
    private int categ;
    public Channel(String name, String url, String img, String desc, boolean isFav) {
        this.name = name;
        this.url = url;
        this.img = img;
        this.desc = desc;
        this.isFav = isFav;
    }

    public Channel(String id, String name, String url, String img, String desc){
        this.name = name;
        this.url = url;
        this.img = img;
        this.desc = desc;
        this.id = id;
        this.isFav = false;
    }

    public Channel(String id, String name, String url, String img, String desc, int categ){
        this.name = name;
        this.url = url;
        this.img = img;
        this.desc = desc;
        this.id = id;
        this.categ = categ;
        this.isFav = false;
    }

    /**
     * Unlike the other constructors, this one leaves isFav and categ untouched, so they stay false
     * and 0.
     */
    public Channel(String id, String name, String url, String img, String desc, String api_id){
        this.name = name;
        this.url = url;
        this.img = img;
        this.desc = desc;
        this.id = id;
        this.api_id = api_id;
    }

    /**
     * Reads name, url, img, desc, id, api_id, then isFav as a byte, then categ, in exactly
     * writeToParcel's order; changing one side without the other shifts every later value into the
     * wrong field.
     */
    protected Channel(Parcel in) {
        name = in.readString();
        url = in.readString();
        img = in.readString();
        desc = in.readString();
        id = in.readString();
        api_id = in.readString();
        // writeToParcel only ever writes 0 or 1 here, so 1 restores true and 0 restores false.
        isFav = in.readByte() != 0;
        categ = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getApi_id() {
        return api_id;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isFav() {
        return isFav;
    }

    public int getCateg() {
        return categ;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(img);
        parcel.writeString(desc);
        parcel.writeString(id);
        parcel.writeString(api_id);
        // The boolean is stored as a single byte because it is written with writeByte; the Parcel
        // constructor turns any nonzero byte back into true.
        parcel.writeByte((byte) (isFav ? 1 : 0));
        parcel.writeInt(categ);
    }
}
