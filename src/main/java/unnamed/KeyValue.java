/*
 * Holds one public string key and value, set directly or by the constructor.
 */
package unnamed;

public final class KeyValue {
    public String key;
    public String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
