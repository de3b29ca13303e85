/*
 * A pair of Strings that rejects a null key or value at construction; since only the constructor
 * sets the fields, the casting getters return the stored Strings.
 */
package network;

import android.util.Pair;

public class KeyValuePair extends Pair {
    public KeyValuePair(String first, String second) {
        super(first, second);
        if (first == null) {
            throw new IllegalArgumentException("key may not be null");
        }
        if (second == null) {
            throw new IllegalArgumentException("value may not be null");
        }
    }

    public String getKey() {
        return (String) this.first;
    }

    public String getValue() {
        return (String) this.second;
    }
}
