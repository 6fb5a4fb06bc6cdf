/*
 * Stand-in for the file picker the code imports under com.developer.filepicker, which no registry
 * here serves: it hands on to the served com.github.angads25:filepicker, which has the same members.
 */
package com.developer.filepicker.controller;

public interface DialogSelectionListener extends com.github.angads25.filepicker.controller.DialogSelectionListener {
}
