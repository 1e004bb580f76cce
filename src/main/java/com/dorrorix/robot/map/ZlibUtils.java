/*
 * Decompresses a zlib stream into a byte array by feeding it to an Inflater and draining output in
 * 1 KB chunks; returns null if inflation throws.
 */
package com.dorrorix.robot.map;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

/**
 * Zlib inflate utility using java.util.zip.Inflater.
 */
public final class ZlibUtils {
    /** API 18+ flag */
	public static final boolean isApi18Plus = Build.VERSION.SDK_INT >= 18;

	public static byte[] inflate(byte[] compressed) {
		Inflater inflater = new Inflater();
		inflater.reset();
		inflater.setInput(compressed, 0, compressed.length);
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream(compressed.length);
			byte[] buf = new byte[1024];
			while (!inflater.finished()) {
				int count = inflater.inflate(buf);
				// Stops when no output appears and the inflater wants more input or a dictionary,
				// returning partial output instead of looping forever.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				baos.write(buf, 0, count);
			}
			compressed = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			compressed = null;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Releases the inflater's native resources.
		inflater.end();
		return compressed;
	}
}
