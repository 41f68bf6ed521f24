/*
 * A parcelable value holding a transaction's channel: a tpp flag, an id, a name and an app string.
 * Parsers in this package create it, and it is written into and read back from a Parcel field by
 * field.
 */
package com.zallador.idport.transaction.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {

	private boolean tpp;
	private String id;
	private String name;
	private String app;

	Channel(boolean tpp, String id, String name, String app) {
		this.tpp = tpp;
		this.id = id;
		this.name = name;
		this.app = app;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean is stored as a single byte, 1 or 0, and any non-zero byte reads back as
		// true.
		dest.writeByte((byte) (this.tpp ? 1 : 0));
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.app);
	}

	/**
	 * The fields are read in exactly the order writeToParcel writes them. Changing one side
	 * without the other shifts every later field.
	 */
	private Channel(Parcel in) {
		this.tpp = in.readByte() != 0;
		this.id = in.readString();
		this.name = in.readString();
		this.app = in.readString();
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel source) {
			return new Channel(source);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};

	public String getId() {
		return id;
	}
}
