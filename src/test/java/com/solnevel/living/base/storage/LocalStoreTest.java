/*
 * Checks three local stores. SessionCache must keep persisted entries across a new instance while
 * dropping memory-only, expired and wrongly typed ones. FileObjectStore reads a key back only as
 * the type that was written. PaymentPasswordStore keeps the pin in preferences in a form other
 * than the plain digits.
 */
package com.solnevel.living.base.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.living.base.biometric.PaymentPasswordStore;
import com.solnevel.living.base.utils.FileObjectStore;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalStoreTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sessionCacheKeepsPersistentValuesAcrossRestartsAndMemoryOnesNot() throws Exception {
        SessionCache cache = SessionCache.getInstance(app);
        // The true flag persists an entry; "draft" below has no flag and lives in memory only.
        cache.put("profile", new User().setName("Alice Tan"), true);
        cache.put("draft", "3 rooms");
        cache.put("tabs", new ArrayList<>(Arrays.asList("sale", "rent")), true);
        // The 1 is short enough that after the 5 ms sleep below the entry reads as expired.
        cache.put("promo", "banner", 1, true, null);
        Thread.sleep(5);

        // Clearing the singleton makes getInstance build a new cache from storage, the way a
        // restart would.
        setStatic(SessionCache.class, "instance", null);
        SessionCache restarted = SessionCache.getInstance(app);
        assertEquals("Alice Tan", restarted.get("profile", User.class).getName());
        assertNull(restarted.get("draft", String.class));
        assertEquals(Arrays.asList("sale", "rent"), restarted.getList("tabs", String.class));
        assertNull("expired", restarted.get("promo", String.class));
        // A User entry asked for as String reads as null rather than failing.
        assertNull("another type", restarted.get("profile", String.class));

        restarted.remove("profile");
        assertNull(restarted.get("profile", User.class));
        restarted.clear();
        // clear also removes persisted entries from PreferenceStore, not just from memory.
        assertNull(PreferenceStore.get(app, "tabs", SessionCacheValue.class));
    }

    @Test
    public void fileObjectStoreReadsBackOnlyTheTypeItWrote() {
        FileObjectStore.saveToFile(true, "topic_1");
        assertEquals(Boolean.TRUE, FileObjectStore.readFromFile(Boolean.class, "topic_1"));
        assertNull(FileObjectStore.readFromFile(String.class, "topic_1"));
        assertNull(FileObjectStore.readFromFile(Boolean.class, "never_written"));
    }

    @Test
    public void paymentPinIsStoredEncryptedAndReadBack() {
        PaymentPasswordStore.savePaymentPassword(app, "246810");
        // The raw preference value differs from the pin, so it is not stored as typed.
        assertNotEquals("246810", app.getSharedPreferences("com.solnevel.living.base.utils.PREF_FILE_NAME", 0)
                .getString("key_payment_password", null));
        assertEquals("246810", PaymentPasswordStore.getPaymentPassword(app));
        PaymentPasswordStore.clearPaymentPassword(app);
        // After clearing, the pin reads as an empty string, not null.
        assertEquals("", PaymentPasswordStore.getPaymentPassword(app));
    }
}
