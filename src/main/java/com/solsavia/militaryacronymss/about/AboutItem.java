/*
 * Parcelable about entry that holds a title, a subtitle, an intent string and a raw map of extras,
 * filled in by AboutParser. writeToParcel and the Parcel constructor handle the fields in the same
 * order (title, subtitle, intent, extras), and that order must stay matched. Equality depends only
 * on the title.
 */
package com.solsavia.militaryacronymss.about;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class AboutItem implements Parcelable {
    public static final String TAG = "AboutItem";

    public Map extras;
    public String title;
    public String intent;
    public String subTitle;

    /**
     * Defaults are empty strings and an empty map, so string concatenation on subTitle in the
     * parser works before any text is appended.
     */
    public AboutItem() {
        title = "";
        subTitle = "";
        intent = "";
        extras = new HashMap();
    }

    public AboutItem(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        intent = in.readString();
        extras = in.readHashMap(AboutItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(intent);
        dest.writeMap(extras);
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        AboutItem item = (AboutItem) obj;

        // Two items with the same title are equal even if their subtitles, intents or extras
        // differ.
        return title.equals(item.title);
    }

    public static final Parcelable.Creator<AboutItem> CREATOR = new Parcelable.Creator<AboutItem>() {
        @Override
        public AboutItem createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public AboutItem[] newArray(int size) {
            return newArrayOfSize(size);
        }

        public AboutItem fromParcel(Parcel in) {
            return new AboutItem(in);
        }

        public AboutItem[] newArrayOfSize(int size) {
            return new AboutItem[size];
        }
    };
}
