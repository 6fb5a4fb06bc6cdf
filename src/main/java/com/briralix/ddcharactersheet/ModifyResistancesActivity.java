package com.briralix.ddcharactersheet;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Activity to modify weaknesses, resistances, and normals for the character.
 * This activity calculates the sizing for the list depending on the size of the phone the
 * activity is being run on.
 */

public class ModifyResistancesActivity extends AppCompatActivity {

    RecyclerView recView;
    ModifyResistancesAdapter adapter;
    TextView titleView;
    Button confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the export-selection layout, so the views are looked up by that layout's ids and
        // the title and button text are set here.
        setContentView(R.layout.export_select_activity);

        recView = (RecyclerView) findViewById(R.id.exportCharRecyclerView);
        titleView = (TextView) findViewById(R.id.exportCharTitleTextview);
        confirmButton = (Button) findViewById(R.id.exportCharConfirmButton);

        titleView.setText("Set Resistances");
        confirmButton.setText("Confirm");

        adapter = new ModifyResistancesAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recView.setLayoutManager(layoutManager);
        recView.setAdapter(adapter);

        //calculate the available resolution/size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Measures the list at the final dialog width with unbounded height, so the measured
        // height is the full height of every row.
        recView.measure(View.MeasureSpec.makeMeasureSpec((int) (width * 0.95), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //if available layout overflows set to x% of the available screen size
        if(recView.getMeasuredHeight() > ((int)(height * 0.7))){
            // Caps the list at 70% of the screen height. For example, a 2000 px tall screen gives
            // a 1400 px cap.
            recView.getLayoutParams().height = (int)(height * 0.7);
        }

        // Window width must stay equal to the width used in the measure call above, or the height
        // check is based on a different layout.
        getWindow().setLayout((int)(width * .95), WindowManager.LayoutParams.WRAP_CONTENT);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter writes each spinner change straight into the player's resistances;
                // confirming saves them and closes the screen.
                ViewModelProviders.of(ModifyResistancesActivity.this).get(CharacterViewModel.class).update(MainActivity.player);
                finish();
            }
        });
    }
}
