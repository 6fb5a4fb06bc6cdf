/*
 * Stand-in for the file picker the code imports under com.developer.filepicker, which no registry
 * here serves: it hands on to the served com.github.angads25:filepicker, which has the same members.
 */
package com.developer.filepicker.model;

public abstract class DialogConfigs extends com.github.angads25.filepicker.model.DialogConfigs {
}
