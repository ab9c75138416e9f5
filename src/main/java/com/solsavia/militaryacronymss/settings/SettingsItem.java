package com.solsavia.militaryacronymss.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry on a settings card: its title, icon drawable and item id (Settings.SETTINGS_ITEM_*).
 * Parcelable because SettingsHeader writes its list of items into a parcel.
 */
public class SettingsItem implements Parcelable {

    // Settings Item
    public static final String TAG = "SettingsItem";
    public String title;
    public int icon;
    public int id;

    public SettingsItem(String _title, int _icon, int _id) {
        super();
        title = _title;
        icon = _icon;
        id = _id;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    public SettingsItem(Parcel in) {
        title = in.readString();
        icon = in.readInt();
        id = in.readInt();
    }

    public static final Parcelable.Creator<SettingsItem> CREATOR = new Parcelable.Creator<SettingsItem>() {
        @Override
        public SettingsItem createFromParcel(Parcel _in) {
            return new SettingsItem(_in);
        }

        @Override
        public SettingsItem[] newArray(int _size) {
            return new SettingsItem[_size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
        dest.writeInt(id);
    }
}
