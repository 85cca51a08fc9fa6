/*
 * Immutable wrapper for one string, su, fixed at construction.
 */
package com.pelrizo.support.adp.model;

public final class TextHolder {
    private final String su;

    public TextHolder(String su) {
        this.su = su;
    }

    public final String getSu() {
        return su;
    }
}
