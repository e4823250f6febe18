/*
 * Encrypts strings with a key tied to the device. The key is derived once, from a device
 * identifier and a fixed suffix, and encrypt and decrypt both reuse it. Output is AES ciphertext
 * in Base64 with no line breaks, so decrypt accepts exactly what encrypt produces. Both methods
 * return null on any failure instead of throwing.
 */
package com.solnevel.living.base.biometric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    /**
     * Created lazily for the whole process, so the key depends on the Context passed to the first
     * getInstance call.
     */
    private static CryptoHelper instance;

    /**
     * 16 hex characters whose ASCII bytes form a 128-bit AES key.
     */
    private String secretKey;

    private CryptoHelper(Context context) {
        String deviceId = getDeviceId(context);
        // The 64-character hex digest is cut to its first 16 characters, so the key is 16 bytes; a
        // null deviceId still yields a key because concatenation inserts the text null.
        secretKey = sha256Hex(deviceId + "#$ERDTS$D%F^Gojikbh").substring(0, 16);
    }

    public static CryptoHelper getInstance(Context context) {
        // The outer check skips locking once the instance exists, and the inner one stops two
        // threads that both passed the outer check from each constructing one.
        if (instance == null) {
            synchronized (CryptoHelper.class) {
                if (instance == null) {
                    instance = new CryptoHelper(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("HardwareIds")
    private String getDeviceId(Context context) {
        try {
            // Build.SERIAL is read by reflection; if it is empty or the lookup throws, ANDROID_ID
            // is used instead.
            String deviceId = (String) Build.class.getField("SERIAL").get(null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            return deviceId;
        } catch (Exception e) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return deviceId;
        }
    }

    private String sha256Hex(String src) {
        MessageDigest md;
        String strDes = null;

        byte[] bt;
        // Null or empty input returns null without hashing.
        if (src != null && src.length() > 0) {
            try {
                md = MessageDigest.getInstance("SHA-256");
                md.update(src.getBytes());
                bt = md.digest();
                // 把数组每一字节换成16进制连成字符串
                StringBuffer s = new StringBuffer();
                for (int i = 0; i < bt.length; i++) {
                    int n;
                    n = bt[i];
                    // Java bytes are signed, so adding 256 maps -1 to 255 and puts every byte in 0
                    // to 255 before hex conversion.
                    if (n < 0) n = 256 + n;
                    String stmp = Integer.toHexString(n);
                    // Pads single digits, so 10 becomes "0a" and each byte contributes two
                    // characters.
                    if (stmp.length() == 1) s.append('0');
                    s.append(stmp);
                }
                strDes = s.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return strDes;
    }

    public String encrypt(String src) {

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//创建密码器
            // The key bytes are the hex string's own characters, not the values it would decode
            // to.
            SecretKeySpec secretKeyAndroid = new SecretKeySpec(secretKey.getBytes(),
                    "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyAndroid);
            // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte input gives 16 bytes and a
            // 16-byte input gives 32.
            byte[] bencrypt = cipher.doFinal(src.getBytes());
            String b64encrypt = Base64.encodeToString(bencrypt, Base64.NO_WRAP);
            return b64encrypt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String src) {
        try {

            // Reverses encrypt; malformed Base64 or bad padding is caught below and returns null.
            byte[] srcbyte= Base64.decode(src,Base64.NO_WRAP);
            Cipher cipher2 = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeyAndroid2 = new SecretKeySpec(secretKey.getBytes(),
                    "AES");
            cipher2.init(Cipher.DECRYPT_MODE, secretKeyAndroid2);
            byte[] jiami = cipher2.doFinal(srcbyte);
            // Bytes are decoded with the platform default charset, matching the getBytes call in
            // encrypt.
            return new String(jiami);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
