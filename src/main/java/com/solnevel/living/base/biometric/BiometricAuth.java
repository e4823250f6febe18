/*
 * Static checks that decide whether fingerprint authentication can be offered and whether the user
 * has switched biometric login on. The device checks query FingerprintManager and KeyguardManager
 * through the application singleton, so SolnevelApplication.onCreate must have run first. Login
 * counts as enabled only when the stored switch is true and a payment password can be read back
 * from PaymentPasswordStore.
 */
package com.solnevel.living.base.biometric;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.utils.AppPreferences;

public class BiometricAuth {

    /**
     * Tested first by isBiometricPromptEnabled; when false, the prompt is reported unavailable
     * whatever the device supports.
     */
    private static boolean enabled = true;

    private static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasEnrolledFingerprints() {
        // From API 23 up, both branches run the same query; below that FingerprintManager does not
        // exist, so false is returned.
        if (isPieOrLater()) {
            FingerprintManager fingerprintManager = SolnevelApplication.getInstance().getSystemService(FingerprintManager.class);
            // getSystemService may return null on devices without the fingerprint feature, which
            // counts as having no enrolled fingerprints.
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //noinspection deprecation
            FingerprintManager fingerprintManager = SolnevelApplication.getInstance().getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        }else {
            return false;
        }
    }

    public static boolean isHardwareDetected() {
        if (isPieOrLater()) {
            FingerprintManager fingerprintManager = SolnevelApplication.getInstance().getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //noinspection deprecation
            FingerprintManager fingerprintManager = SolnevelApplication.getInstance().getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }else{
            return false;
        }
    }

    public static boolean isKeyguardSecure() {
        KeyguardManager mKeyguardManager = (KeyguardManager) SolnevelApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // True when a PIN, pattern, password or locked SIM protects the device.
        return mKeyguardManager.isKeyguardSecure();
    }

    public static boolean isBiometricPromptEnabled() {
        // The log line runs each check once and the return runs them again, so the system services
        // are queried twice.
        Log.i("BiometricPromptManager","isBiometricPromptEnable: isKeyguardSecure = " + isKeyguardSecure()
                + ", isHardwareDetected = " +
                 isHardwareDetected() + ", hasEnrolledFingerprints = " + hasEnrolledFingerprints());
        // Short-circuit order tests the flag and API level before any system service is consulted.
        return enabled && isMarshmallowOrLater() && isKeyguardSecure() && isHardwareDetected() && hasEnrolledFingerprints();
    }

    public static boolean isBiometricLoginEnabled() {
        // Needs both the saved switch (default false) and a non-empty decrypted password; a failed
        // decryption returns null, which isEmpty also treats as not set.
        return AppPreferences.getBoolean(SolnevelApplication.getInstance(), "key_biometric_switch_enable", false) &&
                !TextUtils.isEmpty(PaymentPasswordStore.getPaymentPassword(SolnevelApplication.getInstance()));
    }

    public static void setBiometricSwitchEnabled(boolean enabled) {
        // Stores only the switch; a password must also be saved through PaymentPasswordStore for
        // login to count as enabled.
        AppPreferences.put(SolnevelApplication.getInstance(), "key_biometric_switch_enable", Boolean.valueOf(enabled));
    }
}
