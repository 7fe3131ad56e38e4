package zalmevel.tools.enroll;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.apache.xerces.impl.dv.util.Base64;

/**
 * A licence file (.zdat). Its text holds a header line and then the
 * base64 encoded licence up to the last '='. The licence is decrypted with
 * the public key that PublicKeyLoader loads and gives the licence type and
 * the serial, one per line. A file that cannot be verified that way is
 * refused: the constructor throws.
 */
public class ZDat {
	/** The kinds of licence. */
	enum ZDatType {
		DEMO, BASIC_365, PRO_365, BASIC_UNL, PRO_UNL, STUDENT
	}

	private final byte[] licence;
	private final ZDatType type;
	private final String serial;

	public ZDat(File zdatFile) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalKeyException {
		String text = new String(Files.readAllBytes(zdatFile.toPath()), MyCharset.CHARSET);
		int first = text.indexOf('\n') + 1;
		int last = text.lastIndexOf('=') + 1;
		if (first == 0 || last <= first) {
			throw new IllegalKeyException();
		}
		licence = Base64.decode(text.substring(first, last).replaceAll("\\s", ""));
		if (licence == null) {
			throw new IllegalKeyException();
		}
		String[] fields = decrypt().split("\n");
		if (fields.length < 2) {
			throw new IllegalKeyException();
		}
		try {
			type = ZDatType.valueOf(fields[0].trim());
		} catch (IllegalArgumentException e) {
			throw new IllegalKeyException();
		}
		serial = fields[1].trim();
	}

	private String decrypt() throws IOException, InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalKeyException {
		Cipher cipher = Cipher.getInstance("RSA"); //$NON-NLS-1$
		try {
			cipher.init(Cipher.DECRYPT_MODE, PublicKeyLoader.get());
			return new String(cipher.doFinal(licence), MyCharset.CHARSET);
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalKeyException();
		}
	}

	ZDatType getType() {
		return type;
	}

	String getSerial() {
		return serial;
	}

	public boolean neverExpires() {
		return type == ZDatType.BASIC_UNL || type == ZDatType.PRO_UNL;
	}

	public boolean isPro() {
		return type == ZDatType.PRO_365 || type == ZDatType.PRO_UNL;
	}

	/**
	 * @return true when the licence decrypts with the public key to the same
	 *         type and serial
	 */
	boolean verify() {
		try {
			String[] fields = decrypt().split("\n");
			return fields.length >= 2 && type.name().equals(fields[0].trim()) && serial.equals(fields[1].trim());
		} catch (Exception e) {
			return false;
		}
	}
}
