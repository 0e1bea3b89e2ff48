package com.soldavex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account, as the backend describes it. Account type 0 is a guest that has not set
 * a username and password; status 0 means the account has not yet been asked to update.
 */
public class IGSession implements Parcelable {
    private final JSONObject data;

    public IGSession(JSONObject data) {
        this.data = data;
    }

    public String getUserId() {
        return data.optString("userId");
    }

    public String getUsername() {
        return data.optString("username");
    }

    public String getEmail() {
        return data.optString("email", null);
    }

    public String getPhone() {
        return data.optString("phone", null);
    }

    public int getAccountType() {
        return data.optInt("accountType");
    }

    public int getStatus() {
        return data.optInt("status");
    }

    public String getToken() {
        return data.optString("token");
    }

    /** The account as JSON text. */
    public String getData() {
        return data.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getData());
    }

    public static final Creator<IGSession> CREATOR = new Creator<IGSession>() {
        @Override
        public IGSession createFromParcel(Parcel in) {
            try {
                return new IGSession(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public IGSession[] newArray(int size) {
            return new IGSession[size];
        }
    };
}
