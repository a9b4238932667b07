/*
 * Makes /gb2u.dat and /gb2312.dat from the JDK's GB2312 charset.
 * Run once from the project folder: java tools/MakeGbTables.java src/main/resources
 *
 * Layout (both files are this same table, 15,228 bytes):
 *   81 rows x 94 cells x 2 bytes. Rows are the GB2312 lead bytes 0xA1-0xA9, then 0xB0-0xF7
 *   (0xAA-0xAF are absent); cells are the trail bytes 0xA1-0xFE in order. Each cell is the
 *   Unicode code point of that GB2312 character, 2 bytes big-endian, 00 00 where the pair has
 *   no character. Offset of (L, T) = ((L - 0xA1 - (L >= 0xB0 ? 6 : 0)) * 94 + T - 0xA1) * 2.
 *   /gb2u.dat is read by GbDecoder (GB2312 -> Unicode); /gb2312.dat by ResourceReader, which
 *   looks a character up in the same table the other way round (Unicode -> GB2312).
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class MakeGbTables {
    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "src/main/resources";
        Charset gb = Charset.forName("GB2312");
        byte[] table = new byte[81 * 94 * 2];
        int k = 0;
        for (int lead = 0xA1; lead <= 0xF7; lead++) {
            // Skipping 0xAA-0xAF leaves exactly 81 rows, matching the 15,228-byte table.
            if (lead >= 0xAA && lead <= 0xAF) {
                continue;
            }
            for (int trail = 0xA1; trail <= 0xFE; trail++, k += 2) {
                String s = new String(new byte[] { (byte) lead, (byte) trail }, gb);
                // A pair the charset cannot map decodes to U+FFFD or not to one char, and is left
                // as 00 00.
                if (s.length() != 1 || s.charAt(0) == '\uFFFD') {
                    continue;
                }
                // High byte first, giving big-endian cells.
                table[k] = (byte) (s.charAt(0) >> 8);
                table[k + 1] = (byte) s.charAt(0);
            }
        }
        for (String name : new String[] { "gb2u.dat", "gb2312.dat" }) {
            try (FileOutputStream out = new FileOutputStream(dir + "/" + name)) {
                out.write(table);
            }
        }
        System.out.println("wrote " + table.length + " bytes to " + dir + "/gb2u.dat and gb2312.dat");
    }
}
