/*
 * Lets the user tick which characters from MainActivity.player to export, then turns the ticked
 * list into JSON, Base64-encodes it and hands that text to ExportFilesActivity, which writes the
 * file. The screen is sized as a dialog-like window at 90% of the display width, and the list is
 * capped at half the display height. The adapter keeps the tick state, and this activity passes
 * instance-state bundles to it so ticks survive recreation. When the file screen reports
 * RESULT_OK, this screen closes as well.
 */
package com.briralix.ddcharactersheet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class ExportCharsActivity extends AppCompatActivity {
    RecyclerView recView;
    ExportCharsAdapter adapter;
    Button confirmButton;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_select_activity);


        recView = findViewById(R.id.exportCharRecyclerView);
        titleView = findViewById(R.id.exportCharTitleTextview);
        confirmButton = findViewById(R.id.exportCharConfirmButton);

        // The adapter sizes its tick flags from the player list when it is built, so the list must
        // already hold every character before this activity is created.
        adapter = new ExportCharsAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recView.setLayoutManager(manager);
        recView.setAdapter(adapter);

        DisplayMetrics dM = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dM);

        //neither recycler view nor text view's size is determined when this is executed in code
        //as such, measure the recycler view and size it accordingly
        int displayWidth = dM.widthPixels;
        int displayHeight = dM.heightPixels;

        // Measures the list at an exact width and unlimited height to get its full content height.
        // For example, on a 1080x1920 display the width is 972 px and the cap below is 960 px, so
        // a list measuring 1200 px is cut to 960 px and scrolls.
        recView.measure(View.MeasureSpec.makeMeasureSpec((int)(displayWidth * 0.9), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //cap the recycler view at half the screen height
        int measuredRecHeight = recView.getMeasuredHeight();
        int maxHeight = (int)(displayHeight * 0.5);

        if (measuredRecHeight > maxHeight){
            // Only the layout params change here, which takes effect at the first layout pass; a
            // shorter list keeps its height from the layout file.
            recView.getLayoutParams().height = maxHeight;
        }

        //actual size of window determined now, ensure only 90% of x axis is used
        getWindow().setLayout((int)(displayWidth * 0.9), ConstraintLayout.LayoutParams.WRAP_CONTENT);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The && stops after a failed read check, so on one tap only the read permission
                // is requested and the write request waits for a later tap.
                if (isReadStoragePermissionGranted() && isWriteStoragePermissionGranted()) {
                    List<Character> checked = adapter.getCheckedMods();

                    if (checked.size() == 0) {
                        Toast.makeText(ExportCharsActivity.this, "Select at least one character to export.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        ObjectMapper map = new ObjectMapper();
                        String jsonPlayerList = "";
                        try {
                            // Serialises the ticked objects with Jackson, then Base64-encodes the
                            // JSON text so it travels as a single string extra.
                            jsonPlayerList = map.writeValueAsString(checked);
                            jsonPlayerList = Base64.encodeToString(jsonPlayerList.getBytes(), Base64.DEFAULT);

                            Intent fileSelectIntent = new Intent(ExportCharsActivity.this, ExportFilesActivity.class);
                            fileSelectIntent.putExtra(ExportFilesActivity.PASS_JSON, jsonPlayerList);
                            // The request code lets onActivityResult recognise the answer from the
                            // file screen.
                            startActivityForResult(fileSelectIntent, MainActivity.EXPORT_CHARS_REQUEST_CODE);
                        } catch (Exception e) {
                            // A serialisation failure is only printed; no toast is shown and the
                            // screen stays open with its ticks.
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(ExportCharsActivity.this, "App needs read/write permissions.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){

        super.onSaveInstanceState(bundle);

        if (adapter != null) {
            // The adapter is created in onCreate, so the null check only matters if the system
            // calls this before onCreate has finished.
            adapter.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle){
        super.onRestoreInstanceState(bundle);

        if (adapter != null) {
            adapter.onRestoreInstanceState(bundle);
        }
    }

    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("myPermission","Permission is granted1");
                return true;
            } else {

                Log.v("myPermission","Permission is revoked1");
                // Returns false right after asking, so the export does not run on this tap; the
                // user has to press confirm again once the permission is granted. Request code 3
                // marks the read request and 2 the write request.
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
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("myPermission","Permission is granted2");
            return true;
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // ExportFilesActivity sets RESULT_OK only after the file is written, so a successful
        // export closes both screens, while backing out keeps this one open with its ticks.
        if (requestCode == MainActivity.EXPORT_CHARS_REQUEST_CODE && resultCode == RESULT_OK){
            finish();
        }
    }
}
