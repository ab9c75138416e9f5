/*
 * A titled, parcelable group of settings items shown as one card in the settings list.
 * SettingsFragment saves and restores whole lists of these when its state is saved and recreated.
 */
package com.solsavia.militaryacronymss.settings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SettingsHeader implements Parcelable {

    // Settings Header
    public static final String TAG = "SettingsHeader";
    public String title;
    public int id;
    public ArrayList<SettingsItem> listItems;

    public SettingsHeader(String _title, int _id) {
        super();
        title = _title;
        id = _id;
        listItems = new ArrayList<>();
    }

    /**
     * Reads fields in the order writeToParcel writes them: title, id, then the item list. Changing
     * one order without the other corrupts restores. The class loader resolves the objects in the
     * list.
     */
    public SettingsHeader(Parcel in) {
        title = in.readString();
        id = in.readInt();
        listItems = in.readArrayList(SettingsHeader.class.getClassLoader());
    }

    public static final Parcelable.Creator<SettingsHeader> CREATOR = new Parcelable.Creator<SettingsHeader>() {
        @Override
        public SettingsHeader createFromParcel(Parcel _in) {
            return new SettingsHeader(_in);
        }

        @Override
        public SettingsHeader[] newArray(int _size) {
            return new SettingsHeader[_size];
        }
    };

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeList(listItems);
    }

    /**
     * Equality depends only on exact class and id, so two headers with the same id but different
     * titles or items compare equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (this.getClass() != object.getClass())
            return false;

        SettingsHeader card = (SettingsHeader) object;

        return this.id == card.id;
    }
}
