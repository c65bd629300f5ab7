/*
 * Package-private callback reporting either an updated currency string or an error message.
 */
package com.brivolor.packages.xsolla;

interface CurrencyUpdateCallback {
    void onCurrencyUpdated(String currency);
    void onError(String error);
}
