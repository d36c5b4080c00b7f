package com.jb.text.reader.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

/**
 * Static helpers for zlib inflation and for turning little-endian UTF-16 bytes into UTF-8.
 */
public class InflateUtils {

	/**
	 * Inflates the given data. Returns the input unchanged if inflating fails,
	 * or an empty array if the inflater cannot be set up.
	 */
	public static byte[] inflate(byte[] data) {
		byte[] output = new byte[0];

		Inflater decompresser;
		ByteArrayOutputStream o;
		try {
			decompresser = new Inflater();
			decompresser.reset();
			decompresser.setInput(data);

			// The input length is only the starting capacity; the stream grows as inflated data
			// exceeds it.
			o = new ByteArrayOutputStream(data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return output;
		}
		try {
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				o.write(buf, 0, i);
                                // A zero-byte result means the inflater needs more input or a
                                // dictionary, which can never arrive here; without this break,
                                // truncated data would loop forever.
                                if (i == 0) {
                                    break;
                                }
			}
			output = o.toByteArray();
		} catch (Exception e) {
			// On malformed data the caller gets the original bytes back, not a partial result.
			output = data;
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			decompresser.end();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	
	public static byte[] encodeUtf8Stream(byte[] src) {
	        int len = src.length;
	        
	        // Every two input bytes become at most three output bytes, so 5 input bytes need at
	        // most 6 output bytes and the odd trailing byte is ignored.
	        byte[] dst = new byte[len / 2 * 3];
	        
	        int isrc = 0;
	        int idst = 0;
	        while(idst < dst.length && isrc + 1  < src.length) {
	                byte lo = src[isrc++];
	                byte hi = src[isrc++];
	                
	                byte[] rt = encodeUtf8Triple(lo, hi);
	                for (int i = 0; i < rt.length; i++)
	                        dst[idst++] = rt[i];
	        }
                
                // units below U+0800 take one or two bytes, so the end may be unused
                return java.util.Arrays.copyOf(dst, idst);
	}

        /**
         * Encodes a little-endian UTF-16 code unit as a UTF-8 sequence of one to three bytes.
         */
        public static byte[] encodeUtf8Triple(byte lo, byte hi) {
                byte[] res = new byte[3];
                
                int[] tmp = new int[2];
                tmp[0] = lo & 0xff;
                tmp[1] = hi & 0xff;
                // UTF-8 gives ASCII one byte and units below U+0800 two
                int unit = tmp[1] << 8 | tmp[0];
                if (unit < 0x80)
                        return new byte[] {(byte) unit};
                if (unit < 0x800)
                        return new byte[] {(byte) (0xc0 | unit >> 6), (byte) (0x80 | (unit & 0x3f))};
                
                // From U+0800 a unit takes three bytes. For example, lo 0x2D and hi
                // 0x4E (U+4E2D) give E4 B8 AD: the top nibble of hi goes here.
                res[0] = (byte)(0xe0 | (tmp[1] & 0xf0) >> 4);
                // The low nibble of hi, shifted up two places, plus the top two bits of lo.
                res[1] = (byte)((0x80 | (tmp[1] & 0x0f) << 2) + ((tmp[0]& 0xc0) >> 6));
                // The low six bits of lo.
                res[2] = (byte)(0x80 | (tmp[0]& 0x3f));
                
                return res;
        }
}
