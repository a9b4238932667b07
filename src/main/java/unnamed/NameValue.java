/*
 * Package-visible key and value pair; the empty constructor leaves both null.
 */
package unnamed;

public final class NameValue {
    String key;
    String value;

    public NameValue() {
    }

    public NameValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
