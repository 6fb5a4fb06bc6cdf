/*
 * Drives the scrolling form for a new character. Row 0 edits the character name, rows 1 through
 * the stat count each edit one Stat (list index is adapter position minus 1), and the last row
 * holds a confirm button. getItemViewType picks a layout from each Stat's display type, and
 * onCreateViewHolder builds a matching holder whose views are wired to listener objects.
 * onBindViewHolder fills the views from the model and points those listeners at the bound
 * position. Typed text and checkbox clicks come back through the UpdateAdapterInterface methods
 * this class implements, which write into the shared Stat list that goes to
 * CreateNewCharacterActivity on confirm.
 */
package com.briralix.ddcharactersheet;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own UpdateAdapterInterface: onCreateViewHolder hands this adapter to every stat
 * holder, so edits from any row arrive in the update methods below.
 */
public class NewCharacterAdapter extends RecyclerView.Adapter<NewCharacterAdapter.ViewHolder> implements UpdateAdapterInterface {

    /**
     * One tag per holder class, fixed in the holder's constructor; onBindViewHolder switches on it
     * to pick the cast. The integer view types map onto these only through onCreateViewHolder,
     * where both 0 and 5 give NAME_STAT.
     */
    public enum StatVHType {
        NUMBER_STAT,
        NAME_STAT,
        SINGLE_EXTRA_STAT,
        DOUBLE_STAT,
        MAX_EXTRA_STAT,
        MAX_EXTRA_BUTTON_STAT,
        SINGLE_NUM_EXTRA_STAT,
        CONFIRM_BUTTON
    }

    /**
     * Stats in row order. The list passed in is stored as is, so listener edits change the
     * caller's Stat objects and this same list goes to createCharacterAndFinish.
     */
    private List<Stat> mDataSet;
    /**
     * One flag per stat, filled with true in the constructor, in setStats and in
     * setFirstInstancesTrue; each rebuild sizes it to the current stat list.
     */
    private List<Boolean> firstInstance;
    /**
     * Used to build the skill spinner's adapter and to read orientation and screen density while
     * binding.
     */
    private Context context;
    /**
     * Current character name; the name watcher overwrites it on every keystroke and binding a name
     * row writes it back into the field.
     */
    private String name;
    /**
     * Receives every name change and, on confirm, the final name and stat list.
     */
    private CreateNewCharacterActivity activity;

    /**
     * Base for every holder; the type tag tells onBindViewHolder which subclass cast is valid.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public StatVHType type;

        public ViewHolder(View v, StatVHType type) {
            super(v);
            this.type = type;
        }

    }

    /*Fires when the text of a stat number field changes*/
    private class CustomEditTextChangedListener implements TextWatcher {
        private UpdateAdapterInterface listener;
        /**
         * Adapter position of the bound row, not the list index; updateDataSet subtracts 1.
         * Holders are recycled, so it is reset on every bind.
         */
        private int position;
        /**
         * Text view that shows the derived modifier; null for the single-number-extra row, which
         * has no such view.
         */
        private TextView displayView;
        /**
         * Last text forwarded; starts null so the first change always passes, and it is not
         * cleared when the holder is rebound.
         */
        private String lastItem;

        CustomEditTextChangedListener(UpdateAdapterInterface listener) {
            this.listener = listener;
        }

        /**
         * Must run before the row's setText in binding: that setText fires afterTextChanged at
         * once, and a stale position would write the new stat's number into the previously bound
         * stat.
         */
        public void updatePosition(int position, TextView displayView) {
            this.position = position;
            this.displayView = displayView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // Drops repeats of the same string. When the text is new but only echoes the model
            // after a bind, updateDataSet still returns early because the parsed value already
            // matches.
            if (!editable.toString().equals(lastItem)) {
                lastItem = editable.toString();
                listener.updateDataSet(editable.toString(), position, displayView);
            }
        }
    }

    /* For the value/mod fields of the Double and MaxVal view holders */
    private class CustomDoubleTextChangedListener implements TextWatcher {
        private UpdateAdapterInterface listener;
        private int position;
        private String lastItem;
        /**
         * True when this watcher edits statValue, false for statMod; each two-number holder owns
         * one watcher of each kind.
         */
        private boolean isVal;

        CustomDoubleTextChangedListener(UpdateAdapterInterface listener) { this.listener = listener; }

        /**
         * Called on bind with the row's adapter position and which of the two numbers this field
         * owns.
         */
        public void updatePosition(int position, boolean val) {
            this.position = position;
            this.isVal = val;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same repeat filter as the stat number watcher; the raw string goes to
            // updateSingleStat, which handles empty, lone-dash and non-numeric text.
            if (!editable.toString().equals(lastItem)) {
                lastItem = editable.toString();
                listener.updateSingleStat(editable.toString(), position, isVal);
            }
        }
    }

