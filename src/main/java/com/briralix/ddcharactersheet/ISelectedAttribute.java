/*
 * Callback through which a dialog passes its chosen string to the host activity.
 */
package com.briralix.ddcharactersheet;

public interface ISelectedAttribute {
    public void onSelectedData(String data);
}
