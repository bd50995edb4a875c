/*
 * Mutable holder for one string key and one string value. Both stay null until their setters are
 * called.
 */
package com.torberix.download;

public class KeyValuePair {
    private String key;
    private String value;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
