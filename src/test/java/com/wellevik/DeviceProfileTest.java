package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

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
        // After both syncs nothing in the device info table is left marked for upload.
        assertFalse(WelleVikController.getInstance().getDatabaseManager().getDeviceInfoDao().hasUnsyncedData());
    }

    @Test
    public void msisdnIsVerifiedWithTheSentPinAndRemoved() throws Exception {
        Outcome<String> sent = new Outcome<>();
        WelleVik.sendMsisdnVerificationPin(MSISDN, sent);
        assertNull(sent.await());

        assertNull(complete(callback -> WelleVik.verifyMsisdn(MSISDN, server.getLastPin(mDeviceKey), callback)));
        assertEquals(MSISDN, WelleVik.getMsisdn());
        assertEquals(MSISDN, server.getDevice(mDeviceKey).getMsisdn());

        // Removal needs no sync run: both the local and the server's value are null as soon as the
        // callback fires.
        assertNull(complete(WelleVik::removeMsisdn));
        assertNull(WelleVik.getMsisdn());
        assertNull(server.getDevice(mDeviceKey).getMsisdn());
    }

    @Test
    public void wrongPinFailsVerification() throws Exception {
        Outcome<String> sent = new Outcome<>();
        WelleVik.sendMsisdnVerificationPin(MSISDN, sent);
        assertNull(sent.await());

        // Prefixing x makes the PIN wrong; the callback gets an error and no MSISDN is stored
        // locally or on the server.
        assertNotNull(complete(callback -> WelleVik.verifyMsisdn(MSISDN, "x" + server.getLastPin(mDeviceKey), callback)));
        assertNull(WelleVik.getMsisdn());
        assertNull(server.getDevice(mDeviceKey).getMsisdn());
    }

}
