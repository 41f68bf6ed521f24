/*
 * Represents one server transaction as a value with final fields that can be built from a JSON
 * object or rebuilt from an Android Parcel. Each process method hands the transaction to a new
 * TransactionBridge and catches any Exception from that call, reporting it through the caller's
 * callback instead of throwing. The JSON constructor turns second timestamps into milliseconds and
 * takes authentication methods from either of two keys, defaulting to PIN alone. writeToParcel and
 * the Parcel constructor must keep the same field order. Transaction codes map one to one onto
 * TransactionType, which also separates internal from business types.
 */
package com.zallador.casemobilesdk.object;

import app.account.Account;
import app.account.RequestCallback;
import app.account.SecureCallback;
import app.account.StatusCallback;
import app.bridge.TransactionBridge;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.SdkException;

import auth.AuthCallback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CMTransaction implements Parcelable {
    private final String transactionId;
    private final TransactionType type;
    private final byte[] data;
    private final long created;
    private final long expiration;
    private final EnumSet<AuthenticationMethod> authMethods;
    private final boolean needCheckPolicy;
    private final String geoLocation;

    /**
     * Passes this transaction and the callback to the bridge's cancelTransaction; a
     * StorageException reaches the callback as is, and any other Exception is wrapped by
     * SdkException.wrap first.
     */
    public void processWithListener(Context ctx, Account account, SecureCallback callback) {
        try {
            createProcessor(ctx, account).cancelTransaction(this, callback);
        } catch (StorageException e) {
            callback.onError(e);
        } catch (Exception e) {
            callback.onError(SdkException.wrap(e));
        }
    }

    /**
     * Same error routing as processWithListener, but the bridge call is fetchTransactionDetails
     * and errors go to listener.
     */
    public void processWithAuth(Context ctx, Account account, AuthCallback authCallback, RequestCallback listener) {
        try {
            createProcessor(ctx, account).fetchTransactionDetails(this, authCallback, listener);
        } catch (StorageException e) {
            listener.onError(e);
        } catch (Exception e) {
            listener.onError(SdkException.wrap(e));
        }
    }

    /**
     * Equal only when every field matches; data is compared by content, so equal bytes held in
     * separate arrays still match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CMTransaction that = (CMTransaction) o;

        if (created != that.created) return false;
        if (expiration != that.expiration) return false;
        if (transactionId != null ? !transactionId.equals(that.transactionId) : that.transactionId != null)
            return false;
        if (type != that.type) return false;
        if (!Arrays.equals(data, that.data)) return false;
        if (needCheckPolicy != that.needCheckPolicy) return false;
        if (geoLocation != null ? !geoLocation.equals(that.geoLocation) : that.geoLocation != null)
            return false;

        return authMethods != null ? authMethods.equals(that.authMethods) : that.authMethods == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, using the type code and the array contents,
        // so equal objects get equal hashes.
        int result = transactionId != null ? transactionId.hashCode() : 0;
        result = 31 * result + type.getCode();
        result = 31 * result + Arrays.hashCode(data);
        // Folds each 64-bit time into 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (created ^ (created >>> 32));
        result = 31 * result + (int) (expiration ^ (expiration >>> 32));
        result = 31 * result + (authMethods != null ? authMethods.hashCode() : 0);
        result = 31 * result + (needCheckPolicy ? 1 : 2);
        result = 31 * result + (geoLocation != null ? geoLocation.hashCode() : 0);

        return result;
    }

    /**
     * Same error routing as the other process methods; mode and pin are handed unchanged to
     * startTransaction.
     */
    public void processWithCode(Context ctx, Account account, int mode, String pin, StatusCallback listener) {
        try {
            createProcessor(ctx, account).startTransaction(this, mode, pin, listener);
        } catch (StorageException e) {
            listener.onError(e);
        } catch (Exception e) {
            listener.onError(SdkException.wrap(e));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        dest.writeInt(type.getCode());
        // Writes a length prefix, -1 for null, ahead of the array so the Parcel constructor can
        // size its buffer or restore null before reading the bytes.
        if (data == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(data.length);
        }
        dest.writeByteArray(data);
        dest.writeLong(created);
        dest.writeLong(expiration);
        // The EnumSet goes through Java serialization and is cast back when read.
        dest.writeSerializable(authMethods);
        dest.writeInt(needCheckPolicy ? 1 : 0);
        dest.writeString(geoLocation);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<CMTransaction> CREATOR = new Creator<CMTransaction>() {
        @Override
        public CMTransaction createFromParcel(Parcel source) {
            return new CMTransaction(source);
        }

        @Override
        public CMTransaction[] newArray(int size) {
            return new CMTransaction[size];
        }
    };

    // Constructors
    private CMTransaction(Parcel source) {
        // Reads fields in exactly the order writeToParcel wrote them; a change on one side must be
        // mirrored on the other or every later field is misread.
        transactionId = source.readString();
        type = TransactionType.fromCode(source.readInt());
        int len = source.readInt();
        // A prefix of -1 restores a null array, while 0 yields an empty one.
        if (len >= 0) {
            data = new byte[len];
            source.readByteArray(data);
        } else {
            data = null;
        }
        created = source.readLong();
        expiration = source.readLong();
        authMethods = (EnumSet<AuthenticationMethod>) source.readSerializable();
        needCheckPolicy = source.readInt() == 1;
        geoLocation = source.readString();
    }

    /**
     * Requires the keys id, type, data, created and expiration; a missing or mistyped one throws
     * JSONException, and a type code outside 0 to 9 throws IllegalArgumentException.
     */
    public CMTransaction(JSONObject json) throws JSONException {
        transactionId = json.getString("id");
        type = TransactionType.fromCode(json.getInt("type"));
        data = Base64.decode(json.getString("data"), Base64.NO_WRAP);
        // JSON times are in seconds and are stored in milliseconds, so created 1500 becomes
        // 1500000, the value getCreated wraps in a Date.
        created = json.getLong("created") * 1000L;
        expiration = json.getLong("expiration") * 1000L;
        JSONArray methods;
        // Methods are read from authMethods first, then from authenticationMethods, and default to
        // PIN alone when neither array is present.
        methods = json.optJSONArray("authMethods");
        if (methods != null) {
            authMethods = AuthenticationMethod.fromJsonArray(methods.toString());
        } else {
            methods = json.optJSONArray("authenticationMethods");
            if (methods != null) {
                authMethods = AuthenticationMethod.fromJsonArray(methods.toString());
            } else {
                authMethods = EnumSet.of(AuthenticationMethod.PIN);
            }
        }
        // A missing needCheckPolicy reads as false, and a missing geoLocation as an empty string
        // rather than null.
        needCheckPolicy = json.optBoolean("needCheckPolicy");
        geoLocation = json.optString("geoLocation");
    }

    // Helpers
    private TransactionBridge createProcessor(Context ctx, Account account) throws StorageException {
        // Each processing call gets its own bridge bound to the given context and account.
        return new TransactionBridge(ctx, account);
    }

    public Date getCreated() {
        // Returns a new Date each time, so callers cannot change the stored millisecond value.
        return new Date(created);
    }

    public byte[] getData() {
        // Returns a copy so callers cannot alter the transaction's bytes.
        return Arrays.copyOf(data, data.length);
    }

    public Date getExpiration() {
        return new Date(expiration);
    }

    public String getId() {
        return transactionId;
    }

    public TransactionType getType() {
        return type;
    }

    public boolean hasAuthMethod(AuthenticationMethod authMethod) {
        // Tests membership in the methods taken from JSON or Parcel, or in the PIN-only default.
        return authMethods.contains(authMethod);
    }

    public boolean isInternal() {
        return type.isInternal();
    }

    /*
     * Enums
     */
    public static enum TransactionType {
        /**
         * Each constant carries its wire code and category; fromCode must list the same codes.
         */
        INT_ACTIVATION(0, TransactionCategory.INTERNAL),
        B_PIN(1, TransactionCategory.BUSINESS),
        B_NO_PIN(2, TransactionCategory.BUSINESS),
        INT_VERIFY_PIN(3, TransactionCategory.INTERNAL),
        INT_CHANGE_PIN(4, TransactionCategory.INTERNAL),
        B_PIN_SENSITIVE(5, TransactionCategory.BUSINESS),
        INT_AUTH_CALL(6, TransactionCategory.INTERNAL),
        INT_ACTIVATE_FP(7, TransactionCategory.INTERNAL),
        B_INFO_MESSAGE(8, TransactionCategory.BUSINESS),
        B_TRANSACTION(9, TransactionCategory.BUSINESS);

        private final int code;
        private final TransactionCategory category;

        TransactionType(int code, TransactionCategory category) {
            this.code = code;
            this.category = category;
        }

        /**
         * Codes follow EnumSet iteration order, which is declaration order, so a set of B_PIN and
         * INT_ACTIVATION gives {0, 1}.
         */
        public static int[] toCodes(EnumSet<TransactionType> set) {
            int[] codes = new int[set.size()];
            int j = 0;
            for (TransactionType type : set) {
                codes[j++] = type.getCode();
            }
            return codes;
        }

        public static TransactionType fromCode(int code) {
            switch (code) {
                case 0:
                    return INT_ACTIVATION;
                case 1:
                    return B_PIN;
                case 2:
                    return B_NO_PIN;
                case 3:
                    return INT_VERIFY_PIN;
                case 4:
                    return INT_CHANGE_PIN;
                case 5:
                    return B_PIN_SENSITIVE;
                case 6:
                    return INT_AUTH_CALL;
                case 7:
                    return INT_ACTIVATE_FP;
                case 8:
                    return B_INFO_MESSAGE;
                case 9:
                    return B_TRANSACTION;
                default:
                    // Any code without a case, such as 10 or -1, throws IllegalArgumentException,
                    // which fails the JSON or Parcel constructor.
                    throw new IllegalArgumentException("Unknown value for trx type enum.");
            }
        }

        public int getCode() {
            return code;
        }

        public boolean isInternal() {
            // True only for the INT_ constants; the B_ constants are business.
            return category == TransactionCategory.INTERNAL;
        }
    }

    private static enum TransactionCategory {
        INTERNAL, BUSINESS
    }
}
