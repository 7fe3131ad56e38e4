/*
 * Loads an RSA public key once from the "public.x509" resource beside this class and caches it in
 * a static field. Later calls return the cached key without reading the resource again.
 */
package zalmevel.tools.enroll;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class PublicKeyLoader {
	/**
	 * Stays null until the first successful load, so a failed load is tried again on the next
	 * call.
	 */
	private static PublicKey key = null;

	public static PublicKey get() throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
		if (key == null) {
			InputStream in = new BufferedInputStream(PublicKeyLoader.class.getResourceAsStream("public.x509")); //$NON-NLS-1$
			try {
				// The buffer is sized from available(), and one read call fills it with the
				// X.509-encoded key bytes.
				byte[]            encKey  = new byte[in.available()];
				in.read(encKey);
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encKey);
				KeyFactory        keyFactory;
				keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$
				key = keyFactory.generatePublic(keySpec);
			} catch (InvalidKeySpecException e) {
				// Each catch rethrows unchanged; together they keep the checked exception types
				// visible to callers.
				throw e;
			} catch (NoSuchAlgorithmException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
				// Closes the stream on success and on failure.
				in.close();
			}
		}

		return key;
	}
}
