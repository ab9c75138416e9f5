/*
 * Carries one search result's definition and acronym, plus a sort method number and the selected
 * and saved flags, and writes all five through a Parcel; sorting uses only the definition, while
 * equals and hashCode use both text fields.
 */
package com.solsavia.militaryacronymss.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description : Holds various information for each search element this class corresponds to visible portions of each item as well some 
 * functionality attributes (selected, isSaved)
 */
public class SearchItem implements Parcelable, Comparable<SearchItem> {
    public String def;
    public String acronym;
    public int sortMethod;
    public boolean selected;
    public boolean isSaved;
    private final String tag = "SearchItem";

    public SearchItem() {
        def = "";
        acronym = "";
        sortMethod = 0;
        selected = false;
        isSaved = false;
    }

    /**
     * The field order must mirror writeToParcel: definition, acronym, sort method, then a
     * two-element boolean array with selected at index 0 and isSaved at index 1.
     */
    public SearchItem(Parcel in){
        def = in.readString();
        acronym = in.readString();
        sortMethod = in.readInt();
        boolean[] b = new boolean[2];
        in.readBooleanArray(b);
        selected = b[0];
        isSaved = b[1];
    }

    public static final Creator<SearchItem> CREATOR = new Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel source) {
            return new SearchItem(source);
        }

        @Override
        public SearchItem[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int compareTo(SearchItem searchItem) {
        // Orders by definition alone; the acronym, sort method and flags play no part.
        return def.compareTo(searchItem.def);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(def);
        dest.writeString(acronym);
        dest.writeInt(sortMethod);
        boolean[] b = new boolean[2];
        b[0] = selected;
        b[1] = isSaved;
        dest.writeBooleanArray(b);
    }

    @Override
    public String toString() {
        // Prints the definition first, the reverse of SaveItem's acronym-first form.
        return def + " : " + acronym;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            SearchItem searchItem = (SearchItem) obj;
            result = def.equals(searchItem.def) && acronym.equals(searchItem.acronym);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return 31 * def.hashCode() + acronym.hashCode();
    }
}
