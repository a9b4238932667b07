/*
 * Holds a public string key and value, with no constructor logic.
 */
package unnamed;

public final class TextPair {
    public String key;
    public String value;
}
