/*
 * Holds an immutable pair of a friend's id and display name, as built from the map that
 * ActivityResultHub.getFriends reads.
 */
package com.soldavex.social;

/**
 * A Facebook friend of the player.
 */
public class Friend {
    private final String id;
    private final String name;

    public Friend(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
