/*
 * Signs text with an RSA private key using the JDK's KeyFactory and Signature classes, with
 * Android's Base64.
 */
package com.pelranor.sdk;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils
{
	// RSA signature (SHA1WithRSA) of content with a base64 PKCS8 private key; null when the key is unusable
	public static String sign(String content, String privateKey)
	{
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP returns the signature as one line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			System.out.println("SignUtils.sign: " + e.toString());
			return null;
		}
	}
}