    /*This is the boolean listener*/
    private class CustomCheckBoxListener implements View.OnClickListener {
        private UpdateAdapterInterface listener;
        private int position;
        /**
         * Read at click time, so the flag lands on the skill selected when the box is tapped, not
         * the one selected at bind.
         */
        private Spinner skillSpinner;
        /**
         * The opposite box: expertise for the proficiency listener and proficiency for the
         * expertise listener, as wired in onBindViewHolder.
         */
        private CheckBox otherCheckBox;

        CustomCheckBoxListener(UpdateAdapterInterface listener) {
            this.listener = listener;
        }

        public void updatePosition(int position, Spinner skillSpinner, CheckBox other) {
            this.position = position;
            this.skillSpinner = skillSpinner;
            this.otherCheckBox = other;
        }

        /**
         * A click listener rather than a checked-change listener, so the setChecked calls made
         * while binding and in onItemSelected never write back into the model.
         */
        @Override
        public void onClick(View view) {
            CheckBox checkBox = (CheckBox)view;
            // Keeps the two boxes exclusive on screen. This setChecked does not fire the other
            // box's click listener, so updateDataSetBoolean clears the other flag in the model
            // itself.
            if (checkBox.isChecked() && otherCheckBox.isChecked()) {
                //Uncheck the other box
                otherCheckBox.setChecked(false);
            }
            // The box's label text chooses which flag changes, so the layouts must label them
            // exactly Proficiency and Expertise; the spinner index chooses the skill.
            listener.updateDataSetBoolean(checkBox.isChecked(), checkBox.getText().toString(), skillSpinner.getSelectedItemPosition(), position);
        }
    }

    /*For MaxVal/SingleExtra/Single Num Extra String*/
    private class CustomExtraStringChangedListener implements TextWatcher {
        private UpdateAdapterInterface listener;
        private int position;
        /**
         * Last text forwarded, null until the first change, so the first text always reaches
         * updateExtraString.
         */
        private String lastItem;

        CustomExtraStringChangedListener(UpdateAdapterInterface listener) {
            this.listener = listener;
        }

