/*
 * TEA cipher with a 16-byte key that chains 8-byte blocks and carries ciphertext as Base64 text.
 * encrypt builds a buffer of a header byte, random padding, two random bytes, the data and seven
 * zero bytes, and passes each full block through encryptBlock and encipher. decrypt reverses this
 * with decryptBlock and decipher, reading the pad count back from the first block and checking the
 * zero tail. All progress lives in instance fields, so calls on one instance must not overlap.
 */
package com.tencent.android.snscore.crypto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * TEA加解密算法
 *
 */
public final class TeaCipher {

	private static Random random = new SecureRandom();

	private byte[] key, iv, output, block;
	private int limit, counter, byteIndex, prevPos, outPos;
	private boolean firstBlock;

	/**
	 * Throws IllegalArgumentException for a null key or any length other than 16.
	 */
	public TeaCipher(byte[] key) {
		super();
		if (key == null || key.length != 16) {
			throw new IllegalArgumentException("Key length must be 16!");
		}
		this.firstBlock = true;
		this.key = key;
	}

	/**
	 * XORs block with the previous output block (with iv on the first call) and enciphers it into
	 * output at outPos. It then XORs that result with the previous pre-encipher block held in iv.
	 * block becomes the new iv, and outPos advances by 8.
	 */
	private void encryptBlock() {
		byteIndex = 0;
		while (byteIndex < 8) {
			if (firstBlock) {
				block[byteIndex] ^= iv[byteIndex];
			} else {
				block[byteIndex] ^= output[prevPos + byteIndex];
			}
			byteIndex++;
		}
		System.arraycopy(encipher(block), 0, output, outPos, 8);
		byteIndex = 0;
		while (byteIndex < 8) {
			output[outPos + byteIndex] ^= iv[byteIndex];
			byteIndex++;
		}
		System.arraycopy(block, 0, iv, 0, 8);
		prevPos = outPos;
		outPos += 8;
		byteIndex = 0;
		firstBlock = false;
	}

	/**
	 * XORs the next 8 ciphertext bytes at outPos into the last decrypted block and deciphers it
	 * into iv. Returns true without work once limit reaches dataLen, and false only if decipher
	 * fails.
	 */
	private boolean decryptBlock(byte[] data, int dataLen) {
		byteIndex = 0;
		while (byteIndex < 8) {
			if (limit + byteIndex >= dataLen) {
				return true;
			}
			iv[byteIndex] ^= data[0 + outPos + byteIndex];
			byteIndex++;
		}
		iv = decipher(iv);
		if (iv == null) {
			return false;
		}
		limit += 8;
		outPos += 8;
		byteIndex = 0;
		return true;
	}

	/**
	 * Reads four bytes big-endian as an unsigned 32-bit value: FF 00 00 01 gives 4278190081.
	 */
	private static long readLong(byte[] buf, int idx) {
		long output = 0L;
		int end = idx + 4;
		for (; idx < end; idx++) {
			output = output << 8 | buf[idx] & 255;
		}
		output = 4294967295L & output;
		output = output >>> 32 | output;
		return output;
	}

