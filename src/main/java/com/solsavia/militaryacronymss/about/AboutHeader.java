/*
 * Parcelable group of about entries that holds a title, an id and a list of AboutItem objects. The
 * fields are written and read in the same order (title, list, id), and that order must stay
 * matched in both methods. toString returns the title.
 */
package com.solsavia.militaryacronymss.about;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AboutHeader implements Parcelable {
    public static final String TAG = "AboutHeader";

    public ArrayList<AboutItem> listItems;
    public String title;
    public String id;

    /**
     * Starts with empty values rather than nulls.
     */
    public AboutHeader() {
        listItems = new ArrayList<>();
        title = "";
        id = "";
    }

    public AboutHeader(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        title = in.readString();
        // Items are rebuilt with this class's loader, which is in the same package as AboutItem,
        // so the item classes can be resolved.
        listItems = in.readArrayList(AboutHeader.class.getClassLoader());
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(listItems);
        dest.writeString(id);
    }

    @Override
    public String toString() {
        return title;
    }

    public static final Parcelable.Creator<AboutHeader> CREATOR = new Parcelable.Creator<AboutHeader>() {
        @Override
        public AboutHeader createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public AboutHeader[] newArray(int size) {
            return newArrayOfSize(size);
        }

        public AboutHeader fromParcel(Parcel in) {
            return new AboutHeader(in);
        }

        public AboutHeader[] newArrayOfSize(int size) {
            return new AboutHeader[size];
        }
    };
}
