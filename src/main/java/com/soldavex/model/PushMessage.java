package com.soldavex.model;

import android.os.Bundle;

/**
 * A push message as GCM delivers it: a Bundle whose values arrive as strings. The type says what
 * to show: a game event opens the game; a new game opens its store page (packageName).
 */
public class PushMessage {
    public static final int TYPE_GAME_EVENT = 1;
    public static final int TYPE_NEW_GAME = 2;

    private final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data != null ? data : new Bundle();
    }

    /** The message type, or 0 if missing or not a number. */
    public int getType() {
        Object type = data.get("type");
        if (type == null) {
            return 0;
        }
        try {
            return Integer.parseInt(String.valueOf(type).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getTitle() {
        return data.getString("title");
    }

    public String getMessage() {
        return data.getString("message");
    }

    public String getPackageName() {
        return data.getString("packageName");
    }

    public String getSubtitle() {
        return data.getString("subtitle");
    }
}
