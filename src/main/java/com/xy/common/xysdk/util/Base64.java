/*
 * Converts byte arrays to and from standard Base64 text using the + and / alphabet with = padding.
 * The static block fills ENCODE_TABLE (6-bit value to character) and DECODE_TABLE (character code
 * to 6-bit value, -1 outside the alphabet) when the class loads. encode writes four characters per
 * three input bytes and pads the final group. decode removes spaces, tabs, CR and LF in place and
 * decodes every full group. It then handles the last group on its own to cope with padding,
 * returning null on any malformed input.
 */
package com.xy.common.xysdk.util;

/**
 * Base64 encoding and decoding.
 *
 */
public final class Base64 {
    /**
     * Base64 codeword used for padding the encoded data.
     */
    private static char PAD_CHAR = '=';

    /**
     * Indexed by character code; entries start as -1 and only the 64 alphabet characters receive
     * 0..63, so isBase64Char checks c < 128 before indexing.
     */
    private static byte[] DECODE_TABLE = new byte[128];

    private static char[] ENCODE_TABLE = new char[64];


    static {
        int i;

        for (i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }

        // Maps 'A'..'Z' to 0..25, e.g. 'C' (67) gives 2; the lowercase and digit loops continue
        // from 26 and 52.
        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }

        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }

        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;


        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        // j advances with index, so index 26 holds 'a' and index 51 holds 'z'.
        for (int index = 26, j = 0; index <= 51; index++, j++) {
            ENCODE_TABLE[index] = (char) ('a' + j);
        }

        for (int index = 52, j = 0; index <= 61; index++, j++) {
            ENCODE_TABLE[index] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Returns true if the character is used for padding in Base64 encoded data.
     */
    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }

    /**
     * Returns true if the character represents a Base64 encoded byte.
     */
    private static boolean isBase64Char(char c) {
        // The range test runs first so a char of 128 or more never indexes past the 128-entry
        // table.
        return (c < 128) && (DECODE_TABLE[c] != -1);
    }

    public static String encode(byte[] data) {

        if (data == null) return null;

        // Output has 4 characters per started 24-bit group: 5 bytes give 40 bits, triplets 1 and
        // modulus 16, so bytes is 2 and the array holds 8 characters.
        int bits = data.length * 8;

        // An empty array yields an empty string, while null yields null.
        if (bits == 0) {
            return "";
        }

        int modulus = bits % 24;
        int triplets = bits / 24;
        int bytes = (modulus != 0)
                ? triplets + 1 : triplets;

        int dst = 0;
        int src = 0;
        char[] base64Chars = new char[bytes * 4];

        for (int steps = 0; steps < triplets; steps++) {
            byte first, second, third;

            first = data[src++];
            second = data[src++];
            third = data[src++];

            // Each triple splits into four 6-bit indices: first's top 6 bits, first's low 2 with
            // second's top 4, second's low 4 with third's top 2, then third's low 6. For "Man"
            // (0x4D 0x61 0x6E) these are 19, 22, 5 and 46, giving TWFu.
            byte secondLow4 = (byte) (second & 0x0f);
            byte firstLow2 = (byte) (first & 0x03);

            // Java bytes are signed and >> sign-extends, so a byte with its high bit set would
            // shift in ones. The XOR masks clear them: for first=(byte)0xFF, (first>>2)^0xc0 yields 0x3F
            // (63), a valid table index.
            byte firstHigh6 = (byte) (first & ~0x7f);
            byte secondHigh4 = (byte) (second & ~0x7f);
            byte thirdHigh2 = (byte) (third & ~0x7f);

            firstHigh6 = (byte) ((firstHigh6 == 0) ? (first >> 2) : ((first >> 2) ^ 0xc0));
            secondHigh4 = (byte) ((secondHigh4 == 0) ? (second >> 4) : ((second >> 4) ^ 0xf0));
            thirdHigh2 = (byte) ((thirdHigh2 == 0) ? (third >> 6) : ((third >> 6) ^ 0xfc));

            base64Chars[dst++] = ENCODE_TABLE[firstHigh6];
            base64Chars[dst++] = ENCODE_TABLE[(firstLow2 << 4) | secondHigh4];
            base64Chars[dst++] = ENCODE_TABLE[(secondLow4 << 2) | thirdHigh2];
            base64Chars[dst++] = ENCODE_TABLE[third & 0x3f];
        }

        // One leftover byte gives two characters and two pads: 0x4D yields indices 19 and 16, so
        // the output ends in TQ==.
        if (modulus == 8) {
            byte first;

            first = data[src];

            byte firstLow2 = (byte) (first & 0x03);
            byte firstHigh6 = (byte) (first & ~0x7f);
            firstHigh6 = (byte) ((firstHigh6 == 0) ? (first >> 2) : ((first >> 2) ^ 0xc0));

            base64Chars[dst++] = ENCODE_TABLE[firstHigh6];
            base64Chars[dst++] = ENCODE_TABLE[firstLow2 << 4];
            base64Chars[dst++] = PAD_CHAR;
            base64Chars[dst++] = PAD_CHAR;
        } else if (modulus == 16) {

            // Two leftover bytes give three characters and one pad: 0x4D 0x61 yield indices 19, 22
            // and 4, so the output ends in TWE=.
            byte first, second;

            first = data[src];
            second = data[src + 1];

            byte secondLow4 = (byte) (second & 0x0f);
            byte firstLow2 = (byte) (first & 0x03);
            byte firstHigh6 = (byte) (first & ~0x7f);
            firstHigh6 = (byte) ((firstHigh6 == 0) ? (first >> 2) : ((first >> 2) ^ 0xc0));

            byte secondHigh4 = (byte) (second & ~0x7f);

            secondHigh4 = (byte) ((secondHigh4 == 0) ? (second >> 4) : ((second >> 4) ^ 0xf0));

            base64Chars[dst++] = ENCODE_TABLE[firstHigh6];
            base64Chars[dst++] = ENCODE_TABLE[secondHigh4 | (firstLow2 << 4)];
            base64Chars[dst++] = ENCODE_TABLE[secondLow4 << 2];
            base64Chars[dst++] = PAD_CHAR;

        }
        return new String(base64Chars);
    }


    /**
     * Decodes Base64 data, skipping whitespace. Returns null if the data is
     * malformed.
     */
    public static byte[] decode(String base64) {

        if (base64 == null) return null;

        char[] chars = base64.toCharArray();
        // Whitespace is compacted out of chars in place; only the first dataLength entries matter
        // afterwards, and the length test counts non-whitespace characters only.
        int dataLength = stripWhitespace(chars);

        if ((dataLength % 4) != 0) {
            return null;  // should be divisible by four
        }

        int numberQuadruple = dataLength / 4;

        // Empty or all-whitespace input decodes to an empty array, not null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        // Sized for full groups; when the last group carries padding this array is replaced by a
        // shorter copy below.
        byte decodedData[] = new byte[numberQuadruple * 3];

        char d1, d2, d3, d4;

        int src = 0, dst = 0;

        // Stops one group short because only the final group may hold padding; each group here
        // must be four alphabet characters or the whole decode returns null.
        for (int i = 0; i < numberQuadruple - 1; i++) {

            if (!isBase64Char(d1 = chars[src++])
                    || !isBase64Char(d2 = chars[src++])
                    || !isBase64Char(d3 = chars[src++])
                    || !isBase64Char(d4 = chars[src++])) {
                return null;
            }

            byte b1 = DECODE_TABLE[d1];
            byte b2 = DECODE_TABLE[d2];
            byte b3 = DECODE_TABLE[d3];
            byte b4 = DECODE_TABLE[d4];

            // Rebuilds three bytes from four 6-bit values: b1 with b2's top 2 bits, b2's low 4
            // with b3's top 4, then b3's low 2 with b4.
            decodedData[dst++] = (byte) ((b1 << 2) | (b2 >> 4));
            decodedData[dst++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[dst++] = (byte) ((b3 << 6) | b4);
        }

        byte b1, b2, b3, b4;

        // The first two characters of the final group must be alphabet characters, since any valid
        // group carries at least one byte.
        d1 = chars[src++];
        d2 = chars[src++];

        if (!isBase64Char(d1) || !isBase64Char(d2)) {
            return null;
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        d3 = chars[src++];
        d4 = chars[src++];

        if (!isBase64Char(d3) || !isBase64Char(d4)) {

            // Two pads mean one data byte, and b2's low 4 bits must be zero as encode leaves them.
            // For TQ==, b1=19 and b2=16 give (19<<2)|(16>>4) = 77 = 0x4D.
            if (isPadChar(d3) && isPadChar(d4)) {

                if ((b2 & 0xf) != 0) {
                    return null;
                }

                int size = (numberQuadruple - 1) * 3 + 1;
                byte[] tmp = new byte[size];

                // Copies only the bytes from full groups; dst still equals (numberQuadruple - 1) *
                // 3, the slot for the final bytes.
                System.arraycopy(decodedData, 0, tmp, 0, (numberQuadruple - 1) * 3);

                decodedData = tmp;
                decodedData[dst] = (byte) ((b1 << 2) | (b2 >> 4));
                dst++;


            } else if (isBase64Char(d3) && isPadChar(d4)) {

                // One pad means two data bytes, so b3's low 2 bits must be zero for the same
                // reason.
                b3 = DECODE_TABLE[d3];

                if ((b3 & 0x3) != 0) {
                    return null;
                }

                int size = (numberQuadruple - 1) * 3 + 2;
                byte[] tmp = new byte[size];

                System.arraycopy(decodedData, 0, tmp, 0, (numberQuadruple - 1) * 3);

                decodedData = tmp;

                decodedData[dst] = (byte) ((b1 << 2) | (b2 >> 4));
                dst++;
                decodedData[dst] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                dst++;
            } else {
                // Any other mix, such as a pad followed by an alphabet character, is malformed.
                return null;
            }

        } else { // No PAD e.g 3cQl

            // Without padding the last group decodes like the full groups and the array keeps its
            // full length.
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];

            decodedData[dst++] = (byte) ((b1 << 2) | (b2 >> 4));
            decodedData[dst++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[dst++] = (byte) ((b3 << 6) | b4);
        }
        return decodedData;
    }

    /**
     * Discards any whitespace from a base-64 encoded block.
     *
     * @param data The base-64 encoded data to discard the whitespace
     *             from.
     * @return The length of the data, less whitespace.
     */
    private static int stripWhitespace(char[] data) {

        if (data == null)  return 0;

        int newSize = 0;
        int len = data.length;

        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                // newSize never passes i, so each kept character overwrites only a slot already
                // read.
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    /**
     * Tells whether the given character is a space, carriage return,
     * line feed or tab.
     *
     * @param ch The character to test for whitespace.
     * @return <code>true</code> if the character is whitespace, and
     * <code>false</code> otherwise.
     */
    private static boolean isWhitespace(char ch) {
        return (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t');
    }

}
