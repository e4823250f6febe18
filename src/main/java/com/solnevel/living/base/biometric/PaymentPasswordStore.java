/*
 * Keeps the payment password in preferences, encrypted through CryptoHelper, and reads it back
 * decrypted; clearing only removes the stored entry.
 */
package com.solnevel.living.base.biometric;

import android.content.Context;

import com.solnevel.living.base.utils.AppPreferences;

public class PaymentPasswordStore {

    public static void savePaymentPassword(Context context, String password) {
        AppPreferences.put(context, "key_payment_password", CryptoHelper.getInstance(context).encrypt(password));
    }

    public static String getPaymentPassword(Context context) {
        // When nothing is stored, the empty default goes to decrypt, whose result may be null.
        String paymentPassword = AppPreferences.getString(context, "key_payment_password", "");
        return CryptoHelper.getInstance(context).decrypt(paymentPassword);
    }

    public static void clearPaymentPassword(Context context) {
        AppPreferences.remove(context,"key_payment_password");
    }
}
