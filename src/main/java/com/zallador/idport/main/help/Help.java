/*
 * Holds one help entry, a title and a content text, and lets Android pass it between screens as a
 * Parcelable extra; writeToParcel and the private Parcel constructor must keep the same order,
 * title then content, or the two strings swap.
 */
package com.zallador.idport.main.help;

import android.os.Parcel;
import android.os.Parcelable;

public class Help implements Parcelable {

    private String title;
    private String content;

    Help(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.content);
    }

    private Help(Parcel parcel) {
        this.title = parcel.readString();
        this.content = parcel.readString();
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Android uses this to rebuild a Help from a parcel and to size arrays of them.
     */
    public static final Creator<Help> CREATOR = new Creator<Help>() {
        @Override
        public Help createFromParcel(Parcel parcel) {
            return new Help(parcel);
        }

        @Override
        public Help[] newArray(int i) {
            return new Help[i];
        }
    };
}
