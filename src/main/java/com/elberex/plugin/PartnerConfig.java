package com.elberex.plugin;

public class PartnerConfig {
	/**
	 * The merchant's Alipay public key (Base64 X.509). This placeholder decodes to no key, so
	 * every signature is refused until the merchant puts theirs here.
	 */
	public static final String RSA_ALIPAY_PUBLIC = "YOUR_ALIPAY_PUBLIC_KEY";
}
