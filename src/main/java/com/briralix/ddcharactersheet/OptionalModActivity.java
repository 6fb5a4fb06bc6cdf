/*
 * Shows a dialog of roll modifiers, with compulsory ones first and optional ones to tick, plus an
 * extra-levels field for scalable spells, and reports back to the caller through setResult. The
 * caller passes lists under "modifiers" and "compulsoryMods" and can add a LexicalAnalyzer under
 * "analyzer". On confirm, the extra levels and the checked modifiers are added to that analyzer,
 * which is sent back under the same key. An intent carrying "finish" is answered at once with the
 * analyzer unchanged. Checkbox states survive recreation through the adapter's save and restore
 * methods.
 */
package com.briralix.ddcharactersheet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class OptionalModActivity extends AppCompatActivity {
    RecyclerView recView;
    OptionalModAdapter adapter;
    TextView titleView;
    TextView levelView;
    EditText levelEditText;
    Button confirmButton;
    List<RollModifier> mods;
    List<RollModifier> compulsoryMods;

    public static final int OPTIONAL_MOD_REQUEST_CODE = 5;
    public static final int NO_OPTIONAL_MODS_REQUEST_CODE = 6;
    public static final String CALLED_FROM = "call";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optional_mod_select_activity);

        // The result intent, filled either by the "finish" branch or by the confirm button.
        final Intent intent = new Intent();

        recView = (RecyclerView) findViewById(R.id.optionalModRecyclerView);
        titleView = (TextView) findViewById(R.id.optionalModTitleTextview);
        confirmButton = (Button) findViewById(R.id.optionalModConfirmButton);
        levelEditText = (EditText) findViewById(R.id.extraLevelsEditText);
        levelView = (TextView) findViewById(R.id.extraLevelsTextView);

        // The extra-levels field shows only when an analyzer is passed and its equation has a
        // non-blank spell scale. The confirm handler later checks this visibility to decide
        // whether to read the field.
        if (!getIntent().hasExtra("analyzer")) {
            levelEditText.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
        }
        else {
            LexicalAnalyzer a = getIntent().getParcelableExtra("analyzer");
            if (a.getBeq().getSpellScale() == null || a.getBeq().getSpellScale().trim().equals("")) {
                levelEditText.setVisibility(View.GONE);
                levelView.setVisibility(View.GONE);
            }
            else {
                levelEditText.setVisibility(View.VISIBLE);
                levelView.setVisibility(View.VISIBLE);
            }
        }

        // Empty defaults, so the adapter still gets non-null lists when the extras are absent.
        mods = new ArrayList<>();
        compulsoryMods = new ArrayList<>();
        Bundle notNull = getIntent().getExtras();
        if(notNull != null) {
            if (notNull.containsKey("finish")) {
                if (getIntent().hasExtra("analyzer"))
                    intent.putExtra("analyzer", (Parcelable) getIntent().getParcelableExtra("analyzer"));
                setResult(RESULT_OK, intent);
                // finish() does not return from onCreate, so the rest of the setup still runs
                // before the activity closes.
                finish();
            }
            else if (notNull.containsKey("modifiers"))
                mods = notNull.getParcelableArrayList("modifiers");
        }

        // This check stands apart from the "finish"/"modifiers" chain, so compulsory mods are read
        // even when "modifiers" is missing.
        if (notNull != null && notNull.containsKey("compulsoryMods"))
            compulsoryMods = notNull.getParcelableArrayList("compulsoryMods");

        adapter = new OptionalModAdapter(mods, compulsoryMods);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recView.setLayoutManager(layoutManager);
        recView.setAdapter(adapter);

        //calculate the available resolution/size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Measures the list at 90% of the screen width with unbounded height to learn its full
        // content height before layout.
        recView.measure(View.MeasureSpec.makeMeasureSpec((int) (width * 0.9), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //if available layout overflows set to x% of the available screen size
        if(recView.getMeasuredHeight() > ((int)(height * 0.5))){
            // Caps the list at half the screen height, so a 1920 px tall screen gives 960 px and a
            // longer list scrolls inside the dialog.
            recView.getLayoutParams().height = (int)(height * 0.5);
        }

        // The width matches the measuring width above, and the height follows the content.
        getWindow().setLayout((int)(width * .9), WindowManager.LayoutParams.WRAP_CONTENT);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<RollModifier> mods = adapter.getCheckedMods();

                if(getIntent().hasExtra("analyzer")) {
                    // The analyzer is read from the intent again on each click.
                    LexicalAnalyzer a = getIntent().getParcelableExtra("analyzer");

                    if (levelEditText.getVisibility() == View.VISIBLE) {
                        String levelString = levelEditText.getText().toString();
                        if (!levelString.trim().equals("")) {
                            int levels;
                            try {
                                // Non-numeric input shows a message and returns before setResult,
                                // which leaves the dialog open for another try.
                                levels = Integer.parseInt(levelString);
                            } catch (NumberFormatException e) {
                                Toast.makeText(OptionalModActivity.this, "Enter a whole number of extra levels.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            StringBuilder levelEquation = new StringBuilder("");

                            // Adds one " + scale" term per level. For example, 2 levels with scale
                            // "1d6" give " + 1d6 + 1d6", and zero or negative counts add nothing.
                            for (int i = 0; i < levels; ++i) {
                                levelEquation.append(" + ");
                                levelEquation.append(a.getBeq().getSpellScale());
                            }

                            // The terms are appended to the last equation string only.
                            a.getEquations().set(a.getEquations().size() - 1, a.getEquations().get(a.getEquations().size() - 1).concat(levelEquation.toString()));
                        }
                    }

                    // Only the optional modifiers the user checked are appended, because
                    // getCheckedMods leaves out the compulsory ones.
                    if (mods.size() > 0)
                        a.appendMods(mods);

                    intent.putExtra("analyzer", a);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Delegates so that the adapter's checkbox states are stored in the same bundle.
        super.onSaveInstanceState(bundle);
        if(adapter != null) {
            adapter.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if(adapter != null) {
            adapter.onRestoreInstanceState(bundle);
        }
    }
}