	/**
	 * Splits the block and the key into big-endian 32-bit words and runs 16 rounds. Each sum is
	 * masked back to 32 bits, and the result is returned as a new 8-byte array.
	 */
	private byte[] encipher(byte[] plain) {
		try {
			int rounds = 16;
			long delta = 2654435769L;
			long leftHalf = readLong(plain, 0);
			long rightHalf = readLong(plain, 4);
			long key1 = readLong(key, 0);
			long key2 = readLong(key, 4);
			long key3 = readLong(key, 8);
			long key4 = readLong(key, 12);
			long sum = 0L;
			while ((rounds--) > 0) {
				sum += delta;
				sum &= 4294967295L;
				leftHalf += ((rightHalf << 4) + key1 ^ rightHalf + sum ^ (rightHalf >>> 5) + key2);
				leftHalf &= 4294967295L;
				rightHalf += ((leftHalf << 4) + key3 ^ leftHalf + sum ^ (leftHalf >>> 5) + key4);
				rightHalf &= 4294967295L;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream(8);
			DataOutputStream ds = new DataOutputStream(os);
			ds.writeInt((int) leftHalf);
			ds.writeInt((int) rightHalf);
			ds.close();
			plain = os.toByteArray();
			return plain;
		} catch (IOException e) {
			// This should never happen!
		}
		return null;
	}

	/**
	 * Reverses encipher: sum starts at delta*16, masked to 32 bits, and the rounds run backwards.
	 */
	private byte[] decipher(byte[] cipher) {
		try {
			int rounds = 16;
			long delta = 2654435769L;
			long v0 = readLong(cipher, 0);
			long v1 = readLong(cipher, 4);
			long k0 = readLong(key, 0);
			long k1 = readLong(key, 4);
			long k2 = readLong(key, 8);
			long k3 = readLong(key, 12);
			long sum = delta << 4 & 4294967295L;
			while ((rounds--) > 0) {
				v1 -= ((v0 << 4) + k2 ^ v0 + sum ^ (v0 >>> 5) + k3);
				v1 &= 4294967295L;
				v0 -= ((v1 << 4) + k0 ^ v1 + sum ^ (v1 >>> 5) + k1);
				v0 &= 4294967295L;
				sum -= delta;
				sum &= 4294967295L;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream(8);
			DataOutputStream ds = new DataOutputStream(os);
			ds.writeInt((int) v0);
			ds.writeInt((int) v1);
			ds.close();
			cipher = os.toByteArray();
			return cipher;
		} catch (IOException e) {
			// This should never happen!
		}
		return null;
	}

	/**
	 * use com tea encrypt
	 * @param data plain bytes
	 * @return will return base64 string
	 */
	public final String encrypt(byte[] data) {
		this.block = new byte[8];
		this.iv = new byte[8];
		this.byteIndex = 1;
		this.counter = 0;
		this.prevPos = 0;
		this.outPos = 0;
		this.firstBlock = true;
		int dataLen = data.length;
		// Sizes padding so the output is a multiple of 8. For 5 bytes, (5+10)%8 = 7 gives 1 pad
		// byte and an output of 16 = 1 header + 1 pad + 2 random + 5 data + 7 zero bytes.
		byteIndex = (dataLen + 10) % 8;
		if (byteIndex != 0) {
			byteIndex = 8 - byteIndex;
		}
		output = new byte[dataLen + byteIndex + 10];
		// The low three bits hold the pad count that decrypt reads back; the upper five bits are
		// random.
		block[0] = ((byte) ((random.nextInt() & 248) | byteIndex));
		int i = 1;
		while (i <= byteIndex) {
			block[i] = (byte) (random.nextInt() & 255);
			i++;
		}
		byteIndex++;
		for (i = 0; i < 8; i++) {
			iv[i] = 0;
		}
		counter = 1;
		while (counter <= 2) {
			if (byteIndex < 8) {
				block[byteIndex++] = (byte) (random.nextInt() & 255);
				counter++;
			}
			if (byteIndex == 8) {
				encryptBlock();
			}
		}
		int src = 0;
		while (dataLen > 0) {
			if (byteIndex < 8) {
				block[byteIndex++] = data[src++];
				dataLen--;
			}
			if (byteIndex == 8) {
				encryptBlock();
			}
		}
		counter = 1;
		while (counter <= 7) {
			if (byteIndex < 8) {
				block[byteIndex++] = 0;
				counter++;
			}
			if (byteIndex == 8) {
				encryptBlock();
			}
		}
		return Base64.encode(output);
	}

	/**
	 * Returns null if the decoded length is not a multiple of 8 or is under 16, if the pad count
	 * leaves no room for data, or if the zero tail does not match.
	 */
	public final byte[] decrypt(String content) {
		byte[] cipherBytes = Base64.decode(content);
		int cipherLen = cipherBytes.length;
		byte[] dataBytes = null;
		this.outPos = 0;
		this.prevPos = 0;
		byte[] oldData = new byte[8];
		if (cipherLen % 8 != 0 || cipherLen < 16) {
			return null;
		}
		iv = decipher(cipherBytes);
		// For 16 bytes with pad 1, dataLen = 16 - 1 - 10 = 5.
		byteIndex = iv[0] & 7;
		int dataLen = cipherLen - byteIndex - 10;
		if (dataLen < 0) {
			return null;
		}
		for (int i = 0; i < oldData.length; i++) {
			oldData[i] = 0;
		}
		dataBytes = new byte[dataLen];
		prevPos = 0;
		outPos = 8;
		limit = 8;
		byteIndex++;
		counter = 1;
		// Skips the two random bytes that follow the padding.
		while (counter <= 2) {
			if (byteIndex < 8) {
				byteIndex++;
				counter++;
			}
			if (byteIndex == 8) {
				oldData = cipherBytes;
				if (!(decryptBlock(cipherBytes, cipherLen))) {
					return null;
				}
			}
		}
		int dataPos = 0;
		while (dataLen != 0) {
			if (byteIndex < 8) {
				dataBytes[dataPos] = ((byte) (oldData[0 + prevPos + byteIndex] ^ iv[byteIndex]));
				dataPos++;
				dataLen--;
				byteIndex++;
			}
			if (byteIndex == 8) {
				prevPos = outPos - 8;
				oldData = cipherBytes;
				if (!(decryptBlock(cipherBytes, cipherLen))) {
					return null;
				}
			}
		}
		counter = 1;
		// Checks that the seven trailing bytes decrypt to zero; any nonzero byte rejects the
		// input.
		while (counter < 8) {
			if (byteIndex < 8) {
				if ((oldData[0 + prevPos + byteIndex] ^ iv[byteIndex]) != 0) {
					return null;
				}
				byteIndex++;
			}
			if (byteIndex == 8) {
				prevPos = outPos;
				oldData = cipherBytes;
				if (!(decryptBlock(cipherBytes, cipherLen))) {
					return null;
				}
			}
			counter++;
		}
		return dataBytes;
	}
}
