/*
 * Computes MD5 digests as hex text produced by HexDump.toHex, either for a byte array, for the
 * UTF-8 bytes of a string, or for a file's contents read in 4 KB chunks; the string overload
 * delegates to the byte overload.
 */
package com.jalrino.talk.ui.api;

import com.netease.nim.uikit.common.util.string.HexDump;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {
   

    // md5 of bytes
    public static String md5Hex(byte[] data) {
    	try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return HexDump.toHex(md.digest(data));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
    }

    // md5 of utf-8 bytes
    public static String md5Hex(String data) {
        // Null, empty or whitespace-only text such as "  " returns null instead of a digest; the
        // trim is used only for this check, so " a" is hashed with its leading space.
        if (data == null || data.trim().length() < 1)
            return null;
    	try {
			return md5Hex(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
    }
    
    
    /**
     * Returns null when the file cannot be opened or read, after printing the stack trace, so
     * callers must treat null as failure.
     */
    public static String fileMd5(String path){
		MessageDigest messagedigest;
		String value = null;
		BufferedInputStream in = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			in = new BufferedInputStream(new FileInputStream(path));
			byte[] bytes = new byte[1024 * 4];
			int len = 0;
			// read returns -1 at end of stream, which ends the loop; only the len bytes actually
			// read are fed to the digest.
			while ((len = in.read(bytes)) > 0) {
				messagedigest.update(bytes, 0, len);
			}
			in.close();
			byte[] digestByte = messagedigest.digest();
			value = HexDump.toHex(digestByte);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closing again here releases the stream when reading throws; closing an already
			// closed BufferedInputStream has no effect.
			if(in!=null){
				try {
					in.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return value;
	}

}
