/*
 * Stand-in for the file picker the code imports under com.developer.filepicker, which no registry
 * here serves: it hands on to the served com.github.angads25:filepicker, which has the same members.
 */
package com.developer.filepicker.view;

import android.content.Context;

import com.developer.filepicker.model.DialogProperties;

public class FilePickerDialog extends com.github.angads25.filepicker.view.FilePickerDialog {

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context, properties);
    }
}
