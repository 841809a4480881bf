/*
 * Lets a type supply a text label through getLabel.
 */
package com.zalvedex.client;

public interface Labeled {
    public abstract String getLabel();
}
