package unnamed;

/**
 * Key/value pair with public fields.
 */
public final class KeyValue {
    public String key;
    public String value;

    public KeyValue() {
    }

    public KeyValue(String _key, String _value) {
        key = _key;
        value = _value;
    }
}
