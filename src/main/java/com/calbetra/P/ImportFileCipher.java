package com.calbetra.P;

import com.calbetra.fk.impl.G.ImportSource;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts (and encrypts) case files for an import. Layout of an encrypted file: the 8 bytes
 * {@code LUJPENC1}, a 16 byte salt, a 16 byte IV, then the AES/CBC/PKCS5 cipher text of
 * {@code LUJPENC1} (a check that the password is right) followed by the file. The AES key
 * (128 bit) is derived from the password with PBKDF2WithHmacSHA256, 65536 rounds, and the salt. The
 * password is the one the current meta version's import definition {@code LOCAL_PREVIOUS_YEAR} gives.
 */
public class ImportFileCipher {

	/**
	 * The magic is written twice, once plain as the header and once encrypted as the first bytes
	 * of the plain text. Decrypt compares both.
	 */
	private static final byte[] MAGIC = "LUJPENC1".getBytes(StandardCharsets.US_ASCII);
	private static final int ROUNDS = 65536;

	private final char[] password;

	/** With the password of the current meta version's previous-year import. */
	public ImportFileCipher() {
		this(passwordOfCurrentVersion());
	}

	public ImportFileCipher(final char[] password) {
		// Null becomes an empty password. The array is copied, so the caller clearing or changing
		// its array leaves the key unchanged.
		this.password = password == null ? new char[0] : password.clone();
	}

	private static char[] passwordOfCurrentVersion() {
		final com.calbetra.core.MetaVersion current = com.calbetra.core.MetaVersions.getCurrent();
		// Without a current meta version this returns null, and the constructor then uses an empty
		// password.
		if (current == null) {
			return null;
		}
		final String pw = new com.calbetra.fk.impl.D.ImportDefinitions(current.getDefinition())
				.getImportDefinition(ImportSource.LOCAL_PREVIOUS_YEAR.getDefinitionName()).getPassword();
		return pw == null ? null : pw.toCharArray();
	}

	/**
	 * A stream that decrypts the given one. The header is read at once; a wrong password shows on
	 * the first read, as an IOException caused by a GeneralSecurityException.
	 */
	public InputStream decrypt(final InputStream in) throws GeneralSecurityException {
		try {
			// readNBytes returns fewer bytes at end of stream, so a short or foreign file fails
			// the comparison instead of throwing.
			final byte[] magic = in.readNBytes(MAGIC.length);
			if (!Arrays.equals(magic, MAGIC)) {
				throw new GeneralSecurityException("not an encrypted case file");
			}
			final byte[] salt = in.readNBytes(16);
			final byte[] iv = in.readNBytes(16);
			// A stream ending inside the salt or IV gives shorter arrays here.
			if (salt.length != 16 || iv.length != 16) {
				throw new GeneralSecurityException("truncated header");
			}
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key(salt), new IvParameterSpec(iv));
			return new FilterInputStream(new CipherInputStream(in, cipher)) {
				private boolean checked;

				private void check() throws IOException {
					if (!checked) {
						// Set before reading, so the encrypted magic is taken from the stream only
						// once.
						checked = true;
						// this.in is the CipherInputStream, so these bytes are already decrypted
						// with the derived key.
						if (!Arrays.equals(this.in.readNBytes(MAGIC.length), MAGIC)) {
							throw new IOException(new GeneralSecurityException("wrong password"));
						}
					}
				}

				@Override
				public int read() throws IOException {
					check();
					return super.read();
				}

				@Override
				public int read(final byte[] b, final int off, final int len) throws IOException {
					check();
					return super.read(b, off, len);
				}
			};
		}
		catch (IOException e) {
			// Any read failure of the header reaches the caller as a GeneralSecurityException,
			// with the IOException as its cause.
			throw new GeneralSecurityException("cannot read the header", e);
		}
	}

	/** A stream that encrypts what is written to it into the given one (closing it writes the last block). */
	public OutputStream encrypt(final OutputStream out) throws GeneralSecurityException, IOException {
		final byte[] salt = new byte[16];
		final byte[] iv = new byte[16];
		final SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		random.nextBytes(iv);
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(salt), new IvParameterSpec(iv));
		// The order must match what decrypt reads: magic, then 16 byte salt, then 16 byte IV.
		out.write(MAGIC);
		out.write(salt);
		out.write(iv);
		final OutputStream encrypted = new CipherOutputStream(out, cipher);
		// The encrypted magic is what decrypt checks to tell a wrong password from a right one.
		encrypted.write(MAGIC);
		return encrypted;
	}

	private SecretKeySpec key(final byte[] salt) throws GeneralSecurityException {
		final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// 128 is the key length in bits, giving a 16 byte AES key. The same password and salt
		// always give the same key.
		final byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ROUNDS, 128)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}
}
