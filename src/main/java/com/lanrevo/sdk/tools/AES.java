/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, using a fixed zero-filled 16-byte IV and
 * its own length-based padding. Input that is already a multiple of 16 bytes is processed as is.
 * Other input is zero-padded and gets one trailing byte holding the pad count, so decrypt can tell
 * the two cases apart by whether the length is block-aligned. Both methods return null on any
 * failure, such as a key that is not 16, 24 or 32 bytes.
 */
package com.lanrevo.sdk.tools;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	
	public static byte[] encrypt(byte[] input, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			Key sKeySpec = new SecretKeySpec(key, "AES");
			byte[] ivBytes = new byte[16];
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);
			byte[] ret = null;
			int paddbyte = 0;

			/* AES加密时待加密的数据必须是16字节对齐的 */
			/* 不对齐时用0补齐,并在末尾追加一个字节记录补齐的长度 */
			int orilength = input.length;
			int blocksize = cipher.getBlockSize();
			int tail = orilength % blocksize;
			if (tail == 0) {
				ret = cipher.doFinal(input);
			} else {
				// For a 20-byte input, tail is 4 and paddbyte is 12, so paddlen is 32. The result
				// is 33 bytes: 32 of ciphertext plus the byte 12.
				paddbyte = blocksize - tail;
				int paddlen = orilength + paddbyte;
				int newlen = paddlen + 1;
				byte[] padindata = new byte[newlen];

				System.arraycopy(input, 0, padindata, 0, input.length);

				// Encrypts in place over the first paddlen bytes, which leaves the final slot free
				// for the pad count.
				cipher.doFinal(padindata, 0, paddlen, padindata, 0);
				padindata[paddlen] = (byte) paddbyte;
				ret = padindata;
			}
			return ret;
		} catch (Throwable t) {
			return null;
		}
	}

	public static byte[] decrypt(byte[] input, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			Key sKeySpec = new SecretKeySpec(key, "AES");
			byte[] ivBytes = new byte[16];
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
			byte[] ret = null;

			/* 长度不对齐时末尾多出的一个字节是补齐长度,解密时跳过,并去掉补齐的字节 */
			int orilength = input.length;
			int blocksize = cipher.getBlockSize();
			int tail = orilength % blocksize;
			if (tail == 0) {
				ret = cipher.doFinal(input);
			} else {
				ret = new byte[input.length - 1];
				cipher.doFinal(input, 0, input.length - 1, ret, 0);
				// Drops the pad count read from the trailer, e.g. 32 decrypted bytes minus 12
				// gives back the original 20.
				ret = Arrays.copyOf(ret, ret.length - input[input.length - 1]);
			}
			return ret;
		} catch (Throwable t) {
			return null;
		}
	}
}
