/*
 * Holds one saved acronym and its definition, with a time stamp and a selection flag, and lets it
 * pass between Android components as a Parcelable; compareTo, equals and hashCode all key on the
 * acronym and definition, so time and selected never affect sorting or lookups.
 */
package com.solsavia.militaryacronymss.save;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ordered by acronym, then by definition. Equality compares both the definition and the acronym.
 */
public class SaveItem implements Parcelable, Comparable<SaveItem> {
    public String acronym;
    public String def;
    public boolean selected;
    /**
     * The no-argument constructor sets this to -1, and it stays -1 until a caller assigns a real
     * time.
     */
    public long time;
    private final String tag = "SaveItem";

    public SaveItem() {
        acronym = "";
        def = "";
        selected = false;
        time = -1;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: acronym, definition, time,
     * then a one-element boolean array; changing either side alone would misread every later
     * field.
     */
    public SaveItem(Parcel in){
        acronym = in.readString();
        def = in.readString();
        time = in.readLong();
        boolean[] b = new boolean[1];
        in.readBooleanArray(b);
        selected = b[0];
    }

    public static final Creator<SaveItem> CREATOR = new Creator<SaveItem>() {
        @Override
        public SaveItem createFromParcel(Parcel source) {
            return new SaveItem(source);
        }

        @Override
        public SaveItem[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int compareTo(SaveItem saveItem) {
        int result;
        result = acronym.compareTo(saveItem.acronym);
        if (result == 0) {
            result = def.compareTo(saveItem.def);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(acronym);
        dest.writeString(def);
        dest.writeLong(time);
        boolean[] b = new boolean[1];
        b[0] = selected;
        dest.writeBooleanArray(b);
    }

    @Override
    public String toString() {
        return acronym + " : " + def;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            SaveItem saveItem = (SaveItem) obj;
            result = def.equals(saveItem.def) && acronym.equals(saveItem.acronym);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so items that are equal by acronym and
        // definition get the same hash whatever their time or selection.
        return 31 * def.hashCode() + acronym.hashCode();
    }
}
