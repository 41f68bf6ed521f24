/*
 * One displayable entry of a transaction. It is either a single label, value and alias item or a
 * labelled collection of child entries. It round-trips through a Parcel, with children nested
 * recursively.
 */
package com.zallador.idport.transaction.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Detail implements Parcelable {
	/**
	 * The parsers here build type 1 for plain entries and type 2 for collections. JsonTransaction
	 * also builds type 3 for its sensitive entry.
	 */
	private int type = 1;
	private String label = null;
	private String value = null;
	private String alias = null;
	/**
	 * Set for an entry built from the first column of a collection row.
	 */
	private boolean first = false;
	private Header header = null;
	private List<Detail> children = null;

	Detail(int type, String label, String value, String alias, boolean first) {
		this.label = label;
		this.value = value;
		this.alias = alias;
		this.type = type;
		this.first = first;
		this.header = null;
		this.children = null;
	}

	/**
	 * A collection keeps value and alias null and first false, and its children are parceled
	 * recursively as Detail items.
	 */
	Detail(String label, List<Detail> children) {
		this.type = 2;
		this.label = label;
		this.children = children;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeString(this.label);
		dest.writeString(this.value);
		dest.writeString(this.alias);
		dest.writeByte((byte) (this.first ? 1 : 0));
		// Neither constructor sets header, so entries built here write a null parcelable in this
		// slot.
		dest.writeParcelable(this.header, flags);
		dest.writeTypedList(this.children);
	}

	/**
	 * The read order mirrors writeToParcel: type, strings, flag, header, then children.
	 */
	private Detail(Parcel in) {
		this.type = in.readInt();
		this.label = in.readString();
		this.value = in.readString();
		this.alias = in.readString();
		this.first = in.readByte() != 0;
		this.header = in.readParcelable(Header.class.getClassLoader());
		this.children = in.createTypedArrayList(Detail.CREATOR);
	}

	public static final Creator<Detail> CREATOR = new Creator<Detail>() {
		@Override
		public Detail createFromParcel(Parcel source) {
			return new Detail(source);
		}

		@Override
		public Detail[] newArray(int size) {
			return new Detail[size];
		}
	};

	public String getAlias() {
		return alias;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
