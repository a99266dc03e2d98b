package com.galtenor.kxqp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Share pictures with a QR code: encodes a text as a QR code (byte mode, error correction level M,
 * the smallest version that holds it) and draws it, with a logo in its middle, onto a background
 * picture saved as a file.
 */
public class QrCodeUtil {

    private static final String TAG = "QrCodeUtil";
    /** Light modules around the code, as the QR standard asks. */
    private static final int QUIET_ZONE = 4;
    /** Format bits of error correction level M. */
    private static final int ECL_M_FORMAT_BITS = 0;
    /** Error correction codewords per block at level M, by version (index 0 unused). */
    private static final int[] ECC_CODEWORDS_PER_BLOCK = {-1,
            10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26,
            26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28};
    /** Error correction blocks at level M, by version (index 0 unused). */
    private static final int[] NUM_BLOCKS = {-1,
            1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16,
            17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49};

    private QrCodeUtil() {
    }

    /**
     * Draws the QR code of content, qrWidth by qrHeight with a white quiet zone, onto a copy of
     * background at (left, top), puts logo (when given) in its middle at a fifth of its size, and
     * saves the picture as a JPEG at savePath. False when the content doesn't fit a QR code, the
     * background is missing or the file can't be written.
     */
    public static boolean createQrImage(String content, int qrWidth, int qrHeight, Bitmap background,
                                        int left, int top, Bitmap logo, String savePath) {
        if (content == null || background == null || qrWidth <= 0 || qrHeight <= 0) {
            return false;
        }
        boolean[][] modules = encode(content);
        if (modules == null) {
            Log.d(TAG, "createQrImage: content too long, " + content.length());
            return false;
        }
        Bitmap picture = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + qrWidth, top + qrHeight, paint);

