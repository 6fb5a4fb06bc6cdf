/*
 * Imports characters from a chosen .dd file, lets the user tick which ones to keep, and appends
 * the ticked ones to MainActivity.player. onCreate checks storage permission and then, unless a
 * list already exists, shows a file picker. The picked file is read, Base64-decoded and parsed by
 * Jackson into a List<Character>. The parsed list lives in the static characters field and reaches
 * an ImportCharsAdapter through updateSize, which also resizes the window. Confirming returns
 * RESULT_OK when at least one character was added and RESULT_CANCELED otherwise, and clears the
 * static list.
 */
package com.briralix.ddcharactersheet;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportCharsActivity extends AppCompatActivity {

    public static int IMPORT_CHARS_REQUEST_CODE = 20;

    RecyclerView recView;
    TextView titleView;
    Button confirmButton;
    ImportCharsAdapter adapter;
    /**
     * Static, so a parsed list outlives activity recreation and the file picker is not shown
     * again. It is reset to null on confirm, on a parse failure and on a new start.
     */
    public static List<Character> characters = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optional_mod_select_activity);
        // When permission is missing, the check has already requested it and called finish, so
        // this return only stops the rest of setup; adapter stays null, which the save and restore
        // methods allow for.
        if (!isReadStoragePermissionGranted()) {
            Toast.makeText(this, "App needs read/write permissions.", Toast.LENGTH_SHORT).show();
            return;
        }
        recView = (RecyclerView) findViewById(R.id.optionalModRecyclerView);
        titleView = (TextView) findViewById(R.id.optionalModTitleTextview);
        confirmButton = (Button) findViewById(R.id.optionalModConfirmButton);

        // The file picker only appears when no list is loaded yet; after recreation the earlier
        // list is reused, while a new start drops a list that was left without confirming.
        if (savedInstanceState == null) {
            characters = null;
        }
        // dialog.show() returns at once, so on a first start characters is still null when the
        // adapter is built below; the list reaches the adapter later through updateSize.
        if (characters == null) {
            DialogProperties properties = new DialogProperties();
            properties.selection_mode = DialogConfigs.SINGLE_MODE;
            properties.selection_type = DialogConfigs.FILE_SELECT;
            // Only files ending in .dd are listed, and only one file can be picked.
            properties.extensions = new String[]{"dd"};
            properties.root = new File(Environment.getExternalStorageDirectory().getPath());
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            FilePickerDialog dialog = new FilePickerDialog(this, properties);
            dialog.setTitle("Select a .dd File to Import");
            // Dismissing the picker without choosing a file closes the activity, since there is
            // nothing to show.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    //files is the array of the paths of files selected by the Application User.
                    if (files.length > 0) {
                        File file = new File(files[0]);
                        // The buffer is sized from the file length and filled by one read call
                        // before the bytes are decoded.
                        byte[] b = new byte[(int) file.length()];
                        try {
                            FileInputStream fileInputStream = new FileInputStream(file);
                            fileInputStream.read(b);
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ImportCharsActivity.this, "The file you tried to import could not be read.", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // The file text is Base64 wrapping JSON: the bytes become a string, that
                        // string is Base64-decoded, and the result is read as a list of Character
                        // objects.
                        String str = new String(b);
                        try {
                            str = new String(Base64.decode(str, Base64.DEFAULT));
                            ObjectMapper mapper = new ObjectMapper();
                            characters = mapper.readValue(str, new TypeReference<List<Character>>() {
                            });
                            ImportCharsActivity.this.updateSize();
                        } catch (Exception e) {
                            e.printStackTrace();
                            characters = null;
                            Toast.makeText(ImportCharsActivity.this, "The file you tried to import has been formatted improperly.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            });

            dialog.show(); //shows the import file select UI
        }
        // Falls back to an empty list while nothing is parsed yet, so the adapter is never built
        // on null.
        adapter = new ImportCharsAdapter(characters == null ? new ArrayList<Character>() : characters);
        LinearLayoutManager llmanager = new LinearLayoutManager(this);
        llmanager.setOrientation(RecyclerView.VERTICAL);
        recView.setLayoutManager(llmanager);
        recView.setAdapter(adapter);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Measures the list at 90% of the screen width with unlimited height to learn its natural
        // height. Above half the screen height it is capped: a 2000-pixel screen and a 1400-pixel
        // list give a 1000-pixel list.
        recView.measure(View.MeasureSpec.makeMeasureSpec((int) (width * 0.9), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int recHeight = recView.getMeasuredHeight();
        if (recHeight > height * 0.5) {
            recView.getLayoutParams().height = (int) (height * 0.5);
        }

        // The window itself takes 90% of the screen width and wraps its height around the content.
        getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter keeps its own tick states; ticked characters come back in list
                // order.
                List<Character> list = adapter.getCheckedMods();
                if (list.size() > 0) {
                    MainActivity.player.addAll(list);
                    setResult(Activity.RESULT_OK, new Intent());
                } else setResult(Activity.RESULT_CANCELED, new Intent());
                // Clearing the static list on confirm means the next start of the activity shows
                // the file picker instead of the old list.
                characters = null;
                finish();
            }
        });
    }

    private void updateSize() {
        // Replaces the adapter's data, which resets all ticks, then repeats the sizing from
        // onCreate, since the list height changes once characters arrive.
        adapter.setChars(characters == null ? new ArrayList<Character>() : characters);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        recView.measure(View.MeasureSpec.makeMeasureSpec((int) (width * 0.9), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int recHeight = recView.getMeasuredHeight();
        if (recHeight > height * 0.5) {
            recView.getLayoutParams().height = (int) (height * 0.5);
        }

        getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // adapter is null when onCreate returned early for permission; otherwise the tick states
        // go into the same bundle.
        if (adapter != null)
            adapter.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the adapter already holds the reused
        // static list when its saved tick states are put back.
        if (adapter != null)
            adapter.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Returns true when reading external storage is allowed. On API 23 and later, a missing grant
     * starts a permission request with code 3 and finishes this activity, so the import has to be
     * reopened after granting.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("myPermission", "Permission is granted1");
                return true;
            } else {

                Log.v("myPermission", "Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                finish();
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("myPermission", "Permission is granted1");
            return true;
        }
    }
}
