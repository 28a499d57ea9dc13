package com.torvenia.mobiletv.util.md5;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the phone number the carrier's MSISDN service returns: Base64 text of
 * DES/ECB/PKCS5Padding ciphertext under the key below, plain text UTF-8.
 */
public class CryptoTools {

	private static final byte[] KEY = "msisdn01".getBytes();
	private final Cipher cipher;

	public CryptoTools() throws Exception {
		cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
	}

	public String decrypt(String text) throws Exception {
		return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)), "UTF-8");
	}
}
