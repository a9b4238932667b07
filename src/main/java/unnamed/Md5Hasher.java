package unnamed;

/**
 * Lightweight MD5 message digest implementation that returns the digest as an
 * uppercase hexadecimal string.
 */
public final class Md5Hasher {

    /** Precomputed padding block used by the MD5 algorithm */
    private static byte[] PADDING;

    /** Hash state vector */
    private long[] state;
    /** Bit counter split into low/high words */
    private long[] count;
    /** Buffer used to stage incoming bytes */
    private byte[] buffer;
    /** Hexadecimal string representation of the resulting digest */
    private String hex;
    /** Cached 16-byte digest value */
    private byte[] digest;

	static {
		// This is the standard MD5 padding: a single 0x80 byte followed by zeros.
		PADDING = new byte[64];
        PADDING[0] = -128;
    }

    /**
     * Constructs a new hasher and prepares the internal state buffers.
     */
    public Md5Hasher() {
        // Each 32-bit word is held in a long. Only the low 32 bits carry meaning, because add,
        // and, or and xor never move high bits down, and both rotation and encode read only the
        // low 32.
        state = new long[4];
        count = new long[2];
        buffer = new byte[64];
        digest = new byte[16];
		reset();
	}

    /**
     * Resets the digest state so a new message can be processed.
     */
    private void reset() {
        count[0] = 0;
        count[1] = 0;
        // These are the standard MD5 initial words A to D, written in decimal.
        state[0] = 1732584193L;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878L;
    }

    /**
     * Auxiliary MD5 function F (bitwise mix function).
     */
    private long transformF(long a, long b, long c, long d, long x, long s, long t) {
		long sum = a + ((b & c | ~b & d) + x + t);
        // The int casts make this a 32-bit rotate left by s, with s between 4 and 23.
        return (((int) sum << (int) s) | (int) sum >>> (int) (32L - s)) + b;
    }

    /**
     * Auxiliary MD5 function G.
     */
    private long transformG(long a, long b, long c, long d, long x, long s, long t) {
		long sum = a + ((b & d | c & ~d) + x + t);
        return (((int) sum << (int) s) | (int) sum >>> (int) (32L - s)) + b;
    }

    /**
     * Auxiliary MD5 function H.
     */
    private long transformH(long a, long b, long c, long d, long x, long s, long t) {
		long sum = a + ((b ^ c ^ d) + x + t);
        return (((int) sum << (int) s) | (int) sum >>> (int) (32L - s)) + b;
    }

    /**
     * Auxiliary MD5 function I.
     */
    private long transformI(long a, long b, long c, long d, long x, long s, long t) {
        long sum = a + ((c ^ (b | ~d)) + x + t);
        return (((int) sum << (int) s) | (int) sum >>> (int) (32L - s)) + b;
    }

    /**
     * Incorporates a block of bytes into the digest state.
     *
     * @param input Byte array to hash
     * @param inputLen Number of bytes from {@code input} to include
     */
    private void update(byte[] input, int inputLen) {
        byte[] block = new byte[64];
        // index is the number of bytes already staged in buffer, taken modulo 64.
        int index = (int) (count[0] >>> 3) & 63;

        // The bit count is kept as two words, with count[0] the low part. The carry is checked by
        // seeing whether the sum became smaller than the amount added.
        if ((count[0] += inputLen << 3) < inputLen << 3) {
            ++count[1];
        }

        // This adds the bits that inputLen << 3 shifts out of an int.
        count[1] += inputLen >>> 29;
        int partLen = 64 - index;

        int i;

		// Example: with index 60 and inputLen 10, partLen is 4. Four bytes complete the buffer,
		// which is transformed, and the remaining 6 bytes are staged at offset 0.
		if (inputLen >= partLen) {
            copy(buffer, input, index, 0, partLen);
            transform(buffer);

			for (i = partLen; i + 63 < inputLen; i += 64) {
                copy(block, input, 0, i, 64);
                transform(block);
            }

            index = 0;

        } else {
            i = 0;
        }

        copy(buffer, input, index, i, inputLen - i);
    }

