package com.zallador.idport.transaction.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The header of a transaction: a title, an optional description, an optional first summary line
 * and an optional second summary (a label/value/alias detail). The parcel order is title,
 * description, summary1, summary2, and both writeToParcel and the Parcel constructor must keep it.
 */
public class Header implements Parcelable {

	private String title;
	private String description;
	private String summary1;
	private Detail summary2;

	Header() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.summary1);
		dest.writeParcelable(this.summary2, flags);
	}

	private Header(Parcel in) {
		this.title = in.readString();
		this.description = in.readString();
		this.summary1 = in.readString();
		this.summary2 = in.readParcelable(Detail.class.getClassLoader());
	}

	public static final Parcelable.Creator<Header> CREATOR = new Parcelable.Creator<Header>() {
		@Override
		public Header createFromParcel(Parcel source) {
			return new Header(source);
		}

		@Override
		public Header[] newArray(int size) {
			return new Header[size];
		}
	};

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String getSummary1() {
		return summary1;
	}

	void setSummary1(String summary1) {
		this.summary1 = summary1;
	}

	public Detail getSummary2() {
		return summary2;
	}

	void setSummary2(Detail summary2) {
		this.summary2 = summary2;
	}
}
