package com.soldavex.session;

import com.soldavex.model.IGSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session of the signed-in account; null when nobody is signed in.
 */
public class SessionManager {
    private static SessionManager instance;
    private IGSession session;

    public static SessionManager getInstance() {
        if (instance == null) instance = new SessionManager();
        return instance;
    }

    public IGSession getSession() {
        return session;
    }

    public void setSession(IGSession session) {
        this.session = session;
    }

    /** The level report of the signed-in account, or null when nobody is signed in. */
    public JSONObject getLevelParams() throws JSONException {
        if (session == null) return null;
        JSONObject params = new JSONObject();
        params.put("levelUpdate", String.valueOf(session.getAccountType()));
        params.put("status", String.valueOf(session.getStatus()));
        return params;
    }
}