    /**
     * Utility helper to copy a subrange of bytes between two arrays.
     *
     * @param dest Destination array
     * @param src Source array
     * @param destOffset Offset within the destination array
     * @param srcOffset Offset within the source array
     * @param length Number of bytes to copy
     */
    private static void copy(byte[] dest, byte[] src, int destOffset, int srcOffset, int length) {
        for (int i = 0; i < length; ++i) {
            dest[destOffset + i] = src[srcOffset + i];
        }

    }

    /**
     * Performs the MD5 transformation rounds for a 512-bit block.
     *
     * @param block Byte array containing the block data
     */
    private void transform(byte[] block) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long[] x = new long[16];
		int i = 0;
        for (int j = 0; j < 64; j += 4) {
            // Four bytes are packed little-endian into one word, so block[j] is the lowest byte.
            x[i] = toUnsigned(block[j]) | toUnsigned(block[j + 1]) << 8 | toUnsigned(block[j + 2]) << 16 | toUnsigned(block[j + 3]) << 24;
            ++i;
        }

        a = transformF(a, b, c, d, x[0], 7L, 3614090360L);
        d = transformF(d, a, b, c, x[1], 12L, 3905402710L);
		c = transformF(c, d, a, b, x[2], 17L, 606105819);
		b = transformF(b, c, d, a, x[3], 22L, 3250441966L);
		a = transformF(a, b, c, d, x[4],  7L, 4118548399L);
		d = transformF(d, a, b, c, x[5], 12L, 1200080426L);
		c = transformF(c, d, a, b, x[6], 17L, 2821735955L);
		b = transformF(b, c, d, a, x[7], 22L, 4249261313L);
		a = transformF(a, b, c, d, x[8],  7L, 1770035416);
		d = transformF(d, a, b, c, x[9], 12L, 2336552879L);
		c = transformF(c, d, a, b, x[10], 17L, 4294925233L);
		b = transformF(b, c, d, a, x[11], 22L, 2304563134L);
		a = transformF(a, b, c, d, x[12],  7L, 1804603682);
		d = transformF(d, a, b, c, x[13], 12L, 4254626195L);
		c = transformF(c, d, a, b, x[14], 17L, 2792965006L);
		b = transformF(b, c, d, a, x[15], 22L, 1236535329L);
		a = transformG(a, b, c, d, x[1],  5L, 4129170786L);
		d = transformG(d, a, b, c, x[6],  9L, 3225465664L);
		c = transformG(c, d, a, b, x[11], 14L, 643717713);
		b = transformG(b, c, d, a, x[0], 20L, 3921069994L);
		a = transformG(a, b, c, d, x[5],  5L, 3593408605L);
		d = transformG(d, a, b, c, x[10],  9L, 38016083);
		c = transformG(c, d, a, b, x[15], 14L, 3634488961L);
		b = transformG(b, c, d, a, x[4], 20L, 3889429448L);
		a = transformG(a, b, c, d, x[9], 5L, 568446438);
		d = transformG(d, a, b, c, x[14],  9L, 3275163606L);
		c = transformG(c, d, a, b, x[3], 14L, 4107603335L);
		b = transformG(b, c, d, a, x[8], 20L, 1163531501);
		a = transformG(a, b, c, d, x[13],  5L, 2850285829L);
		d = transformG(d, a, b, c, x[2], 9L, 4243563512L);
		c = transformG(c, d, a, b, x[7], 14L, 1735328473);
		b = transformG(b, c, d, a, x[12], 20L, 2368359562L);
		a = transformH(a, b, c, d, x[5],  4L, 4294588738L);
		d = transformH(d, a, b, c, x[8], 11L, 2272392833L);
		c = transformH(c, d, a, b, x[11], 16L, 1839030562);
		b = transformH(b, c, d, a, x[14], 23L, 4259657740L);
		a = transformH(a, b, c, d, x[1],  4L, 2763975236L);
		d = transformH(d, a, b, c, x[4], 11L, 1272893353);
		c = transformH(c, d, a, b, x[7], 16L, 4139469664L);
		b = transformH(b, c, d, a, x[10], 23L, 3200236656L);
		a = transformH(a, b, c, d, x[13],  4L, 681279174);
		d = transformH(d, a, b, c, x[0],  11L, 3936430074L);
		c = transformH(c, d, a, b, x[3], 16L, 3572445317L);
		b = transformH(b, c, d, a, x[6], 23L, 76029189);
		a = transformH(a, b, c, d, x[9],  4L, 3654602809L);
		d = transformH(d, a, b, c, x[12], 11L, 3873151461L);
		c = transformH(c, d, a, b, x[15], 16L, 530742520);
		b = transformH(b, c, d, a, x[2], 23L, 3299628645L);
		a = transformI(a, b, c, d, x[0],  6L, 4096336452L);
		d = transformI(d, a, b, c, x[7], 10L, 1126891415);
		c = transformI(c, d, a, b, x[14], 15L, 2878612391L);
		b = transformI(b, c, d, a, x[5], 21L, 4237533241L);
		a = transformI(a, b, c, d, x[12], 6L, 1700485571);
		d = transformI(d, a, b, c, x[3], 10L, 2399980690L);
		c = transformI(c, d, a, b, x[10], 15L, 4293915773L);
		b = transformI(b, c, d, a, x[1], 21L, 2240044497L);
		a = transformI(a, b, c, d, x[8], 6L, 1873313359);
		d = transformI(d, a, b, c, x[15], 10L, 4264355552L);
		c = transformI(c, d, a, b, x[6], 15L, 2734768916L);
		b = transformI(b, c, d, a, x[13], 21L, 1309151649);
		a = transformI(a, b, c, d, x[4], 6L, 4149444226L);
		d = transformI(d, a, b, c, x[11], 10L, 3174756917L);
		c = transformI(c, d, a, b, x[2],  15L, 718787259L);
		b = transformI(b, c, d, a, x[9], 21L, 3951481745L);
        state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

