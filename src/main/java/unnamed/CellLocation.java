/*
 * Holds one cell position as three strings, each starting empty rather than null.
 */
package unnamed;

/**
 * 基站位置：用户标识（imei）、小区号、位置区码
 */
public final class CellLocation {

    public String url = "";
    public String cellId = "";
    public String lac = "";
}
