/*
 * A JSON transaction built from the UTF-8 data bytes of a CMTransaction, keeping that
 * CMTransaction for its id and expiry. Identity is the CMTransaction id. The object is parceled as
 * the JsonTransaction data followed by the CMTransaction.
 */
package com.zallador.idport.transaction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zallador.casemobilesdk.object.CMTransaction;

import org.json.JSONObject;

public class OnlineTransaction extends JsonTransaction {

	private CMTransaction cmTransaction;

	public OnlineTransaction(CMTransaction cmTransaction) throws Exception {
		// The bytes are decoded as UTF-8 and parsed in the superclass before cmTransaction is
		// assigned. Malformed JSON or an unsupported version throws from here.
		super(new JSONObject(new String(cmTransaction.getData(), "UTF-8")));
		this.cmTransaction = cmTransaction;
	}

	/**
	 * Two online transactions are equal when their CMTransaction ids are equal, whatever their
	 * parsed content.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof OnlineTransaction)
				&& ((OnlineTransaction) obj).cmTransaction.getId().equals(cmTransaction.getId());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.cmTransaction, flags);
	}

	/**
	 * cmTransaction is read last because writeToParcel appends it after the superclass fields.
	 */
	private OnlineTransaction(Parcel in) {
		super(in);
		this.cmTransaction = in.readParcelable(CMTransaction.class.getClassLoader());
	}

	public static final Creator<OnlineTransaction> CREATOR = new Creator<OnlineTransaction>() {
		@Override
		public OnlineTransaction createFromParcel(Parcel source) {
			return new OnlineTransaction(source);
		}

		@Override
		public OnlineTransaction[] newArray(int size) {
			return new OnlineTransaction[size];
		}
	};

	public CMTransaction getCmTransaction() {
		return cmTransaction;
	}
}