        /**
         * Row's adapter position; updateExtraString maps it to list index position minus 1.
         */
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any new text is forwarded unchanged, including an empty field, which stores an empty
            // extraString2.
            if (!editable.toString().equals(lastItem)) {
                lastItem = editable.toString();
                listener.updateExtraString(editable.toString(), position);
            }
        }
    }

    /**
     * Parses a stat number field and recomputes its modifier: a stat named exactly Level gets
     * convertValToProficiency5e, any other gets convertValToMod5e. An empty field counts as 0.
     * Example: typing 14 into row 3 sets mDataSet[2] to value 14, stores convertValToMod5e(14) as
     * its mod and prints that mod in displayView.
     */
    @Override
    public void updateDataSet(String value, int position, TextView displayView) {
        //Don't do anything if there's no change
        if (value.equals("")) {
            // Returning here makes the empty setText echo from binding a zero-valued stat a no-op.
            if (mDataSet.get(position - 1).getStatValue() == 0)
                return;
            mDataSet.get(position - 1).setStatValue(0);
            if (mDataSet.get(position - 1).getStatName().equals("Level")) {
                mDataSet.get(position - 1).setStatMod(Stat.convertValToProficiency5e(0));
            } else {
                mDataSet.get(position - 1).setStatMod(Stat.convertValToMod5e(0));
            }
        } else {
            // Matches the value just bound, so the echo of a bind's setText ends here without
            // touching the model or the display.
            if (Integer.parseInt(value) == mDataSet.get(position - 1).getStatValue()) {
                //Don't do anything
                return;
            } else {
                mDataSet.get(position - 1).setStatValue(Integer.parseInt(value));
                if (mDataSet.get(position - 1).getStatName().equals("Level")) {
                    mDataSet.get(position - 1).setStatMod(Stat.convertValToProficiency5e(Integer.parseInt(value)));
                } else {
                    mDataSet.get(position - 1).setStatMod(Stat.convertValToMod5e(Integer.parseInt(value)));
                }
            }
        }
        // Null for the single-number-extra row; the new modifier is then stored but not shown
        // anywhere.
        if (displayView != null) {
            displayView.setText(Integer.toString(mDataSet.get(position - 1).getStatMod()));
        }
    }

    /**
     * Writes one number of a two-number row with no derived value: val true targets statValue,
     * false targets statMod. Example: typing -3 in the mod field first sends a lone dash, which
     * stores 0, then -3, which parses and replaces it.
     */
    @Override
    public void updateSingleStat(String value, int position, boolean val) {
        //An empty value or a lone dash counts as 0
        if (value.equals("") || value.equals("-")) {
            // Already zero, so nothing changes; this also absorbs the first keystroke of a
            // negative number.
            if ((val ? mDataSet.get(position - 1).getStatValue() : mDataSet.get(position - 1).getStatMod()) == 0) {
                return;
            }
            if (val) {
                mDataSet.get(position - 1).setStatValue(0);
            } else {
                mDataSet.get(position - 1).setStatMod(0);
            }
            // Stops before parsing because Integer.parseInt rejects both an empty string and a
            // lone dash.
            return;
        }
        try {
            if (val) {
                if (Integer.parseInt(value) == mDataSet.get(position - 1).getStatValue()) {
                    //Don't do anything
                    return;
                } else {
                    mDataSet.get(position - 1).setStatValue(Integer.parseInt(value));
                }
            }
            else {
                if (Integer.parseInt(value) == mDataSet.get(position - 1).getStatMod()) {
                    //Don't do anything
                    return;
                } else {
                    mDataSet.get(position - 1).setStatMod(Integer.parseInt(value));
                }
            }
        }
        catch(NumberFormatException e) {
            //Not a number, reset to 0
            if (val) {
                // Text Integer.parseInt rejects, such as 3000000000, which is past the int range,
                // stores 0 in the targeted number.
                mDataSet.get(position - 1).setStatValue(0);
            } else {
                mDataSet.get(position - 1).setStatMod(0);
            }
        }
    }

    /**
     * Stores the text as extraString2 with no comparison; the watcher's lastItem filter already
     * drops repeated strings.
     */
    @Override
    public void updateExtraString(String value, int position) {
        mDataSet.get(position - 1).setExtraString2(value);
    }

    /**
     * Sets one flag on the skill at skillIndex of the row's stat and, when turning it on, clears
     * the other, so this path never leaves a skill with both. Labels other than Proficiency and
     * Expertise change nothing. Example: checking Expertise on skill 1 of row 2 sets mDataSet[1]
     * skills[1] expertise true and proficiency false.
     */
    @Override
    public void updateDataSetBoolean(boolean isChecked, String which, int skillIndex, int position) {
        if (which.equals("Proficiency")) {
            mDataSet.get(position - 1).getSkills().get(skillIndex).setProficiency(isChecked);
            if (isChecked)
                mDataSet.get(position - 1).getSkills().get(skillIndex).setExpertise(false);
        } else if (which.equals("Expertise")) {
            mDataSet.get(position - 1).getSkills().get(skillIndex).setExpertise(isChecked);
            if (isChecked)
                mDataSet.get(position - 1).getSkills().get(skillIndex).setProficiency(false);
        }
    }

    /*For Hero's Name*/
    private class CustomNameChangedTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        /**
         * Runs on every keystroke and on the setText in binding; with no repeat filter the
         * activity gets updateCharName even when the name has not changed.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The adapter's copy is updated first, so a later rebind of the name row and the
            // confirm button both use the latest name.
            name = charSequence.toString();
            activity.updateCharName(name);
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    }

    /*The Skill Spinner To Init Proficiency and Expertise*/
    private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Adapter position of the bound stat row; updated at the end of each NUMBER_STAT bind.
         */
        int position;
        CheckBox profCheckBox;
        CheckBox expCheckBox;

        public void updatePosition(int position, CheckBox profCheckBox, CheckBox expCheckBox) {
            this.position = position;
            this.profCheckBox = profCheckBox;
            this.expCheckBox = expCheckBox;
        }

        /**
         * Mirrors the chosen skill's flags into the two boxes. The spinner index i is used
         * directly as an index into getSkills, so the skills list must follow the same order as
         * getSkillNames. setChecked fires no click listener, so only the view changes.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Skill s = mDataSet.get(position - 1).getSkills().get(i);
            profCheckBox.setChecked(s.proficiency);
            expCheckBox.setChecked(s.expertise);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    }

    /**
     * Row for a NORMAL stat: number field with derived modifier display, a skill spinner and two
     * checkboxes. Its watcher, click listeners and spinner listener are made once here and
     * retargeted on every bind.
     */
    class NumberStatViewHolder extends ViewHolder {
        public CheckBox proficiencyBox;
        public CheckBox expertiseBox;
        public EditText statEditText;
        public TextView statDisplayView;
        public TextView statNameView;
        public Button deleteStatButton;
        public Spinner skillSpinner;
        public CustomEditTextChangedListener etcl;
        public CustomCheckBoxListener profCheckBoxListener;
        public CustomCheckBoxListener expCheckBoxListener;
        public CustomOnItemSelectedListener isl;

        public NumberStatViewHolder(View v, UpdateAdapterInterface listener) {
            super(v, StatVHType.NUMBER_STAT);
            proficiencyBox = (CheckBox) v.findViewById(R.id.proficiencyCheckBox);
            expertiseBox = (CheckBox) v.findViewById(R.id.expertiseCheckBox);
            statDisplayView = (TextView) v.findViewById(R.id.stat_display_textView);
            statNameView = (TextView) v.findViewById(R.id.stat_name_textView);
            statEditText = (EditText) v.findViewById(R.id.stat_editText);
            deleteStatButton = (Button) v.findViewById(R.id.rollStatButton);
            skillSpinner = (Spinner) v.findViewById(R.id.skillSpinner);

            etcl = new CustomEditTextChangedListener(listener);
            statEditText.addTextChangedListener(etcl);

            // One listener per box, because each later needs to know its own opposite box.
            profCheckBoxListener = new CustomCheckBoxListener(listener);
            expCheckBoxListener = new CustomCheckBoxListener(listener);

            proficiencyBox.setOnClickListener(profCheckBoxListener);
            expertiseBox.setOnClickListener(expCheckBoxListener);

            isl = new CustomOnItemSelectedListener();
            skillSpinner.setOnItemSelectedListener(isl);
        }
    }

    /**
     * Two numeric fields that edit statValue and statMod directly; bind tells each watcher which
     * number it owns.
     */
    class DoubleStatViewHolder extends ViewHolder {
        public TextView statNameView;
        public TextView statNameView2;
        public EditText statEditText1;
        public EditText statEditText2;
        public CustomDoubleTextChangedListener etcl1;
        public CustomDoubleTextChangedListener etcl2;

        public DoubleStatViewHolder(View v, UpdateAdapterInterface listener) {
            super(v, StatVHType.DOUBLE_STAT);
            etcl1 = new CustomDoubleTextChangedListener(listener);
            etcl2 = new CustomDoubleTextChangedListener(listener);

            statEditText1 = (EditText) v.findViewById(R.id.dbl_stat_editText);
            statEditText2 = (EditText) v.findViewById(R.id.dbl_stat_editText2);
            statNameView = (TextView) v.findViewById(R.id.dbl_stat_name_textView);
            statNameView2 = (TextView) v.findViewById(R.id.dbl_stat_name_textView2);
            statEditText1.addTextChangedListener(etcl1);
            statEditText2.addTextChangedListener(etcl2);
        }
    }

    /**
     * Value and mod fields like DoubleStatViewHolder plus a free-text field stored as
     * extraString2.
     */
    class MaxValStatViewHolder extends ViewHolder {
        public TextView statNameView;
        public EditText statEditText1;
        public EditText statEditText2;
        public EditText stringEditText;
        public TextView statNameView2;
        public CustomDoubleTextChangedListener etcl1;
        public CustomDoubleTextChangedListener etcl2;
        public CustomExtraStringChangedListener escl;

        public MaxValStatViewHolder(View v, UpdateAdapterInterface listener) {
            super(v, StatVHType.MAX_EXTRA_STAT);
            etcl1 = new CustomDoubleTextChangedListener(listener);
            etcl2 = new CustomDoubleTextChangedListener(listener);
            escl = new CustomExtraStringChangedListener(listener);

            statEditText1 = (EditText) v.findViewById(R.id.mve_stat_editText);
            statEditText2 = (EditText) v.findViewById(R.id.mve_stat_editText2);
            statNameView = (TextView) v.findViewById(R.id.mve_stat_name_textView);
            statNameView2 = (TextView) v.findViewById(R.id.mve_stat_name_textView2);
            stringEditText = (EditText) v.findViewById(R.id.mve_stat_editText3);
            statEditText1.addTextChangedListener(etcl1);
            statEditText2.addTextChangedListener(etcl2);
            stringEditText.addTextChangedListener(escl);
        }
    }

    /**
     * Same fields as MaxValStatViewHolder plus three buttons and a handle on the ConstraintLayout,
     * which binding uses to hide the buttons and reshape the row.
     */
    class  MaxValButtonStatViewHolder extends ViewHolder {
        public TextView statNameView;
        public EditText statEditText1;
        public EditText statEditText2;
        public EditText statEditText3;
        public Button button1;
        public Button button2;
        public Button buttonMiddle;
        public ConstraintLayout constraintLayout;
        public TextView statNameView2;
        public CustomDoubleTextChangedListener etcl1;
        public CustomDoubleTextChangedListener etcl2;
        public CustomExtraStringChangedListener escl;

        public MaxValButtonStatViewHolder(View v, UpdateAdapterInterface listener) {
            super(v, StatVHType.MAX_EXTRA_BUTTON_STAT);
            etcl1 = new CustomDoubleTextChangedListener(listener);
            etcl2 = new CustomDoubleTextChangedListener(listener);
            escl = new CustomExtraStringChangedListener(listener);

            statEditText1 = (EditText) v.findViewById(R.id.mveb_stat_editText);
            statEditText2 = (EditText) v.findViewById(R.id.mveb_stat_editText2);
            statNameView = (TextView) v.findViewById(R.id.mveb_stat_name_textView);
            statNameView2 = (TextView) v.findViewById(R.id.mveb_stat_name_textView2);
            statEditText3 = (EditText) v.findViewById(R.id.mveb_stat_editText3);
            constraintLayout = (ConstraintLayout) v.findViewById(R.id.mvebConstraintLayout);
            button1 = (Button) v.findViewById(R.id.mveb_button_1);
            button2 = (Button) v.findViewById(R.id.mveb_button_2);
            buttonMiddle = (Button) v.findViewById(R.id.mveb_middle_button);
            statEditText1.addTextChangedListener(etcl1);
            statEditText2.addTextChangedListener(etcl2);
            statEditText3.addTextChangedListener(escl);
        }
    }

    /**
     * One number field routed through updateDataSet and one free-text field for extraString2;
     * there is no modifier view.
     */
    class SingleNumExtraViewHolder extends ViewHolder {
        public EditText statEditText1;
        public EditText statEditText2;
        public TextView statNameView1;
        public TextView statNameView2;
        public CustomEditTextChangedListener editTextChangedListener;
        public CustomExtraStringChangedListener extraStringChangedListener;

        public SingleNumExtraViewHolder(View v, UpdateAdapterInterface listener) {
            super(v, StatVHType.SINGLE_NUM_EXTRA_STAT);
            extraStringChangedListener = new CustomExtraStringChangedListener(listener);
            // This watcher gets a null display view at bind, so updateDataSet still computes and
            // stores a modifier but shows it nowhere.
            editTextChangedListener = new CustomEditTextChangedListener(listener);

            statEditText1 = (EditText) v.findViewById(R.id.sne_stat_editText);
            statEditText2 = (EditText) v.findViewById(R.id.sne_stat_editText2);
            statEditText1.addTextChangedListener(editTextChangedListener);
            statEditText2.addTextChangedListener(extraStringChangedListener);
            statNameView1 = (TextView) v.findViewById(R.id.sne_stat_name_textView);
            statNameView2 = (TextView) v.findViewById(R.id.sne_stat_name_textView2);
        }
    }

    /**
     * Number field whose derived modifier appears in statDisplayView, plus a labelled free-text
     * field for extraString2.
     */
    class SingleExtraStatViewHolder extends ViewHolder {
        public EditText statEditText1;
        public EditText statEditText2;
        public TextView statNameView;
        public TextView statNameView2;
        public TextView statDisplayView;
        public CustomEditTextChangedListener etcl;
        public CustomExtraStringChangedListener escl;

        public SingleExtraStatViewHolder(View v, UpdateAdapterInterface listener) {
            super(v, StatVHType.SINGLE_EXTRA_STAT);
            etcl = new CustomEditTextChangedListener(listener);
            escl = new CustomExtraStringChangedListener(listener);

            statEditText1 = (EditText) v.findViewById(R.id.se_stat_editText);
            statEditText2 = (EditText) v.findViewById(R.id.se_stat_editText2);
            statNameView = (TextView) v.findViewById(R.id.se_stat_name_textView);
            statNameView2 = (TextView) v.findViewById(R.id.se_stat_name_textView2);
            statDisplayView = (TextView) v.findViewById(R.id.se_stat_display_textView);
            statEditText1.addTextChangedListener(etcl);
            statEditText2.addTextChangedListener(escl);
        }
    }

    /**
     * Used for row 0 and for STRING stats; in both cases it shows and edits the adapter's name.
     */
    class NameStatViewHolder extends ViewHolder {
        public EditText nameEditText;
        public CustomNameChangedTextListener ncl;

        public NameStatViewHolder(View v) {
            super(v, StatVHType.NAME_STAT);
            ncl = new CustomNameChangedTextListener();
            nameEditText = (EditText) v.findViewById(R.id.name_editText);
            nameEditText.addTextChangedListener(ncl);
        }
    }

    /**
     * Last row; its click handler is attached in onBindViewHolder rather than here.
     */
    class ConfirmButtonViewHolder extends ViewHolder {
        public Button confirmButton;
        public ConfirmButtonViewHolder(View v) {
            super(v, StatVHType.CONFIRM_BUTTON);
            confirmButton = (Button) v.findViewById(R.id.buttonInLL);
        }
    }

    /**
     * Stores the given list as the live model and starts one true flag per stat.
     */
    public NewCharacterAdapter(String name, List<Stat> mDataSet, Context context, CreateNewCharacterActivity activity) {
        this.name = name;
        this.mDataSet = mDataSet;
        this.context = context;
        this.activity = activity;
        firstInstance = new ArrayList<>();
        for (int i = 0; i < this.mDataSet.size(); i++) {
            firstInstance.add(true);
        }
    }

    /**
     * Row 0 is type 0 and the row after the last stat is type 6; stat rows map their display type
     * to an int, and a null or unlisted display type falls back to 0, giving that stat a name row.
     * Example: with 5 stats, position 6 is the confirm button and position 3 reads mDataSet[2].
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        // Checked before any list lookup because position size + 1 has no Stat behind it.
        if (position == mDataSet.size() + 1)
            return 6;
        if (mDataSet.get(position - 1).getDisplayType() != null) {
            switch (mDataSet.get(position - 1).getDisplayType()) {
                case NORMAL:
                    return 1;
                case SINGLE_EXTRA:
                    return 2;
                case DOUBLE:
                    return 3;
                case MAX_VALUE_EXTRA:
                    return 4;
                case STRING:
                    return 5;
                case SINGLE_NUM_EXTRA:
                    return 7;
                case MAX_VALUE_INT_EXTRA_BUTTONS:
                    return 8;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Inflates the layout for the view type without attaching it, since RecyclerView adds the view
     * itself, and passes this adapter to each stat holder as its update listener.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_name_view, parent, false);
                return new NameStatViewHolder(v);
            case 1: //Normal View
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_character_stat_view, parent, false);
                return new NumberStatViewHolder(v, this);
            case 2: //Single Extra Option
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_single_extra, parent, false);
                return new SingleExtraStatViewHolder(v, this);
            case 3: //Double Option
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_double, parent, false);
                return new DoubleStatViewHolder(v, this);
            case 4: //Max Value Extra
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_max_value_extra, parent, false);
                return new MaxValStatViewHolder(v, this);
            // STRING stats reuse the name layout and holder, so such a row binds to the character
            // name rather than to its own Stat.
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_name_view, parent, false);
                return new NameStatViewHolder(v);
            case 6: //Confirm Button
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_in_linearlayout, parent, false);
                return new ConfirmButtonViewHolder(v);
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_single_num_extra, parent, false);
                return new SingleNumExtraViewHolder(v, this);
            case 8: //MAX EXTRA 2 BUTTON
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_max_value_extra_buttons, parent, false);
                return new MaxValButtonStatViewHolder(v, this);
            // Any other type inflates a different stat layout with the number holder, so that
            // layout must contain every id the holder looks up.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view, parent, false);
                return new NumberStatViewHolder(v, this);
        }
    }

    /**
     * Fills a holder from the model and retargets its listeners. Every stat case points its
     * watchers at the new position before any setText, because setText fires the watchers at once
     * and would otherwise write into the previously bound stat.
     */
    @Override
    public void onBindViewHolder(final NewCharacterAdapter.ViewHolder holder, final int position) {
        switch (holder.type) {
            case NAME_STAT:
                NameStatViewHolder nameStatViewHolder = (NameStatViewHolder) holder;
                // This setText fires the name watcher, which sends the same name back to the
                // activity.
                nameStatViewHolder.nameEditText.setText(name);
                break;
            case NUMBER_STAT:
                NumberStatViewHolder numberStatViewHolder = (NumberStatViewHolder) holder;
                numberStatViewHolder.etcl.updatePosition(holder.getAdapterPosition(), numberStatViewHolder.statDisplayView);
                numberStatViewHolder.statNameView.setText(mDataSet.get(holder.getAdapterPosition() - 1).getStatName());
                // Zero shows as an empty field; updateDataSet treats the resulting empty echo as 0
                // and returns without changes.
                numberStatViewHolder.statEditText.setText((mDataSet.get(position - 1).getStatValue() == 0) ? "" : Integer.toString(mDataSet.get(position - 1).getStatValue()));
                // Puts the cursor after the restored digits so typing appends.
                numberStatViewHolder.statEditText.setSelection(numberStatViewHolder.statEditText.length());
                // A fresh ArrayAdapter on every bind lists this stat's skill names in dropdown
                // style.
                numberStatViewHolder.skillSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, mDataSet.get(holder.getAdapterPosition() - 1).getSkillNames()));
                numberStatViewHolder.statDisplayView.setText(Integer.toString(mDataSet.get(holder.getAdapterPosition() - 1).getStatMod()));
                // Each box's listener receives the other box, so checking one unchecks its
                // partner.
                numberStatViewHolder.profCheckBoxListener.updatePosition(holder.getAdapterPosition(), numberStatViewHolder.skillSpinner, numberStatViewHolder.expertiseBox);
                numberStatViewHolder.expCheckBoxListener.updatePosition(holder.getAdapterPosition(), numberStatViewHolder.skillSpinner, numberStatViewHolder.proficiencyBox);
                if (numberStatViewHolder.skillSpinner.getAdapter().getCount() > 0) {
                    // A holder last bound to a stat without skills comes back disabled.
                    numberStatViewHolder.proficiencyBox.setEnabled(true);
                    numberStatViewHolder.expertiseBox.setEnabled(true);
                    numberStatViewHolder.skillSpinner.setEnabled(true);
                    // Reads the flags of the skill selected right after setAdapter; getSkills must
                    // be at least as long as the name list or this lookup fails.
                    numberStatViewHolder.proficiencyBox.setChecked(mDataSet.get(holder.getAdapterPosition() - 1).getSkills().get(numberStatViewHolder.skillSpinner.getSelectedItemPosition()).getProficiency());
                    numberStatViewHolder.expertiseBox.setChecked(mDataSet.get(holder.getAdapterPosition() - 1).getSkills().get(numberStatViewHolder.skillSpinner.getSelectedItemPosition()).getExpertise());
                } else {
                    numberStatViewHolder.proficiencyBox.setEnabled(false);
                    numberStatViewHolder.expertiseBox.setEnabled(false);
                    numberStatViewHolder.skillSpinner.setEnabled(false);
                }

                // In landscape the checkbox labels are set to 14 sp.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    numberStatViewHolder.proficiencyBox.setTextSize(14);
                    numberStatViewHolder.expertiseBox.setTextSize(14);
                }

                // Retargets the spinner listener so later selections read this row's skills and
                // drive this row's boxes.
                numberStatViewHolder.isl.updatePosition(numberStatViewHolder.getAdapterPosition(), numberStatViewHolder.proficiencyBox, numberStatViewHolder.expertiseBox);
                break;
            case SINGLE_EXTRA_STAT:
                SingleExtraStatViewHolder singleExtraStatViewHolder = (SingleExtraStatViewHolder) holder;
                singleExtraStatViewHolder.etcl.updatePosition(holder.getAdapterPosition(), singleExtraStatViewHolder.statDisplayView);
                singleExtraStatViewHolder.escl.updatePosition(holder.getAdapterPosition());
                singleExtraStatViewHolder.statNameView.setText(mDataSet.get(holder.getAdapterPosition() - 1).getStatName());
                // Unlike the number row, zero shows as 0 here; updateDataSet parses it, sees the
                // same value and returns.
                singleExtraStatViewHolder.statEditText1.setText(Integer.toString(mDataSet.get(position - 1).getStatValue()));
                singleExtraStatViewHolder.statEditText1.setSelection(singleExtraStatViewHolder.statEditText1.length());
                singleExtraStatViewHolder.statDisplayView.setText(Integer.toString(mDataSet.get(holder.getAdapterPosition() - 1).getStatMod()));
                // extraString1 is the fixed label and extraString2 the editable text; escl was
                // retargeted first, so the following setText echoes into the same stat.
                singleExtraStatViewHolder.statNameView2.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString1());
                singleExtraStatViewHolder.statEditText2.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString2());
                // The hint is replaced only when the stat has one.
                if (!mDataSet.get(holder.getAdapterPosition() - 1).isHintStringEmpty()) {
                    singleExtraStatViewHolder.statEditText2.setHint(mDataSet.get(holder.getAdapterPosition() - 1).getHintString());
                }
                break;
            case SINGLE_NUM_EXTRA_STAT:
                SingleNumExtraViewHolder singleNumExtraViewHolder = (SingleNumExtraViewHolder) holder;
                // Null display view: this row shows no modifier, though updateDataSet still stores
                // one.
                singleNumExtraViewHolder.editTextChangedListener.updatePosition(holder.getAdapterPosition(), null);
                singleNumExtraViewHolder.extraStringChangedListener.updatePosition(holder.getAdapterPosition());
                singleNumExtraViewHolder.statNameView1.setText(mDataSet.get(holder.getAdapterPosition() - 1).getStatName());
                singleNumExtraViewHolder.statEditText1.setText(Integer.toString(mDataSet.get(position - 1).getStatValue()));
                singleNumExtraViewHolder.statEditText1.setSelection(singleNumExtraViewHolder.statEditText1.length());
                singleNumExtraViewHolder.statNameView2.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString1());
                singleNumExtraViewHolder.statEditText2.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString2());
                if (!mDataSet.get(holder.getAdapterPosition() - 1).isHintStringEmpty()) {
                    singleNumExtraViewHolder.statEditText2.setHint(mDataSet.get(holder.getAdapterPosition() - 1).getHintString());
                }
                break;
            case DOUBLE_STAT:
                DoubleStatViewHolder doubleStatViewHolder = (DoubleStatViewHolder) holder;
                // First field edits statValue and second edits statMod, both through
                // updateSingleStat without derived values.
                doubleStatViewHolder.etcl1.updatePosition(holder.getAdapterPosition(), true);
                doubleStatViewHolder.etcl2.updatePosition(holder.getAdapterPosition(), false);
                // Labels come from the stat's custom value and mod names rather than its stat
                // name.
                doubleStatViewHolder.statNameView.setText(mDataSet.get(holder.getAdapterPosition() - 1).getCustomValueName());
                doubleStatViewHolder.statEditText1.setText(Integer.toString(mDataSet.get(position - 1).getStatValue()));
                doubleStatViewHolder.statEditText1.setSelection(doubleStatViewHolder.statEditText1.length());
                doubleStatViewHolder.statNameView2.setText(mDataSet.get(holder.getAdapterPosition() - 1).getCustomModName());
                doubleStatViewHolder.statEditText2.setText(Integer.toString(mDataSet.get(position - 1).getStatMod()));
                break;
            case MAX_EXTRA_STAT:
                MaxValStatViewHolder maxValStatViewHolder = (MaxValStatViewHolder) holder;
                maxValStatViewHolder.etcl1.updatePosition(holder.getAdapterPosition(), true);
                maxValStatViewHolder.etcl2.updatePosition(holder.getAdapterPosition(), false);
                maxValStatViewHolder.escl.updatePosition(holder.getAdapterPosition());
                maxValStatViewHolder.statNameView.setText(mDataSet.get(holder.getAdapterPosition() - 1).getStatName());
                maxValStatViewHolder.statEditText1.setText(Integer.toString(mDataSet.get(position - 1).getStatValue()));
                maxValStatViewHolder.statEditText1.setSelection(maxValStatViewHolder.statEditText1.length());
                maxValStatViewHolder.statNameView2.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString1());
                // Second field shows statMod under the extraString1 label; its watcher was set to
                // write statMod.
                maxValStatViewHolder.statEditText2.setText(Integer.toString(mDataSet.get(position - 1).getStatMod()));
                maxValStatViewHolder.stringEditText.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString2());
                if (!mDataSet.get(holder.getAdapterPosition() - 1).isHintStringEmpty()) {
                    maxValStatViewHolder.stringEditText.setHint(mDataSet.get(holder.getAdapterPosition() - 1).getHintString());
                }
                break;
            case MAX_EXTRA_BUTTON_STAT:
                MaxValButtonStatViewHolder maxValButtonStatViewHolder = (MaxValButtonStatViewHolder) holder;
                maxValButtonStatViewHolder.etcl1.updatePosition(holder.getAdapterPosition(), true);
                maxValButtonStatViewHolder.etcl2.updatePosition(holder.getAdapterPosition(), false);
                maxValButtonStatViewHolder.escl.updatePosition(holder.getAdapterPosition());
                maxValButtonStatViewHolder.statNameView.setText(mDataSet.get(holder.getAdapterPosition() - 1).getStatName());
                maxValButtonStatViewHolder.statEditText1.setText(Integer.toString(mDataSet.get(position - 1).getStatValue()));
                maxValButtonStatViewHolder.statEditText1.setSelection(maxValButtonStatViewHolder.statEditText1.length());
                maxValButtonStatViewHolder.statNameView2.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString1());
                maxValButtonStatViewHolder.statEditText2.setText(Integer.toString(mDataSet.get(position - 1).getStatMod()));
                maxValButtonStatViewHolder.statEditText3.setText(mDataSet.get(holder.getAdapterPosition() - 1).getExtraString2());

                // All three buttons are hidden for every row of this type on this screen.
                maxValButtonStatViewHolder.button1.setVisibility(View.GONE);
                maxValButtonStatViewHolder.button2.setVisibility(View.GONE);
                maxValButtonStatViewHolder.buttonMiddle.setVisibility(View.GONE);

                // clone copies the layout's current constraints, so applyTo changes only the two
                // bottom connections set here, anchoring both labels to the layout's bottom edge
                // with no margin.
                ConstraintSet cSet = new ConstraintSet();
                cSet.clone(maxValButtonStatViewHolder.constraintLayout);
                cSet.connect(maxValButtonStatViewHolder.statNameView.getId(), ConstraintSet.BOTTOM, maxValButtonStatViewHolder.constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                cSet.connect(maxValButtonStatViewHolder.statNameView2.getId(), ConstraintSet.BOTTOM, maxValButtonStatViewHolder.constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                cSet.applyTo(maxValButtonStatViewHolder.constraintLayout);

                // Height is densityDpi × 100 / 160 pixels, which is 100 dp: 480 dpi gives 300 px,
                // 160 dpi gives 100 px, and the int cast truncates, so 213 dpi gives 133 px.
                maxValButtonStatViewHolder.constraintLayout.setLayoutParams(
                        new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        (int)(context.getResources().getDisplayMetrics().densityDpi * 100.0f / 160.0f)));

                if (!mDataSet.get(holder.getAdapterPosition() - 1).isHintStringEmpty()) {
                    maxValButtonStatViewHolder.statEditText3.setHint(mDataSet.get(holder.getAdapterPosition() - 1).getHintString());
                }
                break;
            case CONFIRM_BUTTON:
                ConfirmButtonViewHolder confirmButtonViewHolder = (ConfirmButtonViewHolder) holder;
                // Not focusable, so tapping it does not pull focus from the text fields.
                confirmButtonViewHolder.confirmButton.setFocusable(false);
                confirmButtonViewHolder.confirmButton.setText("Confirm");
                // A new click listener on every bind; it reads name and mDataSet only when tapped,
                // so it submits the edits made up to that moment.
                confirmButtonViewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.createCharacterAndFinish(name, mDataSet);
                    }
                });
                break;
        }
    }

    /**
     * Swaps in a new stat list, rebuilds the flag list to its size and rebinds every row. Holders
     * keep adapter positions, so each position now indexes into the new list.
     */
    void setStats(List<Stat> list) {
        mDataSet = list;
        // The size argument is only initial capacity; the loop adds the actual entries.
        firstInstance = new ArrayList<>(mDataSet.size());
        for (int i = 0; i < mDataSet.size(); i++) {
            firstInstance.add(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including every edit made through the rows.
     */
    public List<Stat> getmDataSet() {
        return mDataSet;
    }

    /**
     * One extra row for the name at position 0 and one for the confirm button at the end, so an
     * empty list still shows 2 rows.
     */
    @Override
    public int getItemCount() {
        return mDataSet.size() + 2;
    }

    /**
     * Resets each existing flag to true without changing the list size, then rebinds every row.
     */
    public void setFirstInstancesTrue() {
        for (int i = 0; i < firstInstance.size(); i++) {
            firstInstance.set(i, true);
        }
        notifyDataSetChanged();
    }
}
