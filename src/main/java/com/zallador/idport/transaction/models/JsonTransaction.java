/*
 * Parses a version 1 transaction JSON object into the shared Transaction fields: brand, channel,
 * keyboard flag, header and detail list. Parsing runs inside the constructor, so a bad document
 * makes construction throw. Detail entries are parsed by type. Standard and collection entries
 * become Detail objects. Hidden entries are dropped. A sensitive entry is kept aside in
 * summaryDetail instead of the list. When parceled, the raw JSON travels as a string and is not
 * parsed again on the way back.
 */
package com.zallador.idport.transaction.models;

import android.os.Parcel;

import app.qr2.UnsupportedQrVersionException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class JsonTransaction extends Transaction {

    /**
     * The source JSON is kept so it can be written to a Parcel as text.
     */
    private final JSONObject json;
    /**
     * Only a "sensitive" entry sets this. If several appear, the last one parsed wins.
     */
    private Detail summaryDetail;

    /**
     * parse runs before the subclass constructor body, so subclass fields are still unset while
     * parsing happens.
     */
    JsonTransaction(JSONObject json) throws Exception {
        this.summaryDetail = null;
        this.json = json;
        parse();
    }

    private void parseHeader(JSONObject headerJson) throws JSONException {
        // title is required, and getString throws JSONException when it is missing. desc and
        // summary1 fall back to null.
        header.setTitle(headerJson.getString("title"));
        header.setDescription(headerJson.optString("desc", null));
        header.setSummary1(headerJson.optString("summary1", null));

        JSONObject detailJson = headerJson.optJSONObject("summary2");

        if (detailJson != null) {
            Detail detail = parseDetail(detailJson, false);
            header.setSummary2(detail);
        }
    }

    /**
     * Returns null for "hidden", for "sensitive" (stored in summaryDetail instead) and for any
     * unknown type string, so callers add only non-null results. A missing type counts as
     * "standard".
     */
    private Detail parseDetail(JSONObject json, boolean first) throws JSONException {
        String type = json.optString("type", "standard");
        Detail detail = null;

        switch (type) {
            case "standard":
                detail = new Detail(1,
                    json.optString("label", null),
                    json.optString("value", null),
                    json.optString("alias", null),
                    first);

                break;

            case "hidden":
                break;

            case "collection":
                List<Detail> children = new ArrayList<>();
                JSONArray array = json.getJSONArray("value");
                int rows = array.length();

                // The value is an array of rows, each an array of columns, and it is flattened
                // into one child list. Only column 0 of each row is marked first. For example,
                // [[a,b],[c]] gives a(first), b, c(first).
                for (int i = 0; i < rows; ++i) {
                    JSONArray cols = array.getJSONArray(i);
                    int cols_len = cols.length();

                    for (int j = 0; j < cols_len; j++) {
                        JSONObject item = cols.getJSONObject(j);
                        Detail child = parseDetail(item, j == 0);

                        if (child != null) {
                            children.add(child);
                        }
                    }
                }

                detail = new Detail(json.optString("label", null), children);
                break;

            case "sensitive":
                summaryDetail = new Detail(3,
                    json.optString("label", null),
                    json.optString("value", null),
                    json.optString("alias", null),
                    false);

                break;
        }

        return detail;
    }

    void parse() throws Exception {
        int version = json.getInt("version");

        // Only version 1 is accepted. Any other number aborts construction with
        // UnsupportedQrVersionException.
        if (version != 1) {
            throw new UnsupportedQrVersionException("Unsupported JSON version, expecting 1, found " + version);
        }

        // brand is optional and defaults to 1, unlike the base class default of 0.
        brand = json.optInt("brand", 1);
        JSONObject channel = json.getJSONObject("channel");
        boolean tpp = channel.getBoolean("tpp");
        String id = channel.getString("id");
        this.channel = new Channel(
                tpp,
                id,
                channel.optString("name", null),
                channel.optString("app", null)
        );

        // showKeyboard is a required integer, and only the value 1 counts as true.
        this.showKeyboard = json.getInt("showKeyboard") == 1;
        parseHeader(json.getJSONObject("header"));
        // A missing or empty detail array leaves the list empty without error.
        JSONArray array = json.optJSONArray("detail");

        if (array != null) {
            int len = array.length();

            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    JSONObject item = array.getJSONObject(i);
                    Detail detail = parseDetail(item, false);

                    if (detail != null) {
                        this.details.add(detail);
                    }
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.json.toString());
        dest.writeParcelable(this.summaryDetail, flags);
    }

    /**
     * This constructor does not call parse. Details and header come from the base parcel data, and
     * the JSON string is only restored. If re-parsing the string fails, the error is logged and
     * json stays null.
     */
    JsonTransaction(Parcel in) {
        super(in);
        this.summaryDetail = null;
        JSONObject j = null;

        try {
            j = new JSONObject(in.readString());
        } catch (JSONException e) {
            Timber.e(e);
        }

        this.json = j;
        // Read after the JSON string, matching the order in writeToParcel.
        this.summaryDetail = in.readParcelable(Detail.class.getClassLoader());
    }
}
