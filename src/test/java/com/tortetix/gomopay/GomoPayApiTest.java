package com.tortetix.gomopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortetix.crypto.RequestSigner;
import com.tortetix.gomopay.googlepay.core.PayHelper;
import com.tortetix.gomopay.googlepay.core.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay SDK as the application starts it, and the signature of its gateway requests. */
@RunWith(RobolectricTestRunner.class)
public class GomoPayApiTest {

    @Test
    public void theAppsStartLeavesBillingUnavailable() {
        // BurnApp, the application, initialises the pay SDK when it starts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GomoPayApi.isInit());
        assertFalse(GomoPayApi.isGooglePaySetup());
    }

    @Test
    public void signatureIsBase64HmacSha256OfTheNewlineJoinedParts() {
        // Base64(HMAC-SHA256("secret", "GET\n/v1/orders\na=1\n{}")), computed apart from this code.
        assertEquals("8/0iwBOK4R3Zr6cTnxohajbJczoUxNFAVpGi/ad16bE=",
                RequestSigner.buildSignature("GET", "/v1/orders", "secret", "a=1", "{}"));
    }
}
