package com.soldavex.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The payment settings, as the backend's "settings" answer last gave them: which payment methods
 * are enabled, the card and bank types, the banks, the card regulations and the Google products.
 * Before a load, or after a refused one, every method is disabled and every list is empty.
 */
public class BankRepository {
    private static BankRepository instance;

    private boolean cardPaymentEnabled;
    private boolean bankPaymentEnabled;
    private boolean googlePaymentEnabled;
    private final ArrayList<BankType> cardTypes = new ArrayList<BankType>();
    private final ArrayList<BankType> bankTypes = new ArrayList<BankType>();
    private final ArrayList<BankItem> banks = new ArrayList<BankItem>();
    private final ArrayList<BankItem> regulations = new ArrayList<BankItem>();
    private final ArrayList<BankItem> products = new ArrayList<BankItem>();

    public static BankRepository getInstance() {
        if (instance == null) instance = new BankRepository();
        return instance;
    }

    /** Replaces everything with the "settings" answer. */
    public void load(JSONObject settings) {
        cardPaymentEnabled = settings.optBoolean("card");
        bankPaymentEnabled = settings.optBoolean("bank");
        googlePaymentEnabled = settings.optBoolean("google");
        loadTypes(cardTypes, settings.optJSONArray("cardTypes"));
        loadTypes(bankTypes, settings.optJSONArray("bankTypes"));
        loadItems(banks, settings.optJSONArray("banks"));
        loadItems(regulations, settings.optJSONArray("regulations"));
        loadItems(products, settings.optJSONArray("products"));
    }

    private static void loadTypes(ArrayList<BankType> types, JSONArray list) {
        types.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject type = list.optJSONObject(i);
            if (type != null) types.add(new BankType(type.optInt("type", -1), type.optString("name")));
        }
    }

    private static void loadItems(ArrayList<BankItem> items, JSONArray list) {
        items.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) items.add(new BankItem(item));
        }
    }

    public boolean isCardPaymentEnabled() {
        return cardPaymentEnabled;
    }

    public boolean isBankPaymentEnabled() {
        return bankPaymentEnabled;
    }

    public boolean isGooglePaymentEnabled() {
        return googlePaymentEnabled;
    }

    // The getters hand out copies: a screen may change its list (BankPaymentFragment puts a
    // placeholder first) without changing what the next screen gets.

    public ArrayList<BankType> getCardTypes() {
        return new ArrayList<BankType>(cardTypes);
    }

    public ArrayList<BankType> getBankTypes() {
        return new ArrayList<BankType>(bankTypes);
    }

    public ArrayList<BankItem> getBanks() {
        return new ArrayList<BankItem>(banks);
    }

    public ArrayList<BankItem> getRegulations() {
        return new ArrayList<BankItem>(regulations);
    }

    /** The Google Play products. */
    public ArrayList<BankItem> getProducts() {
        return new ArrayList<BankItem>(products);
    }
}
