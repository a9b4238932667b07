/*
 * Turns a byte array of single-byte ASCII and two-byte codes into a String. The first constructor
 * call reads a 15228-byte table from the resource /gb2u.dat into a static field. decode walks the
 * input and maps each two-byte code through a row and column index to a 16-bit table value. It
 * hands each value to writeCodePoint, which appends that value's UTF-8 bytes to a buffer, and the
 * buffer is then read back as a UTF-8 String. buffer and outLength are scratch state that each
 * decode call resets, so one instance decodes one array at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class GbDecoder
{
    /**
     * Holds big-endian 16-bit entries of two bytes each: 15228 bytes give 7614 entries, which is
     * 81 rows of 94 columns in decode's indexing.
     */
    private static byte[] gbTable;
    /**
     * Holds the output bytes of the current decode call; outLength counts how many are filled.
     */
    private byte[] buffer;
    private int outLength;

    public GbDecoder() throws IOException
    {
        // The table is loaded once and shared by every instance, read in full however few bytes
        // one read call gives.
        if (gbTable == null)
        {
            InputStream in = this.getClass().getResourceAsStream("/gb2u.dat");
            GbDecoder.gbTable = new byte[15228];
            new DataInputStream(in).readFully(GbDecoder.gbTable);
            in.close();
        }
    }

    public final String decode(final byte[] bytes) throws UnsupportedEncodingException
    {
        // Sized for the worst case. An ASCII byte yields one output byte, and a two-byte code
        // yields at most three because table values never exceed 65535, so 1.5 output bytes per
        // input byte always fit.
        this.buffer = new byte[bytes.length + bytes.length / 2 + 3];
        this.outLength = 0;
        int i = 0;
        // Bytes 0x00-0x7F are single-byte ASCII; a negative byte starts a two-byte pair. A lead
        // byte in the last position, the half of a pair cut off, is dropped.
        while (i < bytes.length)
        {
            if (bytes[i] >= 0)
            {
                this.writeCodePoint(bytes[i++]);
                continue;
            }
            if (i + 1 == bytes.length)
            {
                break;
            }
            // double-byte character: row and column select an entry of the lookup table
            final int high = 256 + bytes[i++];
            final int low = 256 + bytes[i++];
            // Adding 256 to a negative byte gives its unsigned value, and subtracting 161 makes
            // 0xA1 the first row or column. For example, lead byte 0xA3 and trail byte 0xC1 give
            // row 2 and column 32.
            int row = high - 160 - 1;
            final int column = low - 160 - 1;
            int index;
            if (row < 9)
            {
                // + binds tighter than <<, so the shift doubles the entry number into a byte
                // offset: row 2, column 32 gives (188 + 32) * 2 = 440. The offset is always even,
                // so an index below the even table length keeps index + 1 in range. A code that
                // falls outside the table writes nothing.
                if ((index = row * 94 + column << 1) >= 0 && index < GbDecoder.gbTable.length)
                {
                    this.writeCodePoint(toUnsigned(GbDecoder.gbTable[index]) << 8 | toUnsigned(GbDecoder.gbTable[index + 1]));
                }
                continue;
            }
            // Rows below 9 returned above, so this test reduces to rows 9 to 14, which emit code
            // point 0, stored as a single zero byte.
            if (row >= 9 && row <= 14 || row <= 14)
            {
                this.writeCodePoint(0);
                continue;
            }
            // The table has no rows for 9 to 14, so later rows move down by six. Lead byte 0xB0
            // (row 15) reads table row 9, and trail byte 0xA1 then gives offset 9 * 94 * 2 = 1692.
            row -= 6;
            if ((index = row * 94 + column << 1) >= 0 && index < GbDecoder.gbTable.length)
            {
                this.writeCodePoint(toUnsigned(GbDecoder.gbTable[index]) << 8 | toUnsigned(GbDecoder.gbTable[index + 1]));
            }
        }
        return new String(this.buffer, 0, this.outLength, "UTF-8");
    }

    private void writeCodePoint(final int n)
    {
        try
        {
            if (n <= 127)
            {
                this.buffer[this.outLength++] = (byte) n;
            }
            else if (n >= 128 && n <= 2047)
            {
                // Two-byte form for 128 to 2047: n = 233 gives 0xC3 then 0xA9.
                final byte b1 = (byte) (0xC0 | n >> 6);
                final byte b2 = (byte) (128 | (n & 0x3F));
                this.buffer[this.outLength++] = b1;
                this.buffer[this.outLength++] = b2;
            }
            else if (n >= 2048 && n <= 65535)
            {
                // Three-byte form, the longest that decode's 16-bit values need: n = 0x4E2D gives
                // 0xE4, 0xB8, 0xAD.
                final byte b1 = (byte) (224 | n >> 12);
                final byte b2 = (byte) (128 | (n >> 6 & 0x3F));
                final byte b3 = (byte) (128 | (n & 0x3F));
                this.buffer[this.outLength++] = b1;
                this.buffer[this.outLength++] = b2;
                this.buffer[this.outLength++] = b3;
            }
            else if (n >= 65536 && n <= 2097151)
            {
                final byte b1 = (byte) (30 | n >> 18);
                final byte b2 = (byte) (128 | (n >> 12 & 0x3F));
                final byte b3 = (byte) (128 | (n >> 6 & 0x3F));
                final byte b4 = (byte) (128 | (n & 0x3F));
                this.buffer[this.outLength++] = b1;
                this.buffer[this.outLength++] = b2;
                this.buffer[this.outLength++] = b3;
                this.buffer[this.outLength++] = b4;
            }
            else if (n >= 2097152 && n <= 67108863)
            {
                final byte b1 = (byte) (62 | n >> 24);
                final byte b2 = (byte) (128 | (n >> 18 & 0x3F));
                final byte b3 = (byte) (128 | (n >> 12 & 0x3F));
                final byte b4 = (byte) (128 | (n >> 6 & 0x3F));
                final byte b5 = (byte) (128 | (n & 0x3F));
                this.buffer[this.outLength++] = b1;
                this.buffer[this.outLength++] = b2;
                this.buffer[this.outLength++] = b3;
                this.buffer[this.outLength++] = b4;
                this.buffer[this.outLength++] = b5;
            }
            else if (n >= 67108864 && n <= Integer.MAX_VALUE)
            {
                final byte b1 = (byte) (126 | n >> 30);
                final byte b2 = (byte) (128 | (n >> 24 & 0x3F));
                final byte b3 = (byte) (128 | (n >> 18 & 0x3F));
                final byte b4 = (byte) (128 | (n >> 12 & 0x3F));
                final byte b5 = (byte) (128 | (n >> 6 & 0x3F));
                final byte b6 = (byte) (128 | (n & 0x3F));
                this.buffer[this.outLength++] = b1;
                this.buffer[this.outLength++] = b2;
                this.buffer[this.outLength++] = b3;
                this.buffer[this.outLength++] = b4;
                this.buffer[this.outLength++] = b5;
                this.buffer[this.outLength++] = b6;
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    private static int toUnsigned(final byte b)
    {
        // Maps -128..-1 to 128..255, so two table bytes combine into a value from 0 to 65535.
        if (b < 0)
        {
            return b + 256;
        }
        return b;
    }
}
