package com.welrilio.wfx.launch;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Reed-Solomon error-correction bytes over the QR code field (x^8+x^4+x^3+x^2+1, base 0). */
public class ReedSolomonEncoderTest {

    @Test
    public void helloWorldVersion1MGetsTheKnownTenEcBytes() {
        // "HELLO WORLD" as a version 1-M QR code: 16 data codewords, 10 EC codewords.
        int[] data = {32, 91, 11, 120, 209, 114, 220, 77, 67, 64, 236, 17, 236, 17, 236, 17};
        int[] message = new int[26];
        System.arraycopy(data, 0, message, 0, data.length);

        new ReedSolomonEncoder(new FiniteField(0x011D, 256, 0)).encode(message, 10);

        int[] expected = new int[26];
        System.arraycopy(data, 0, expected, 0, data.length);
        System.arraycopy(new int[]{196, 35, 39, 119, 235, 215, 231, 226, 93, 23}, 0, expected, 16, 10);
        assertArrayEquals(expected, message);
    }

    @Test
    public void aRemainderWithLeadingZerosIsPaddedAtTheFrontOfTheEcBytes() {
        // All-zero data divides evenly: every EC byte is 0, including those in front of the
        // (empty) remainder; stale values in the EC slots must be overwritten.
        int[] message = {0, 0, 0, 9, 9, 9, 9};
        new ReedSolomonEncoder(new FiniteField(0x011D, 256, 0)).encode(message, 4);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0}, message);
    }
}