        int side = Math.min(qrWidth, qrHeight);
        float cell = side / (float) (modules.length + 2 * QUIET_ZONE);
        float originX = left + (qrWidth - side) / 2f + QUIET_ZONE * cell;
        float originY = top + (qrHeight - side) / 2f + QUIET_ZONE * cell;
        paint.setColor(Color.BLACK);
        for (int y = 0; y < modules.length; y++) {
            for (int x = 0; x < modules.length; x++) {
                if (modules[y][x]) {
                    canvas.drawRect(originX + x * cell, originY + y * cell,
                            originX + (x + 1) * cell, originY + (y + 1) * cell, paint);
                }
            }
        }
        if (logo != null) {
            float logoSide = modules.length * cell / 5f;
            float centerX = originX + modules.length * cell / 2f;
            float centerY = originY + modules.length * cell / 2f;
            RectF dst = new RectF(centerX - logoSide / 2f, centerY - logoSide / 2f,
                    centerX + logoSide / 2f, centerY + logoSide / 2f);
            canvas.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()), dst,
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        File file = new File(savePath);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return written;
        } catch (Exception e) {
            Log.d(TAG, "createQrImage: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The modules of the QR code of text ([row][column], true is dark), or null when the text is
     * longer than the largest version holds.
     */
    static boolean[][] encode(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int version = 0;
        for (int v = 1; v <= 40; v++) {
            int countBits = v <= 9 ? 8 : 16;
            if (data.length < (1 << countBits) && 4 + countBits + data.length * 8 <= numDataCodewords(v) * 8) {
                version = v;
                break;
            }
        }
        if (version == 0) {
            return null;
        }
        return encode(data, version, -1);
    }

    /** The modules of the code of data at version, with the given mask (0-7), or the best one for -1. */
    static boolean[][] encode(byte[] data, int version, int mask) {
        int capacity = numDataCodewords(version);
        BitBuffer bits = new BitBuffer(capacity * 8);
        bits.append(4, 4); // byte mode
        bits.append(data.length, version <= 9 ? 8 : 16);
        for (byte b : data) {
            bits.append(b & 0xFF, 8);
        }
        bits.append(0, Math.min(4, capacity * 8 - bits.length));
        bits.append(0, (8 - bits.length % 8) % 8);
        for (int pad = 0xEC; bits.length < capacity * 8; pad ^= 0xEC ^ 0x11) {
            bits.append(pad, 8);
        }
        byte[] codewords = addEccAndInterleave(bits.toBytes(), version);

        Matrix matrix = new Matrix(version);
        matrix.drawFunctionPatterns();
        matrix.drawCodewords(codewords);
        if (mask < 0) {
            int best = Integer.MAX_VALUE;
            for (int m = 0; m < 8; m++) {
                matrix.applyMask(m);
                matrix.drawFormatBits(m);
                int penalty = matrix.penalty();
                if (penalty < best) {
                    best = penalty;
                    mask = m;
                }
                matrix.applyMask(m); // undoes it
            }
        }
        matrix.applyMask(mask);
        matrix.drawFormatBits(mask);
        return matrix.modules;
    }

    /** Modules left for data and error correction at version (all minus function patterns). */
    private static int numRawDataModules(int version) {
        int result = (16 * version + 128) * version + 64;
        if (version >= 2) {
            int numAlign = version / 7 + 2;
            result -= (25 * numAlign - 10) * numAlign - 55;
            if (version >= 7) {
                result -= 36;
            }
        }
        return result;
    }

    private static int numDataCodewords(int version) {
        return numRawDataModules(version) / 8 - ECC_CODEWORDS_PER_BLOCK[version] * NUM_BLOCKS[version];
    }

    /** Splits the data into blocks, adds each block's Reed-Solomon codewords and interleaves them. */
    private static byte[] addEccAndInterleave(byte[] data, int version) {
        int numBlocks = NUM_BLOCKS[version];
        int blockEccLen = ECC_CODEWORDS_PER_BLOCK[version];
        int rawCodewords = numRawDataModules(version) / 8;
        int numShortBlocks = numBlocks - rawCodewords % numBlocks;
        int shortBlockLen = rawCodewords / numBlocks;

        byte[] divisor = reedSolomonDivisor(blockEccLen);
        byte[][] blocks = new byte[numBlocks][];
        for (int i = 0, k = 0; i < numBlocks; i++) {
            byte[] dat = Arrays.copyOfRange(data, k, k + shortBlockLen - blockEccLen + (i < numShortBlocks ? 0 : 1));
            k += dat.length;
            byte[] block = Arrays.copyOf(dat, shortBlockLen + 1);
            byte[] ecc = reedSolomonRemainder(dat, divisor);
            System.arraycopy(ecc, 0, block, block.length - blockEccLen, ecc.length);
            blocks[i] = block;
        }
        byte[] result = new byte[rawCodewords];
        for (int i = 0, k = 0; i < blocks[0].length; i++) {
            for (int j = 0; j < blocks.length; j++) {
                // Short blocks have no data codeword at this index.
                if (i != shortBlockLen - blockEccLen || j >= numShortBlocks) {
                    result[k++] = blocks[j][i];
                }
            }
        }
        return result;
    }

    /** The generator polynomial of the given degree, highest coefficient (always 1) left out. */
    private static byte[] reedSolomonDivisor(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < result.length; j++) {
                result[j] = (byte) gfMultiply(result[j] & 0xFF, root);
                if (j + 1 < result.length) {
                    result[j] ^= result[j + 1];
                }
            }
            root = gfMultiply(root, 0x02);
        }
        return result;
    }

    private static byte[] reedSolomonRemainder(byte[] data, byte[] divisor) {
        byte[] result = new byte[divisor.length];
        for (byte b : data) {
            int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= gfMultiply(divisor[i] & 0xFF, factor);
            }
        }
        return result;
    }

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
    private static int gfMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    /** Bits appended most significant first. */
    private static final class BitBuffer {
        final boolean[] bits;
        int length;

        BitBuffer(int capacity) {
            bits = new boolean[capacity];
        }

        void append(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                bits[length++] = ((value >>> i) & 1) != 0;
            }
        }

        byte[] toBytes() {
            byte[] result = new byte[length / 8];
            for (int i = 0; i < length; i++) {
                if (bits[i]) {
                    result[i >>> 3] |= 1 << (7 - (i & 7));
                }
            }
            return result;
        }
    }

    /** The module grid of one code and which modules belong to function patterns. */
    private static final class Matrix {
        final int version;
        final int size;
        final boolean[][] modules;
        final boolean[][] isFunction;

        Matrix(int version) {
            this.version = version;
            this.size = version * 4 + 17;
            this.modules = new boolean[size][size];
            this.isFunction = new boolean[size][size];
        }

        void setFunction(int x, int y, boolean dark) {
            modules[y][x] = dark;
            isFunction[y][x] = true;
        }

        void drawFunctionPatterns() {
            for (int i = 0; i < size; i++) {
                setFunction(6, i, i % 2 == 0);
                setFunction(i, 6, i % 2 == 0);
            }
            drawFinder(3, 3);
            drawFinder(size - 4, 3);
            drawFinder(3, size - 4);
            int[] align = alignmentPositions();
            int last = align.length - 1;
            for (int i = 0; i < align.length; i++) {
                for (int j = 0; j < align.length; j++) {
                    // The three corners with finder patterns get no alignment pattern.
                    if (!(i == 0 && j == 0 || i == 0 && j == last || i == last && j == 0)) {
                        drawAlignment(align[i], align[j]);
                    }
                }
            }
            drawFormatBits(0); // reserves the area; drawn again with the real mask
            drawVersion();
        }

        private void drawFinder(int cx, int cy) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    int x = cx + dx;
                    int y = cy + dy;
                    if (x >= 0 && x < size && y >= 0 && y < size) {
                        setFunction(x, y, dist != 2 && dist != 4);
                    }
                }
            }
        }

        private void drawAlignment(int cx, int cy) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    setFunction(cx + dx, cy + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }

        private int[] alignmentPositions() {
            if (version == 1) {
                return new int[0];
            }
            int numAlign = version / 7 + 2;
            int step = (version * 8 + numAlign * 3 + 5) / (numAlign * 4 - 4) * 2;
            int[] result = new int[numAlign];
            result[0] = 6;
            for (int i = numAlign - 1, pos = size - 7; i >= 1; i--, pos -= step) {
                result[i] = pos;
            }
            return result;
        }

        void drawFormatBits(int mask) {
            int data = ECL_M_FORMAT_BITS << 3 | mask;
            int rem = data;
            for (int i = 0; i < 10; i++) {
                rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            }
            int bits = (data << 10 | rem) ^ 0x5412;
            for (int i = 0; i <= 5; i++) {
                setFunction(8, i, bit(bits, i));
            }
            setFunction(8, 7, bit(bits, 6));
            setFunction(8, 8, bit(bits, 7));
            setFunction(7, 8, bit(bits, 8));
            for (int i = 9; i < 15; i++) {
                setFunction(14 - i, 8, bit(bits, i));
            }
            for (int i = 0; i < 8; i++) {
                setFunction(size - 1 - i, 8, bit(bits, i));
            }
            for (int i = 8; i < 15; i++) {
                setFunction(8, size - 15 + i, bit(bits, i));
            }
            setFunction(8, size - 8, true);
        }

        private void drawVersion() {
            if (version < 7) {
                return;
            }
            int rem = version;
            for (int i = 0; i < 12; i++) {
                rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            }
            int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean dark = bit(bits, i);
                int a = size - 11 + i % 3;
                int b = i / 3;
                setFunction(a, b, dark);
                setFunction(b, a, dark);
            }
        }

        /** Places the codewords in the two-column zigzag from the bottom right, skipping function modules. */
        void drawCodewords(byte[] data) {
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                if (right == 6) {
                    right = 5;
                }
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j;
                        boolean upward = ((right + 1) & 2) == 0;
                        int y = upward ? size - 1 - vert : vert;
                        if (!isFunction[y][x] && i < data.length * 8) {
                            modules[y][x] = bit(data[i >>> 3], 7 - (i & 7));
                            i++;
                        }
                    }
                }
            }
        }

        /** Flips the data modules the mask selects; applying a mask twice undoes it. */
        void applyMask(int mask) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    boolean invert;
                    switch (mask) {
                        case 0: invert = (x + y) % 2 == 0; break;
                        case 1: invert = y % 2 == 0; break;
                        case 2: invert = x % 3 == 0; break;
                        case 3: invert = (x + y) % 3 == 0; break;
                        case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                        case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                        case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                        default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                    }
                    if (invert && !isFunction[y][x]) {
                        modules[y][x] = !modules[y][x];
                    }
                }
            }
        }

        /** The standard's penalty score: long runs, 2x2 blocks, finder-like patterns, dark balance. */
        int penalty() {
            int result = 0;
            for (int a = 0; a < size; a++) {
                result += linePenalty(a, true) + linePenalty(a, false);
            }
            for (int y = 0; y < size - 1; y++) {
                for (int x = 0; x < size - 1; x++) {
                    boolean c = modules[y][x];
                    if (c == modules[y][x + 1] && c == modules[y + 1][x] && c == modules[y + 1][x + 1]) {
                        result += 3;
                    }
                }
            }
            int dark = 0;
            for (boolean[] row : modules) {
                for (boolean m : row) {
                    if (m) {
                        dark++;
                    }
                }
            }
            int total = size * size;
            result += (Math.abs(dark * 20 - total * 10) + total - 1) / total * 10 - 10;
            return result;
        }

        private int linePenalty(int index, boolean isRow) {
            int result = 0;
            int run = 0;
            boolean runColor = false;
            for (int i = 0; i < size; i++) {
                boolean c = isRow ? modules[index][i] : modules[i][index];
                if (i > 0 && c == runColor) {
                    run++;
                } else {
                    if (run >= 5) {
                        result += run - 2;
                    }
                    runColor = c;
                    run = 1;
                }
                if (i >= 10 && (matches(index, i - 10, isRow, FINDER_LIKE_1) || matches(index, i - 10, isRow, FINDER_LIKE_2))) {
                    result += 40;
                }
            }
            if (run >= 5) {
                result += run - 2;
            }
            return result;
        }

        private boolean matches(int index, int start, boolean isRow, boolean[] pattern) {
            for (int k = 0; k < pattern.length; k++) {
                boolean c = isRow ? modules[index][start + k] : modules[start + k][index];
                if (c != pattern[k]) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final boolean[] FINDER_LIKE_1 =
            {true, false, true, true, true, false, true, false, false, false, false};
    private static final boolean[] FINDER_LIKE_2 =
            {false, false, false, false, true, false, true, true, true, false, true};

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }
}
