package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * GB2312 encoder over a resource table laid out as /gb2u.dat: 81 rows (lead bytes 0xA1-0xA9,
 * 0xB0-0xF7) of 94 cells (trail bytes 0xA1-0xFE), each the Unicode value, 2 bytes big-endian,
 * 0 when empty. The constructor builds the reverse map, Unicode → GB2312 code.
 */
public final class ResourceReader {
    private Hashtable codes;

    public ResourceReader(String name) throws IOException {
        InputStream in = this.getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        // 81 * 94 * 2 = 15228 bytes. A shorter resource simply maps fewer cells.
        byte[] table = new byte[81 * 94 * 2];
        int n = 0;
        int r;
        // read may return fewer bytes than asked for, so it loops until the table is full or the
        // stream ends.
        while (n < table.length && (r = in.read(table, n, table.length - n)) > 0) {
            n += r;
        }
        in.close();
        this.codes = new Hashtable(8000);
        for (int k = 0; k < n / 2; ++k) {
            int u = (table[2 * k] & 0xFF) << 8 | table[2 * k + 1] & 0xFF;
            int row = k / 94;
            // Rows 0-8 map to leads 0xA1-0xA9, and row 9 jumps to 0xB0. For example, k = 846 gives
            // row 9, lead 0xB0, trail 0xA1, code 0xB0A1.
            int lead = 0xA1 + (row < 9 ? row : row + 6);
            if (u != 0) {
                // If two cells hold the same Unicode value, the later cell wins.
                this.codes.put(new Integer(u), new Integer(lead << 8 | 0xA1 + k % 94));
            }
        }
    }

    /** ASCII as 1 byte, others as 2 bytes GB2312 (high byte first), unmappable as '?'. */
    public final byte[] encode(String s) {
        // Worst case is two bytes per character. The result is trimmed to n.
        byte[] out = new byte[s.length() * 2];
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c < 0x80) {
                out[n++] = (byte)c;
                continue;
            }
            Integer code = (Integer)this.codes.get(new Integer(c));
            if (code == null) {
                // 63 is '?'.
                out[n++] = 63;
            } else {
                out[n++] = (byte)(code.intValue() >> 8);
                out[n++] = (byte)code.intValue();
            }
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    public final void close() {
        // encode must not be called after this, because the map is gone.
        this.codes = null;
    }
}
