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
			java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(decoder.decode(publicKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(decoder.decode(sign));
		} catch (Exception e) {
			return false;
		}
	}
}
