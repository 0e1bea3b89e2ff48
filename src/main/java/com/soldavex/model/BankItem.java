package com.soldavex.model;

import org.json.JSONObject;

/**
 * One entry of the payment settings' lists: a bank (code, name), a card regulation (name,
 * description) or a Google product (productId, name, description). Missing values are "".
 */
public class BankItem {
    private final String code;
    private final String name;
    private final String productId;
    private final String description;

    public BankItem(JSONObject item) {
        code = item.optString("code");
        name = item.optString("name");
        productId = item.optString("productId");
        description = item.optString("description");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The Google Play sku of a product. */
    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name;
    }
}
