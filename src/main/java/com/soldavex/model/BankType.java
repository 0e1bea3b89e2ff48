package com.soldavex.model;

/**
 * A kind of card (Viettel, Mobifone...) or of bank payment (ATM, Visa/Master). A type of -1 means
 * none is chosen, as in a fresh BankType or a list's placeholder.
 */
public class BankType {
    private int type = -1;
    private String name;

    public BankType() {
    }

    public BankType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name, as a spinner shows it. */
    @Override
    public String toString() {
        return name;
    }
}
