/*
 * Callback taking a list position; its Void result can only be null.
 */
package com.dallavan.screenrecorder.adapter;

public interface Resolver {
    Void resolve(int position);
}
