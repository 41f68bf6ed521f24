/*
 * Parses a pipe-delimited QR payload, version 1 or 2, into the shared Transaction fields plus an
 * expiry time and a set of allowed authentication methods. The constructor parses immediately.
 * Version 2 reads auth method names from a payload field and shifts the body fields one place
 * right. Version 1 grants PIN only. The body is read twice: once split on '|' for brand, channel,
 * keyboard flag and expiry, and once split on '<' for header texts and details.
 */
package com.zallador.idport.transaction.models;

import app.auth.SpocUtils;

import app.qr2.UnsupportedQrVersionException;

import app.security2.AuthenticationMethod;

import app.state.QrType;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class QRTransaction extends Transaction {

    private String payload;
    private long expiry;
    private int version;

    private List<AuthenticationMethod> authMethods = new ArrayList<>();

    /**
     * Any malformed field throws from here, for example a missing index or an unparsable number.
     */
    QRTransaction(int version, String payload) {
        this.version = version;
        this.payload = payload;
        parse();
    }

    /**
     * AuthenticationMethod.valueOf throws IllegalArgumentException for any name that is not an
     * enum constant.
     */
    private void parseAuthMethods() {
        // authentication method names separated by \u250C
        String authMethodsEnc = payload.split("\\|")[3];
        String[] amsenc = authMethodsEnc.split("\u250C");
        for ( String ams : amsenc ) {
            authMethods.add(AuthenticationMethod.valueOf(ams));
        }
    }

    /**
     * offset is the index of the brand field: 3 for version 1, and 4 for version 2, where index 3
     * holds the auth methods.
     */
    private void parseBody(int offset) {
		String[] lines = payload.split("\\|");
		brand = Integer.parseInt(lines[offset]);

		String channelId = lines[offset + 1];
		// The -1 limit keeps trailing empty tokens, so an empty app name still gives four tokens.
		String[] channelTokens = channelId.split("\u250C", -1);
		boolean tpp = Integer.parseInt(channelTokens[0]) == 1;

		channel = new Channel(tpp, channelTokens[1], channelTokens[2], channelTokens[3]);
        showKeyboard = "1".equals(lines[offset + 2]);

        // Only the first six characters of the expiry field are passed to SpocUtils.parseDate.
        String expiryDate = lines[offset + 3].substring(0, 6);
        expiry = SpocUtils.parseDate(expiryDate).getTime();

        // The whole payload is split again, on '<'. Index 1 is the title, 2 is summary1, 3 is the
        // description, 4 is an optional summary2 and 5 holds the details separated by '>'.
        lines = payload.split("<");

        header.setTitle(lines[1]);
        header.setSummary1(lines[2]);
        header.setDescription(lines[3]);

		if (!TextUtils.isEmpty(lines[4])) {
			// Prefixing "1|" makes the summary2 text parse as a type 1 entry.
			Detail detail = parseDetail("1|" + lines[4], false);
			header.setSummary2(detail);
		}

		String[] details = lines[5].split(">");

		for (String d : details) {
			Detail detail = parseDetail(d, false);

			if (detail != null) {
				this.details.add(detail);
			}
		}
	}

	private List<Detail> parseDetailList(String[] list) {
		List<Detail> details = new ArrayList<>();

		for (String d : list) {
			String[] subdetails = d.split("\u2310");
			boolean first = true;

			for (String sd : subdetails) {
				Detail detail = parseDetail(sd, first);

				if (detail != null) {
					details.add(detail);
				}

				first = false;
			}
		}

		return details;
	}

	/**
	 * The leading token picks the type. For example, "1|Amount|10" gives label Amount, value 10
	 * and alias null. A missing value becomes "" rather than null.
	 */
	private Detail parseDetail(String str, boolean first) {
		String[] tokens = str.split("\\|");
		int type = Integer.parseInt(tokens[0]);
		Detail detail = null;

        switch (type) {
            case 1: {
                String label = tokens[1];
                String value = (tokens.length > 2) ? tokens[2] : "";
                String alias = (tokens.length > 3) ? tokens[3] : null;
                detail = new Detail(type, label, value, alias, first);
                break;
            }

            case 2: {
                tokens = str.split("\\|", 3);
                List<Detail> children = parseDetailList(tokens[2].split("\u250C"));
                detail = new Detail(tokens[1], children);
                break;
            }

            // Types 3 and 4 produce no entry. An unknown type throws.
            case 3:
            case 4:
                break;

            default:
                throw new RuntimeException("Unknown detail type: " + type);
        }

        return detail;
    }

    void parse() {
        switch (version) {
            case 2:
                parseAuthMethods();
                parseBody(4);
                break;

            // Version 1 carries no auth method field, so PIN is the only method granted.
            case 1:
                parseBody(3);
                authMethods.add(AuthenticationMethod.PIN);
                break;

            default:
                throw new UnsupportedQrVersionException(version, QrType.QR2);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.payload);
        dest.writeLong(this.expiry);
        dest.writeInt(this.version);
        dest.writeList(this.authMethods);
    }

    /**
     * The Parcel restores the already parsed fields, so parse is not run again. The read order
     * mirrors writeToParcel.
     */
    private QRTransaction(Parcel in) {
        super(in);
        this.payload = in.readString();
        this.expiry = in.readLong();
        this.version = in.readInt();
        this.authMethods = new ArrayList<>();
        in.readList(this.authMethods, AuthenticationMethod.class.getClassLoader());
    }

    public static final Creator<QRTransaction> CREATOR = new Creator<QRTransaction>() {
        @Override
        public QRTransaction createFromParcel(Parcel source) {
            return new QRTransaction(source);
        }

        @Override
        public QRTransaction[] newArray(int size) {
            return new QRTransaction[size];
        }
    };

    public String getPayload() {
        return payload;
    }

    public long getExpiry() {
        return expiry;
    }

    /**
     * True only if the method was listed in a version 2 payload, or is PIN for version 1.
     */
    public boolean hasAuthMethod(AuthenticationMethod authMethod) {
        return this.authMethods.contains(authMethod);
    }
}
