package com.elberex.plugin;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SignUtils {
	/**
	 * Checks an RSA signature (SHA1withRSA over the content's UTF-8 bytes) against a Base64 X.509
	 * public key. Any error, such as a key or signature that does not decode, gives false.
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			// UTF-8 is named so the checked bytes do not depend on the device's default charset.
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(android.util.Base64.decode(sign, android.util.Base64.DEFAULT));
		} catch (Exception e) {
			// Every failure reads as a bad signature; callers cannot tell a broken key from a
			// forged one.
			return false;
		}
	}
}
