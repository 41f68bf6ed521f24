/*
 * Common parcelable state for every transaction type: brand, channel, keyboard flag, header and
 * detail list. Subclass parsers fill the package-visible fields directly. Subclasses write and
 * read their own fields after this class's block in the Parcel.
 */
package com.zallador.idport.transaction.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class Transaction implements Parcelable {

	int brand = 0;
	Channel channel;
	boolean showKeyboard;
	Header header;
	List<Detail> details;

    /**
     * The header and details start non-null, so parsers can fill them in place.
     */
    Transaction() {
        header = new Header();
        details = new ArrayList<>();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match Transaction(Parcel). Subclasses append their fields after this
	 * block.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.brand);
		// The flag is written as an int, and only 1 reads back as true.
		dest.writeInt(this.showKeyboard ? 1 : 0);
		dest.writeParcelable(this.channel, flags);
		dest.writeParcelable(this.header, flags);
		dest.writeTypedList(this.details);
	}

	Transaction(Parcel in) {
		this.brand = in.readInt();
		this.showKeyboard = in.readInt() == 1;
		this.channel = in.readParcelable(Channel.class.getClassLoader());
		this.header = in.readParcelable(Header.class.getClassLoader());
		this.details = in.createTypedArrayList(Detail.CREATOR);
	}

	public int getBrand() {
		return this.brand;
	}

	public Channel getChannel() {
		return this.channel;
	}

	public List<Detail> getDetails() {
		return this.details;
	}

	public Header getHeader() {
		return this.header;
	}

	public boolean isShowKeyboard() {
		return this.showKeyboard;
	}
}
