/*
 * Asks for a folder and a file name, then writes the Base64 JSON text received from
 * ExportCharsActivity into "<name>.dd" in that folder. The folder starts at the external storage
 * root and can be changed through a file-picker dialog opened from either the folder text or its
 * icon. Confirm checks storage permissions, an empty name and forbidden characters in order,
 * writes the file, and on success returns RESULT_OK and closes; a write failure shows a toast and
 * keeps the screen open.
 */
package com.briralix.ddcharactersheet;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

public class ExportFilesActivity extends AppCompatActivity {
    TextView folderView;
    EditText editText;
    ImageView folderImage;
    Button confirmButton;

    /**
     * Intent extra key under which the caller puts the Base64-encoded character JSON.
     */
    public static final String PASS_JSON = "passJSON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.export_file_selector);

        confirmButton = findViewById(R.id.exportCharConfirmButton);
        editText = findViewById(R.id.exportCharEditText);
        folderView = findViewById(R.id.exportFolderLocationTextview);
        folderImage = findViewById(R.id.exportFolderImageview);

        // The folder text view is also the only place the chosen folder is kept, and confirm later
        // reads the export path from it.
        folderView.setText(Environment.getExternalStorageDirectory().getPath());

        //set the onclick listener for the folder image and text since the two do the same
        //thing essentially
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogProperties properties = new DialogProperties();
                // The dialog is limited to the storage root, and /mnt is used as its error
                // directory and offset; any file extension is shown.
                properties.selection_mode = 0;
                properties.selection_type = 1;
                properties.root = new File(Environment.getExternalStorageDirectory().getPath());
                properties.error_dir = new File("/mnt");
                properties.offset = new File("/mnt");
                //allow any file type
                properties.extensions = null;

                FilePickerDialog dialog = new FilePickerDialog(ExportFilesActivity.this, properties);
                dialog.setTitle("Select a Folder");


                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // Only the first selected path is used; an empty selection leaves the
                        // current folder unchanged.
                        if (files.length> 0){
                            folderView.setText(files[0]);
                        }
                    }
                });

                dialog.show();
            }
        });

        // Builds the same dialog as the folder text listener, so a change to one should be matched
        // in the other.
        folderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = 0;
                properties.selection_type = 1;
                properties.root = new File(Environment.getExternalStorageDirectory().getPath());
                properties.error_dir = new File("/mnt");
                properties.offset = new File("/mnt");
                //allow any file type
                properties.extensions = null;

                FilePickerDialog dialog = new FilePickerDialog(ExportFilesActivity.this, properties);
                dialog.setTitle("Select a Folder");


                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        if (files.length> 0){
                            folderView.setText(files[0]);
                        }
                    }
                });

                dialog.show();
            }
        });

        DisplayMetrics dM = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dM);
        int displayWidth = dM.widthPixels;

        // Sets the window to 90% of the display width after the content view exists, with height
        // wrapping the content.
        getWindow().setLayout((int)(displayWidth * 0.9), ConstraintLayout.LayoutParams.WRAP_CONTENT);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // As in ExportCharsActivity, a missing permission is requested and this tap ends
                // with a toast.
                if (isReadStoragePermissionGranted() && isWriteStoragePermissionGranted()) {

                    if (editText.getText().toString().length() == 0) {
                        Toast.makeText(ExportFilesActivity.this, "Please enter a filename.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Matches the whole name when it contains any of " ? : * | / \ < >. For
                        // example "party/one" is rejected, while "party one" passes.
                        Pattern badChars =
                                Pattern.compile(".*([\"?:\\\"*|/\\\\<>\"]).*");

                        if (badChars.matcher(editText.getText().toString()).matches()) {
                            Toast.makeText(ExportFilesActivity.this, "File name contains an illegal character.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // For a folder of "/storage/emulated/0" and a name of "party" the
                            // target is "/storage/emulated/0/party.dd".
                            File exportedFile = new File(folderView.getText().toString(), editText.getText().toString() + ".dd");
                            ObjectMapper map = new ObjectMapper();

                            try {
                                String jsonPlayerList = getIntent().getStringExtra(ExportFilesActivity.PASS_JSON);

                                // A missing or unwritable folder throws here; the outer catch tells
                                // the user and keeps the screen open.
                                FileOutputStream outputStream = new FileOutputStream(exportedFile);

                                try {
                                    // The Base64 text is written as received, without decoding. A
                                    // missing extra makes this throw a NullPointerException, which
                                    // reaches the outer catch after the stream is closed, as does
                                    // a failed write.
                                    outputStream.write(jsonPlayerList.getBytes());
                                    outputStream.flush();
                                    Toast.makeText(ExportFilesActivity.this, "Characters exported successfully.",
                                            Toast.LENGTH_SHORT).show();
                                } finally {
                                    // Closing in finally releases the file even when the write
                                    // throws; a close failure also reaches the outer catch.
                                    outputStream.close();
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(ExportFilesActivity.this, "The characters could not be exported.",
                                        Toast.LENGTH_SHORT).show();
                                // Returning here skips setResult, so ExportCharsActivity stays
                                // open.
                                return;
                            }

                            // Reaches ExportCharsActivity.onActivityResult, which then closes that
                            // screen too.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(ExportFilesActivity.this, "App needs read/write permissions.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("myPermission","Permission is granted1");
                return true;
            } else {

                Log.v("myPermission","Permission is revoked1");
                // Returns false straight after asking, so the user taps confirm again once the
                // read permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("myPermission","Permission is granted1");
            return true;
        }
    }

    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("myPermission","Permission is granted2");
                return true;
            } else {

                Log.v("myPermission","Permission is revoked2");
                // Same pattern for write access, with request code 2.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("myPermission","Permission is granted2");
            return true;
        }
    }
}
