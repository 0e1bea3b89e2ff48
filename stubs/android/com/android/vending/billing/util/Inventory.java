// A stand-in for Google Play's in-app billing helper (Inventory of the billing sample): the Google Play
// billing service can't be had here, so the helper answers unpaid and every inventory is empty.
package com.android.vending.billing.util;

/** The owned items and product details: always none here. */
public class Inventory {
}
