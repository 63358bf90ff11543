/*
 * Holds one key string and one value string in package-visible fields.
 */
package unnamed;

public class KeyValue {

    String key,  value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
