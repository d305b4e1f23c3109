/*
 * Checks how a payment result string is read and verified. ResultChecker takes the braced
 * resultStatus, memo and result fields. BaseHelper.string2JSON splits key=value pairs into JSON.
 * SignUtils.doCheck verifies a Base64 SHA1withRSA signature against a Base64 public key. The
 * Robolectric runner gives these classes the Android classes they use.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {
    /**
     * Five quoted pairs joined by &. The sign value holds '=' characters of its own, so splitting
     * must stop at the first '=' of each pair.
     */
    private static final String RESULT = "partner=\"2088\"&out_trade_no=\"T1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"c2ln+/==\"";

    @Test
    public void alipayResultIsReadButNotPaidWithoutTheMerchantsKey() {
        String content = "resultStatus={9000};memo={ok};result={" + RESULT + "}";
        ResultChecker checker = new ResultChecker(content);
        // The status inside the braces is read as the number 9000.
        assertEquals(9000, checker.getResultStatus());
        // toString gives back the raw content unchanged.
        assertEquals(content, checker.toString());
        // isPayOK is false although the status is 9000, so a good status alone does not make the
        // result paid.
        assertFalse(checker.isPayOK());
        // Content with no resultStatus field reads as 4001.
        assertEquals(4001, new ResultChecker("memo={};result={}").getResultStatus());
    }

    @Test
    public void string2JSONSplitsOnTheSeparatorAndKeepsAllAfterTheFirstEquals() throws Exception {
        // Each value keeps its surrounding quotes. For sign, every character after the first '='
        // is kept, trailing '=' signs included.
        JSONObject json = BaseHelper.string2JSON(RESULT, "&");
        assertEquals("\"2088\"", json.getString("partner"));
        assertEquals("\"true\"", json.getString("success"));
        assertEquals("\"c2ln+/==\"", json.getString("sign"));
        // Five pairs in RESULT give exactly five keys, so no pair is split twice or dropped.
        assertEquals(5, json.length());
    }

    @Test
    public void doCheckAcceptsOnlyTheSignedContent() throws Exception {
        // A fresh key pair is made each run. The public key goes to doCheck as Base64 of
        // getEncoded, and the signature as Base64 of SHA1withRSA over the UTF-8 bytes of the
        // content.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("out_trade_no=\"T1\"&success=\"true\"".getBytes("UTF-8"));
        String sign = java.util.Base64.getEncoder().encodeToString(signer.sign());
        String key = java.util.Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        assertTrue(SignUtils.doCheck("out_trade_no=\"T1\"&success=\"true\"", sign, key));
        // Changing T1 to T2 breaks the signature, so only the exact signed text passes.
        assertFalse(SignUtils.doCheck("out_trade_no=\"T2\"&success=\"true\"", sign, key));
        // A key string that is not Base64 of a key makes doCheck return false rather than throw.
        assertFalse(SignUtils.doCheck("out_trade_no=\"T1\"&success=\"true\"", sign, "not a key"));
    }
}
