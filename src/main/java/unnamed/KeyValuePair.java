/*
 * Mutable pair holding one key string and one value string.
 */
package unnamed;

public final class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
