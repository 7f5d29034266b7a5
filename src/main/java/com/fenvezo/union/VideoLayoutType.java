/*
 * Video ad layouts, each carrying an integer code; Normal is 1.
 */
package com.fenvezo.union;

public enum VideoLayoutType {
    Normal(1);

    private final int value;

    VideoLayoutType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
