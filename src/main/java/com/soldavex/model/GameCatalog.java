package com.soldavex.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The other games, as the backend last listed them; each is a JSON object with name,
 * packageName and description. Kept for the next visit.
 */
public class GameCatalog {
    private static GameCatalog instance;
    private final ArrayList<JSONObject> games = new ArrayList<JSONObject>();

    public static GameCatalog getInstance() {
        if (instance == null) instance = new GameCatalog();
        return instance;
    }

    public ArrayList<JSONObject> getGames() {
        return games;
    }

    /** Replaces the games in place, so lists showing them see the change. */
    public void setGames(JSONArray list) {
        games.clear();
        for (int i = 0; list != null && i < list.length(); i++) games.add(list.optJSONObject(i));
    }
}
