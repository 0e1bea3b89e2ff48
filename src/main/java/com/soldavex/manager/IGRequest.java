package com.soldavex.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.soldavex.model.IGSession;
import com.soldavex.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * One form POST to the backend. The answer is handed on tagged with its "action". An answer that
 * asks for a captcha makes this request RequestManager's pending request, to be sent again with
 * the code.
 */
public class IGRequest extends Request<JSONObject> {
    public static final int CODE_CAPTCHA = 2;

    private final String action;
    private final Map<String, String> fields;
    private final Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    private String captcha;

    public IGRequest(String url, String action, Map<String, String> fields,
                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.action = action;
        this.fields = fields;
        this.listener = listener;
        setShouldCache(false);
        updateParams();
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    /** Rebuilds the form: the fields, the session's token and the captcha, if any. */
    public void updateParams() {
        params = new HashMap<String, String>(fields);
        IGSession session = SessionManager.getInstance().getSession();
        if (session != null) params.put("token", session.getToken());
        if (captcha != null) params.put("captcha", captcha);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data, "UTF-8")), null);
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            response.put("action", action);
        } catch (JSONException ignored) {
        }
        if (response.optInt("code") == CODE_CAPTCHA) RequestManager.getInstance().setPendingRequest(this);
        listener.onResponse(response);
    }
}