    /**
     * Serializes a sequence of long values into a byte array.
     *
     * @param output Destination byte array
     * @param input Source long array (little endian)
     * @param length Number of bytes to emit
     */
    private static void encode(byte[] output, long[] input, int length) {
		// Output is little-endian and length must be a multiple of 4: 16 for the digest and 8 for
		// the bit count.
		int j = 0;
        for (int i = 0; i < length; i += 4) {
            output[i] = (byte) (input[j] & 255L);
            output[i + 1] = (byte) (input[j] >>> 8 & 255L);
            output[i + 2] = (byte) (input[j] >>> 16 & 255L);
            output[i + 3] = (byte) (input[j] >>> 24 & 255L);
            ++j;
        }

    }

    /**
     * Converts a signed byte into its unsigned numeric equivalent.
     *
     * @param value Signed byte value
     * @return Unsigned long between 0 and 255
     */
    private static long toUnsigned(byte value) {
        return value < 0 ? value & 255 : value;
    }

    /**
     * Produces an uppercase hexadecimal digest string for the supplied input.
     *
     * @param value Text to hash, encoded with the platform default charset
     * @return Hexadecimal representation of the MD5 digest
     */
    public final String hash(String value) {
        this.reset();
        // getBytes uses the platform default charset, so non-ASCII text can hash differently under
        // different defaults.
        byte[] bytes = value.getBytes();
        this.update(bytes, bytes.length);
        byte[] lengthBytes;
        // The length is captured before padding, because the padding calls to update also advance
        // count.
        encode(lengthBytes = new byte[8], this.count, 8);
        int index;
        index = (int) (this.count[0] >>> 3) & 63;
        // Padding brings the length to 56 mod 64. For example, 3 bytes need 53 bytes of padding,
        // and 56 bytes need 64.
        int padLen = index < 56 ? 56 - index : 120 - index;
        this.update(PADDING, padLen);
        this.update(lengthBytes, 8);
        encode(this.digest, this.state, 16);
        this.hex = "";

		for (int i = 0; i < 16; ++i) {
            this.hex = (new StringBuffer(this.hex)).append(new String(toHex(this.digest[i]))).toString();
		}

        return this.hex;
	}

    /**
     * Converts a byte value into uppercase hex characters and returns the char array.
     */
    private char[] toHex(byte value) {
		char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars;
        (hexChars = new char[2])[0] = chars[value >>> 4 & 15];
        hexChars[1] = chars[value & 15];
        return hexChars;
	}
}
