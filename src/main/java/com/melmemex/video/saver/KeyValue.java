/*
 * Pairs a string key with a string value, both set in the constructor and visible within the
 * package.
 */
package com.melmemex.video.saver;

/**
 * This for holding a key and value in one objects
 */
public class KeyValue {
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
    String key;
    String value;
}
