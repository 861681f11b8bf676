package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellevik.exceptions.WelleVikError;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceProfileTest extends SdkTestCase {

    private static final String MSISDN = "+306900000001";

    private String mDeviceKey;

    @Before
    public void register() throws Exception {
        initialize();
        runStartedServices();
        mDeviceKey = WelleVik.getDeviceKey();
        assertNotNull(mDeviceKey);
    }

    @Test
    public void aliasAndIdentifierAreStoredAndSynced() throws Exception {
        WelleVik.setAlias("alice");
        assertEquals("alice", WelleVik.getAlias());
        runStartedServices();
        assertEquals("alice", server.getDevice(mDeviceKey).getAlias());

        WelleVik.setIdentifier("user-42");
        assertEquals("user-42", WelleVik.getIdentifier());
        runStartedServices();
        assertEquals("user-42", server.getDevice(mDeviceKey).getIdentifier());
    }

    @Test
    public void msisdnIsVerifiedWithTheSentPinAndRemoved() throws Exception {
        Outcome sent = new Outcome();
        WelleVik.sendMsisdnVerificationPin(MSISDN, sent);
        sent.assertSucceeded();

        Outcome verified = new Outcome();
        WelleVik.verifyMsisdn(MSISDN, server.getLastPin(mDeviceKey), verified);
        verified.assertSucceeded();
        assertEquals(MSISDN, WelleVik.getMsisdn());
        assertEquals(MSISDN, server.getDevice(mDeviceKey).getMsisdn());

        Outcome removed = new Outcome();
        WelleVik.removeMsisdn(removed);
        removed.assertSucceeded();
        assertNull(WelleVik.getMsisdn());
        assertNull(server.getDevice(mDeviceKey).getMsisdn());
    }

    @Test
    public void wrongPinFailsVerification() throws Exception {
        Outcome sent = new Outcome();
        WelleVik.sendMsisdnVerificationPin(MSISDN, sent);
        sent.assertSucceeded();

        Outcome verified = new Outcome();
        WelleVik.verifyMsisdn(MSISDN, "x" + server.getLastPin(mDeviceKey), verified);
        assertNotNull(verified.await());
        assertNull(WelleVik.getMsisdn());
        assertNull(server.getDevice(mDeviceKey).getMsisdn());
    }

    /** Hears one outcome of an asynchronous SDK call. */
    private static class Outcome implements Callback, ResultCallback<String> {

        private final CountDownLatch mDone = new CountDownLatch(1);
        private volatile WelleVikError mError;

        @Override
        public void onSuccess() {
            mDone.countDown();
        }

        @Override
        public void onSuccess(String result) {
            mDone.countDown();
        }

        @Override
        public void onFailure(WelleVikError error) {
            mError = error;
            mDone.countDown();
        }

        /** Waits for the outcome and returns its error, null on success. */
        WelleVikError await() throws InterruptedException {
            assertTrue("No outcome", mDone.await(10, TimeUnit.SECONDS));
            return mError;
        }

        void assertSucceeded() throws InterruptedException {
            assertNull(await());
        }
    }
}
