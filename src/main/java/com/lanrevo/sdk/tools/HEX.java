/*
 * Converts between byte arrays and lowercase hex strings, two characters per byte.
 */
package com.lanrevo.sdk.tools;

public class HEX {
	public static String byte2Hex(byte[] b) { 
		StringBuffer strBuf = new StringBuffer();
		String str = "";
		try {
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF avoids sign extension: byte -1 would print as ffffffff but
				// masked prints as ff. 0x0a prints as a and is padded to 0a below.
				str = Integer.toHexString(b[i] & 0xFF);
				if (str.length() == 1) {
					str = '0' + str;
				}
				str = str.toLowerCase();
				strBuf.append(str);
			}
		} catch(Throwable t) {
			
		}
		return strBuf.toString();
	}
	
	public static byte[] hex2Byte(String strHex){
		byte[] data;
		try {
			// Integer division drops an odd trailing character, so abc yields one byte. A null
			// string returns null.
			data = new byte[strHex.length() / 2];
		}catch(Throwable t){
			return null;
		}
		// Stops at the first invalid pair and returns the bytes parsed so far
		for (int i = 0; i < data.length; i++) {
			try {
				// ff decodes to 255, which the cast turns into byte -1.
				data[i] = (byte) (Integer.decode("0x" + strHex.substring(i * 2, i * 2 + 1) + strHex.substring(i * 2 + 1, i * 2 + 2)) & 0xFF);
			}catch(Throwable t){
				break;
			}
		}
		return data;
	}
}
