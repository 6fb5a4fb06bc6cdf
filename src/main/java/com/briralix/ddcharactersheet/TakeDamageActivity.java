/*
 * Shows a dialog-sized screen with one number field for each character attribute, plus one for
 * healing, using TakeDamageAdapter for the rows. On confirm it reads the adapter's values and adds
 * the rows up, with healing subtracted and the other damage rows after the first scaled by the
 * current player's resistances. The net damage and the HP type flag it received go back to the
 * caller in the result Intent.
 */
package com.briralix.ddcharactersheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class TakeDamageActivity extends AppCompatActivity {
    public static String DAMAGE_TAKEN = "DamageTaken";
    public static String TYPE_OF_HP = "NormalHP";
    TextView titleView;
    RecyclerView recView;
    Button confirmButton;
    TakeDamageAdapter adapter;
    boolean normalHP = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_select_activity);
        if (getIntent().hasExtra(TYPE_OF_HP)) {
            // With no extra, normalHP stays true; either way the flag is sent back unchanged with
            // the result.
            normalHP = getIntent().getBooleanExtra(TYPE_OF_HP, true);
        }

        // getIds
        recView = (RecyclerView) findViewById(R.id.exportCharRecyclerView);
        titleView = (TextView) findViewById(R.id.exportCharTitleTextview);
        confirmButton = (Button) findViewById(R.id.exportCharConfirmButton);

        // set title
        titleView.setText("Set Damage");
        // confirm button
        confirmButton.setText("Confirm");

        // recyclerview
        adapter = new TakeDamageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(layoutManager);
        recView.setAdapter(adapter);

        // size it properly
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // limit the height
        recView.measure(
                View.MeasureSpec.makeMeasureSpec((int)(width*0.95), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The list is measured at the dialog width with no height limit to get its natural height.
        // A 2000-pixel-high screen caps the list at 1400 pixels.
        int measuredHeight = recView.getMeasuredHeight();
        if (measuredHeight > height*0.7) {
            recView.getLayoutParams().height = (int)(height*0.7);
        }
        getWindow().setLayout((int)(width*0.95), ViewGroup.LayoutParams.WRAP_CONTENT);

        // set confirm button
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Integer> values = adapter.getValues();
                int damageTaken = 0;
                // Position 0 is added as it is, and position 1 (healing) is subtracted, so healing
                // can make the result negative.
                damageTaken += values.get(0);
                damageTaken -= values.get(1);
                // Resistance i scales the entry at position i + 2, which the adapter labels with
                // attribute i + 1. With values [10, 3, 8] and resistances [RESIST], the total is
                // 10 - 3 + 4 = 11. There must be no more resistances than attributes minus one, or
                // values.get runs past the list.
                for (int i = 0; i < MainActivity.getCurrentPlayer().getResistances().size(); i++)
                    damageTaken += adjustDamage(values.get(i + 2), MainActivity.getCurrentPlayer().getResistances().get(i));
                Intent intent = new Intent();
                intent.putExtra(DAMAGE_TAKEN, damageTaken);
                intent.putExtra(TYPE_OF_HP, normalHP);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    /**
     * NULL removes the damage, WEAK doubles it, and RESIST halves it with integer division, so 7
     * becomes 3; any other constant passes the damage through unchanged.
     */
    public int adjustDamage(int amountOfDamage, Character.ResistWeak resistWeak) {
        switch (resistWeak) {
            case NULL:
                return 0;
            case WEAK:
                return amountOfDamage * 2;
            case RESIST:
                return amountOfDamage / 2;
            default:
                return amountOfDamage;
        }
    }
}
