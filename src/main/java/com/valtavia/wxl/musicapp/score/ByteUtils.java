/*
 * Converts between byte arrays and 16-bit samples held as shorts or floats, always two bytes per
 * sample with the low byte first, and reads a 4-byte little-endian int.
 */
package com.valtavia.wxl.musicapp.score;

public class ByteUtils {
    public static  int byte2int(byte[] res, int pos)
    {
        int r0 = res[(pos + 3)] & 0xFF;
        int r1 = res[(pos + 2)] & 0xFF;
        int r2 = res[(pos + 1)] & 0xFF;
        int r3 = res[pos] & 0xFF;
        // Example: bytes 01 02 03 04 at pos give 0x04030201.
        return (r0 << 24) + (r1 << 16) + (r2 << 8) + (r3 << 0);
    }

    public static byte[] floats2bytes(float[] floats)
    {
        byte[] res = new byte[floats.length * 2];
        for (int i = 0; i < floats.length; i++) {
            // The fraction is dropped and values outside the short range wrap, so 40000.7f is
            // stored as -25536.
            short s = (short) floats[i];
            int pos = i * 2;
            res[pos] = ((byte) (s & 0xFF));
            res[(pos + 1)] = ((byte) (s >> 8 & 0xFF));
        }
        return res;
    }

    public static float[] bytes2floats(byte[] bytes)
    {
        float[] floats = new float[(bytes.length + 1) / 2];

        for (int i = 0; i < bytes.length / 2; i++) {
            int pos = i * 2;
            // The high byte is not masked, so its sign carries: 00 FF gives -256.
            floats[i] = ((bytes[pos] & 0xFF) + (bytes[(pos + 1)] << 8));
        }
        if (bytes.length % 2 != 0) {
            // An odd trailing byte becomes a sample on its own, sign-extended.
            floats[(floats.length - 1)] = bytes[(bytes.length - 1)];
        }
        return floats;
    }

    public static short[] bytes2shorts(byte[] bytes)
    {
        short[] shorts = new short[(bytes.length + 1) / 2];

        for (int i = 0; i < bytes.length / 2; i++) {
            int pos = i * 2;
            // Both bytes are masked, and the cast to short restores the sign.
            shorts[i] = ((short) ((bytes[pos] & 0xFF) | (bytes[(pos + 1)] & 0xFF) << 8));
        }
        if (bytes.length % 2 != 0) {
            shorts[(shorts.length - 1)] = bytes[(bytes.length - 1)];
        }
        return shorts;
    }

    public static byte[] shorts2bytes(short[] shorts)
    {
        byte[] res = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            short s = shorts[i];
            int pos = i * 2;
            res[pos] = ((byte) (s & 0xFF));
            res[(pos + 1)] = ((byte) (s >> 8 & 0xFF));
        }
        return res;
    }
}
