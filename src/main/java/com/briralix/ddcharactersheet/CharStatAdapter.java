/*
 * Drives the RecyclerView of a character sheet: row 0 is an editable character name, and each
 * later row shows one Stat from a list, laid out according to the stat's display type.
 * getItemViewType maps a display type to a view-type number, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills that holder and re-points its reusable
 * listeners at the row. Edits flow back through the UpdateAdapterInterface methods. These change
 * the Stat in the shared list, hand the whole list to MainActivity's current player and save
 * MainActivity.player through the view model. Row positions are one ahead of list indexes
 * throughout, so row p edits mDataSet.get(p - 1).
 */
package com.briralix.ddcharactersheet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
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

import com.google.gson.Gson;

import java.util.List;

/**
 * Implements UpdateAdapterInterface itself, so every holder's listeners call back into this
 * adapter and all writes to mDataSet and all saves happen in one place.
 */
public class CharStatAdapter extends RecyclerView.Adapter<CharStatAdapter.ViewHolder> implements UpdateAdapterInterface{
    /**
     * Stats shown in row order after the name row; this same list object is passed to the current
     * player's setStats after each edit, and setStats below replaces it.
     */
    private List<Stat> mDataSet;
    private Context context;
    private CharacterViewModel charViewmodel;
    /**
     * Character name shown in the name row; kept in step with typing by
     * CustomNameChangedTextListener and replaced by setStats.
     */
    private String name;
    /**
     * Menu whose item title is renamed when the name changes outside DM mode.
     */
    NavigationView navView;
    /**
     * May be null; every use checks for null before setting the title.
     */
    private ActionBar actionBar;
    /**
     * Used to start activities that return a result and to call notifySelectedButtonChanged when
     * the name changes in DM mode.
     */
    private MainActivity activity;

    public CharStatAdapter( List<Stat> dataSet, Context context, String name,
                           CharacterViewModel viewModel,
                            NavigationView navigationView, ActionBar actionBar, MainActivity activity){
        mDataSet = dataSet;
        this.context = context;
        charViewmodel = viewModel;
        this.name = name;
        navView = navigationView;
        this.actionBar = actionBar;
        this.activity = activity;
    }

    @Override
    public int getItemViewType (int position) {
        // Shifting position up by one makes the name row 1, so the stat for the row is at position
        // - 2; for example row 3 becomes 4 and reads mDataSet.get(2).
        position++;
        // The header row gets view type 0, the name layout; STRING stats get 5, which
        // onCreateViewHolder also inflates as a name row.
        if (position == 1) return 0;
        if (mDataSet.get(position - 2).getDisplayType() != null) {
            switch (mDataSet.get(position - 2).getDisplayType()) {
                case STRING:
                    return 5;

                case SINGLE_EXTRA:
                    return 2;

                case DOUBLE:
                    return 3;

                case MAX_VALUE_EXTRA:
                    return 4;

                case NORMAL:
                    return 1;

                case SINGLE_NUM_EXTRA:
                    return 6;
                case MAX_VALUE_INT_EXTRA_BUTTONS:
                    return 7;
            }
        }
        // Reached for a null display type, so such a stat is shown with the name layout like the
        // header.
        return 0;
    }

    @Override
    public void updateDataSet(String s, int position, TextView displayTextView) {
        // Empty text counts as 0, so clearing the field resets the value rather than keeping the
        // old number.
        if (s.equals("")) {
            // Returning early when nothing changed stops a rebind from causing a save;
            // onBindViewHolder shows a 0 value as empty text, so that text lands here and ends
            // without saving.
            if (mDataSet.get(position-1).getStatValue() == 0) {
                return;
            }
            mDataSet.get(position-1).setStatValue(0);
            // Only the stat named exactly Level derives its modifier through the proficiency
            // conversion; every other stat uses the ability-modifier conversion.
            if (mDataSet.get(position-1).getStatName().equals("Level")) {
                mDataSet.get(position-1).setStatMod(Stat.convertValToProficiency5e(0));
            }
            else {
                mDataSet.get(position-1).setStatMod(Stat.convertValToMod5e(0));
            }
        }
        else {
            try {
                // Compared before storing, so rebinding a row, which writes the stored value back
                // into the field, ends here without a save.
                int currentVal = Integer.parseInt(s);
                if (currentVal == mDataSet.get(position-1).getStatValue()) {
                    return;
                }
                mDataSet.get(position-1).setStatValue(Integer.parseInt(s));
                if (mDataSet.get(position-1).getStatName().equals("Level")) {
                    mDataSet.get(position-1).setStatMod(Stat.convertValToProficiency5e(Integer.parseInt(s)));
                }
                else {
                    mDataSet.get(position-1).setStatMod(Stat.convertValToMod5e(Integer.parseInt(s)));
                }
            } catch (NumberFormatException e) {
                mDataSet.get(position-1).setStatValue(0);
                mDataSet.get(position-1).setStatMod(0);
            }
        }
        // The player must hold the updated list before MainActivity.player is handed to the view
        // model, so this order carries the edit into the save.
        MainActivity.getCurrentPlayer().setStats(mDataSet);
        charViewmodel.update(MainActivity.player);
        // Shows the modifier computed above, which can differ from the typed value.
        if (displayTextView != null)
            displayTextView.setText(Integer.toString(mDataSet.get(position-1).getStatMod()));
    }

    @Override
    public void updateSingleStat(String s, int position, boolean value) {
        // A lone minus sign is treated like empty text, so starting to type a negative number
        // stores 0 (or nothing, if the target is already 0) until a digit follows.
        if (s.equals("") || s.equals("-")) { // if the container is empty
           // The target number is chosen by value; if it already holds 0 there is nothing to save.
           if ((value ? mDataSet.get(position-1).getStatValue() : mDataSet.get(position-1).getStatMod()) == 0) {
                return;
            }
            if (value)
               mDataSet.get(position-1).setStatValue(0);
            else
                mDataSet.get(position-1).setStatMod(0);
        } else {
            try {
                if (value) {
                    int currentVal = Integer.parseInt(s);
                    if (currentVal == mDataSet.get(position-1).getStatValue()) {
                        return;
                    }

                    mDataSet.get(position-1).setStatValue(Integer.parseInt(s));
                }
                else {
                    int currentVal = Integer.parseInt(s);
                    if (currentVal == mDataSet.get(position-1).getStatMod()) {
                        return;
                    }

                    mDataSet.get(position-1).setStatMod(Integer.parseInt(s));
                }
            } catch (NumberFormatException e) {
                if (value)
                    mDataSet.get(position-1).setStatValue(0);
                else
                    mDataSet.get(position-1).setStatMod(0);
            }
        }
        MainActivity.getCurrentPlayer().setStats(mDataSet);
        charViewmodel.update(MainActivity.player);
    }
    @Override
    public void updateExtraString(String s, int position) {
        mDataSet.get(position-1).setExtraString2(s);
        MainActivity.getCurrentPlayer().setStats(mDataSet);
        charViewmodel.update(MainActivity.player);
    }

    @Override
    public void updateDataSetBoolean(boolean value, String type, int pos2, int position) {
        if (type.equals("Proficiency")) {
            mDataSet.get(position-1).getSkills().get(pos2).setProficiency(value);
            if (value) {
                mDataSet.get(position - 1).getSkills().get(pos2).setExpertise(false);
            }
        }
        else if (type.equals("Expertise")) {
            mDataSet.get(position-1).getSkills().get(pos2).setExpertise(value);
            if (value) {
                mDataSet.get(position - 1).getSkills().get(pos2).setProficiency(false);
            }
        }
        MainActivity.getCurrentPlayer().setStats(mDataSet);
        charViewmodel.update(MainActivity.player);
    }

    /**
     * Base holder that carries a StatVHType, so onBindViewHolder can pick its binding code by
     * holder kind rather than by view-type number.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public StatVHType type;

        public ViewHolder(View itemView, StatVHType type) {
            super(itemView);
            this.type = type;
        }
    }

    /**
     * Tags each holder subclass; view types 0 and 5 both produce NAME_STAT holders.
     */
    public enum StatVHType {
        NUMBER_STAT, NAME_STAT, SINGLE_EXTRA_STAT, SINGLE_NUM_EXTRA_STAT, DOUBLE_STAT, MAX_EXTRA_STAT, MAX_EXTRA_BUTTON_STAT, CONFIRM_BUTTON
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Each view-type number from getItemViewType maps to one layout and holder; 0 and 5 share
        // the name layout, and an unknown number falls back to the plain number row.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_name_view, parent, false);
                return new NameStatViewHolder(v);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view, parent, false);
                return new NumberStatViewHolder(v, this);
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_single_extra, parent, false);
                return new SingleExtraStatViewHolder(v, this);
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_double, parent, false);
                return new DoubleStatViewHolder(v, this);
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_max_value_extra, parent, false);
                return new MaxValStatViewHolder(v, this);
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_name_view, parent, false);
                return new NameStatViewHolder(v);
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_single_num_extra, parent, false);
                return new SingleNumExtraViewHolder(v, this);
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view_max_value_extra_buttons, parent, false);
                return new MaxValButtonStatViewHolder(v, this);
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.character_stat_view, parent, false);
                return new NumberStatViewHolder(v, this);
        }
    }

    /**
     * Watches a row's main number field and forwards each distinct text to updateDataSet. One
     * instance lives per holder, so onBindViewHolder must call updatePosition before setting the
     * text for the update to apply to the row now shown.
     */
    private class CustomEditTextChangedListener implements TextWatcher {
        private int position;
        private TextView textview;
        private UpdateAdapterInterface listener;

        CustomEditTextChangedListener(UpdateAdapterInterface updateAdapterInterface) {
            super();
            listener = updateAdapterInterface;
        }

        public void updatePosition(int position, TextView tv) {
            this.position = position;
            this.textview = tv;
        }

        /**
         * Last text forwarded; a repeat of the same string is dropped, so an identical setText on
         * rebind doesn't reach the adapter. It starts null, so the first text always passes.
         */
        private String lastItem;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No need
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //No need
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                listener.updateDataSet(s.toString(), position, textview);
            }
        }
    }

    /**
     * Same pattern for free-text fields: it forwards distinct text to updateExtraString, using the
     * row position set at bind time.
     */
    private class CustomExtraStringChangedListener implements TextWatcher {
        private int position;
        private UpdateAdapterInterface listener;

        CustomExtraStringChangedListener(UpdateAdapterInterface updateAdapterInterface) {
            super();
            listener = updateAdapterInterface;
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        private String lastItem;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No need
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //No need
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                listener.updateExtraString(s.toString(), position);
            }
        }
    }

    /**
     * Watches the name field and pushes the character name to the current player as it is typed.
     */
    private class CustomNameChangedTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //No need
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The adapter's name is updated before the comparison, so later rebinds of the name
            // row show what was typed.
            name = s.toString();
            // Only a real change saves, so onBindViewHolder putting the stored name back into the
            // field does nothing further.
            if (!MainActivity.getCurrentPlayer().getPlayerName().equals(name)) {
                MainActivity.getCurrentPlayer().setPlayerName(name);
                charViewmodel.update(MainActivity.player);
                // In DM mode with at least one character, the title changes and the activity
                // refreshes its selected button; otherwise the navigation menu item at
                // currentPlayer + 1 is renamed as well as the title.
                if (MainActivity.getCurrentBasePlayer().isDMMode() && MainActivity.getCurrentBasePlayer().getCharacters().size() != 0) {
                    if (actionBar != null)
                        actionBar.setTitle(s.toString());
                    activity.notifySelectedButtonChanged();
                }
                else {
                    navView.getMenu().getItem(MainActivity.currentPlayer + 1).setTitle(name);
                    if (actionBar != null)
                        actionBar.setTitle(s.toString());
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // No need
        }
    }

    /**
     * Click handler used by both the proficiency box and the expertise box; each instance knows
     * its row, the skill spinner and the opposite box.
     */
    private class CustomCheckBoxListener implements View.OnClickListener {
        private int position;
        private Spinner skillSpinner;
        private CheckBox otherCheckBox;
        private UpdateAdapterInterface listener;

        CustomCheckBoxListener(UpdateAdapterInterface updateAdapterInterface) {
            super();
            listener = updateAdapterInterface;
        }

        public void updatePosition(int position, Spinner skillSpinner, CheckBox otherCheckBox) {
            this.position = position;
            this.skillSpinner = skillSpinner;
            this.otherCheckBox = otherCheckBox;
        }
        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox)v;
            // Unchecking the other box on screen mirrors updateDataSetBoolean clearing the other
            // flag on the Skill.
            if (cb.isChecked() && otherCheckBox.isChecked()) {
                otherCheckBox.setChecked(false);
            }
            // The box's own label chooses which flag changes, and the spinner's selected index
            // picks the skill.
            listener.updateDataSetBoolean(cb.isChecked(), cb.getText().toString(), skillSpinner.getSelectedItemPosition(), position);
        }
    }

    /**
     * Keeps the row's checkboxes and roll button in step with the skill picked in the spinner.
     * onBindViewHolder gives it a row only when the stat has skills.
     */
    private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        int position;
        CheckBox profCheckBox;
        CheckBox expCheckBox;
        CustomRollButtonListener rollButton;
        String statName;
        public void updatePosition(int position, CheckBox p, CheckBox e, CustomRollButtonListener rollButton, String statName) {
            this.position = position;
            profCheckBox = p;
            expCheckBox = e;
            this.rollButton = rollButton;
            this.statName = statName;
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // pos indexes the stat's skill list in the same order as the getSkillNames list given
            // to the spinner.
            Skill skill = mDataSet.get(position-1).getSkills().get(pos);
            profCheckBox.setChecked(skill.proficiency);
            expCheckBox.setChecked(skill.expertise);
            // Points the roll button at the chosen skill, so the next roll uses that skill's
            // flags.
            rollButton.updatePosition(skill, statName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            return;
        }
    }

    /**
     * Forwards distinct text from one of a row's two number fields to updateSingleStat; isVal,
     * fixed at bind, says whether this is the value field or the modifier field.
     */
    private class CustomDoubleTextChangedListener implements TextWatcher {
        private int position;
        private boolean isVal;
        private UpdateAdapterInterface listener;

        CustomDoubleTextChangedListener(UpdateAdapterInterface updateAdapterInterface) {
            super();
            listener = updateAdapterInterface;
        }

        public void updatePosition(int position, boolean isVal) {
            this.position = position;
            this.isVal = isVal;
        }

        private String lastItem;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No need
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //No need
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                listener.updateSingleStat(s.toString(), position, isVal);
            }
        }
    }

    /**
     * Builds a dice expression for the current skill and opens RollResult to evaluate it.
     * updatePosition must have been called first, because onClick reads the skill's flags.
     */
    private class CustomRollButtonListener implements View.OnClickListener {
        private Skill s;
        private String statName;
        private Context context;

        CustomRollButtonListener(Context context) {
            this.context = context;
        }

        public void updatePosition(Skill s, String str) {
            this.s = s;
            this.statName = str;
        }

        @Override
        public void onClick(View v) {
            ButtonEquation be;
            // Proficiency is tested first; updateDataSetBoolean never leaves both flags set, so at
            // most one bonus is added. For statName Dexterity with expertise the text is 1d20 +
            // Dexterity Mod + (2 * PB).
            if (s.getProficiency()) {
                be = new ButtonEquation("1d20 + " + statName + " Mod + PB");
            } else if (s.getExpertise()) {
                be = new ButtonEquation("1d20 + " + statName + " Mod + (2 * PB)");
            } else {
                be = new ButtonEquation("1d20 + " + statName + " Mod");
            }
            // The analyzer is built from the equation here and passed whole to RollResult under
            // the key analyzer.
            LexicalAnalyzer la = new LexicalAnalyzer(be);
            Intent intent = new Intent(context, RollResult.class);
            Gson gson = new Gson();
            intent.putExtra("analyzer", la);
            // Starts the activity from the context given to the constructor, which is the
            // adapter's context.
            context.startActivity(intent);
        }
    }

    /**
     * Header row holder; its name listener is attached once and stays attached through rebinds.
     */
    class NameStatViewHolder extends ViewHolder {
        public EditText nameEditText;
        public CustomNameChangedTextListener ncl;

        public NameStatViewHolder(View itemView) {
            super(itemView, StatVHType.NAME_STAT);
            ncl = new CustomNameChangedTextListener();
            nameEditText = itemView.findViewById(R.id.name_editText);
            nameEditText.addTextChangedListener(ncl);
        }
    }

    /**
     * Row with a number field, its modifier display, a skill spinner, proficiency and expertise
     * boxes and a roll button. Listeners are made once here, and onBindViewHolder re-aims them at
     * the bound row.
     */
    class NumberStatViewHolder extends ViewHolder {
        public CheckBox proficiencyBox;
        public CheckBox expertiseBox;
        public TextView statDisplayView;
        public TextView statNameView;
        public EditText statEditText;
        public Button deleteStatButton;
        public Spinner skillSpinner;
        public CustomEditTextChangedListener etcl;
        public CustomCheckBoxListener profCheckBoxListener;
        public CustomCheckBoxListener expCheckBoxListener;

        public CustomOnItemSelectedListener isl;
        public CustomRollButtonListener rbl;

        public NumberStatViewHolder(View itemView, UpdateAdapterInterface uai) {
            super(itemView, StatVHType.NUMBER_STAT);
            proficiencyBox = itemView.findViewById(R.id.proficiencyCheckBox);
            expertiseBox = itemView.findViewById(R.id.expertiseCheckBox);
            statDisplayView = itemView.findViewById(R.id.stat_display_textView);
            statNameView = itemView.findViewById(R.id.stat_name_textView);
            statEditText = itemView.findViewById(R.id.stat_editText);
            // The button found at rollStatButton is kept under this name and given the roll
            // listener below.
            deleteStatButton = itemView.findViewById(R.id.rollStatButton);
            skillSpinner = itemView.findViewById(R.id.skillSpinner);

            etcl = new CustomEditTextChangedListener(uai);
            statEditText.addTextChangedListener(etcl);

            profCheckBoxListener = new CustomCheckBoxListener(uai);
            expCheckBoxListener = new CustomCheckBoxListener(uai);
            proficiencyBox.setOnClickListener(profCheckBoxListener);
            expertiseBox.setOnClickListener(expCheckBoxListener);

            isl = new CustomOnItemSelectedListener();
            CustomRollButtonListener deleteStatButtonListener = new CustomRollButtonListener(context);
            skillSpinner.setOnItemSelectedListener(isl);
            rbl = deleteStatButtonListener;
            deleteStatButton.setOnClickListener(deleteStatButtonListener);
        }

    }

    class SingleExtraStatViewHolder extends ViewHolder {
        // fields required for a single stat including extra text
        public TextView statNameView;
        public TextView statNameView2;
        public EditText statEditText1;
        public EditText statEditText2;
        public TextView statDisplayView;
        public CustomEditTextChangedListener etcl;
        public CustomExtraStringChangedListener escl;

        /**
         * The number field goes through updateDataSet, which also refreshes statDisplayView; the
         * second field is free text saved as extra string 2.
         */
        public SingleExtraStatViewHolder(View itemView, UpdateAdapterInterface uai) {
            super(itemView, StatVHType.SINGLE_EXTRA_STAT);
            etcl = new CustomEditTextChangedListener(uai);
            escl = new CustomExtraStringChangedListener(uai);
            statEditText1 = itemView.findViewById(R.id.se_stat_editText);
            statEditText2 = itemView.findViewById(R.id.se_stat_editText2);
            statNameView = itemView.findViewById(R.id.se_stat_name_textView);
            statNameView2 = itemView.findViewById(R.id.se_stat_name_textView2);
            statDisplayView = itemView.findViewById(R.id.se_stat_display_textView);

            statEditText1.addTextChangedListener(etcl);
            statEditText2.addTextChangedListener(escl);
        }
    }

    /**
     * Row with a value and a modifier as two raw numbers plus free text; both number fields report
     * through updateSingleStat, with isVal flags set at bind.
     */
    class MaxValStatViewHolder extends ViewHolder {
        public TextView statNameView;
        public TextView statNameView2;
        public EditText statEditText1;
        public EditText statEditText2;
        public EditText stringEditText;
        public CustomDoubleTextChangedListener etcl1;
        public CustomDoubleTextChangedListener etcl2;
        public CustomExtraStringChangedListener escl;

        public MaxValStatViewHolder(View itemView, UpdateAdapterInterface uai) {
            super(itemView, StatVHType.MAX_EXTRA_STAT);
            etcl1 = new CustomDoubleTextChangedListener(uai);
            etcl2 = new CustomDoubleTextChangedListener(uai);
            escl = new CustomExtraStringChangedListener(uai);
            statEditText1 = itemView.findViewById(R.id.mve_stat_editText);
            statEditText2 = itemView.findViewById(R.id.mve_stat_editText2);
            statNameView = itemView.findViewById(R.id.mve_stat_name_textView);
            statNameView2 = itemView.findViewById(R.id.mve_stat_name_textView2);
            stringEditText = itemView.findViewById(R.id.mve_stat_editText3);

            statEditText1.addTextChangedListener(etcl1);
            statEditText2.addTextChangedListener(etcl2);
            stringEditText.addTextChangedListener(escl);
        }
    }

    /**
     * Same fields as the max-value row plus three buttons, whose click handlers are set in
     * onBindViewHolder.
     */
    class MaxValButtonStatViewHolder extends ViewHolder {
        public TextView statNameView;
        public TextView statNameView2;
        public EditText statEditText1;
        public EditText statEditText2;
        public EditText statEditText3;
        public Button button1;
        public Button button2;
        public Button buttonMiddle;
        public CustomDoubleTextChangedListener etcl1;
        public CustomDoubleTextChangedListener etcl2;
        public CustomExtraStringChangedListener escl;

        public MaxValButtonStatViewHolder(View itemView, UpdateAdapterInterface uai) {
            super(itemView, StatVHType.MAX_EXTRA_BUTTON_STAT);
            etcl1 = new CustomDoubleTextChangedListener(uai);
            etcl2 = new CustomDoubleTextChangedListener(uai);
            escl = new CustomExtraStringChangedListener(uai);
            statEditText1 = itemView.findViewById(R.id.mveb_stat_editText);
            statEditText2 = itemView.findViewById(R.id.mveb_stat_editText2);
            statNameView = itemView.findViewById(R.id.mveb_stat_name_textView);
            statNameView2 = itemView.findViewById(R.id.mveb_stat_name_textView2);
            statEditText3 = itemView.findViewById(R.id.mveb_stat_editText3);
            button1 = itemView.findViewById(R.id.mveb_button_1);
            button2 = itemView.findViewById(R.id.mveb_button_2);
            buttonMiddle = itemView.findViewById(R.id.mveb_middle_button);

            statEditText1.addTextChangedListener(etcl1);
            statEditText2.addTextChangedListener(etcl2);
            statEditText3.addTextChangedListener(escl);
        }
    }

    /**
     * Two raw numbers with custom labels and no extra text.
     */
    class DoubleStatViewHolder extends ViewHolder {
        public TextView statNameView;
        public TextView statNameView2;
        public EditText statEditText1;
        public EditText statEditText2;
        public CustomDoubleTextChangedListener etcl1;
        public CustomDoubleTextChangedListener etcl2;

        public DoubleStatViewHolder(View itemView, UpdateAdapterInterface uai) {
            super(itemView, StatVHType.DOUBLE_STAT);
            etcl1 = new CustomDoubleTextChangedListener(uai);
            etcl2 = new CustomDoubleTextChangedListener(uai);
            statEditText1 = itemView.findViewById(R.id.dbl_stat_editText);
            statEditText2 = itemView.findViewById(R.id.dbl_stat_editText2);
            statNameView = itemView.findViewById(R.id.dbl_stat_name_textView);
            statNameView2 = itemView.findViewById(R.id.dbl_stat_name_textView2);

            statEditText1.addTextChangedListener(etcl1);
            statEditText2.addTextChangedListener(etcl2);
        }
    }

    /**
     * Number field plus free text; the number goes through updateDataSet with no display view, so
     * only the stored modifier changes.
     */
    class SingleNumExtraViewHolder extends ViewHolder {
        public TextView statNameView1;
        public TextView statNameView2;
        public EditText statEditText1;
        public EditText statEditText2;
        public CustomEditTextChangedListener editTextChangedListener;
        public CustomExtraStringChangedListener extraStringChangedListener;

        public SingleNumExtraViewHolder(View itemView, UpdateAdapterInterface uai) {
            super(itemView, StatVHType.SINGLE_NUM_EXTRA_STAT);
            extraStringChangedListener = new CustomExtraStringChangedListener(uai);
            editTextChangedListener = new CustomEditTextChangedListener(uai);
            statEditText1 = itemView.findViewById(R.id.sne_stat_editText);
            statEditText2 = itemView.findViewById(R.id.sne_stat_editText2);
            statEditText1.addTextChangedListener(editTextChangedListener);
            statEditText2.addTextChangedListener(extraStringChangedListener);
            statNameView1 = itemView.findViewById(R.id.sne_stat_name_textView);
            statNameView2 = itemView.findViewById(R.id.sne_stat_name_textView2);
        }
    }

    /**
     * Finds the id of the first editable field in the row after the given one, for the focus-down
     * chain. Row p shows mDataSet.get(p - 1), so mDataSet.get(position) belongs to row p + 1; for
     * the name row (0) this is the first stat's field. On the last row, position equals the list
     * size and 0 is returned.
     */
    private int getFirstElement(int position) {
        if (position < mDataSet.size()) {
            // A stat with no display type is shown with the name layout, as getItemViewType does.
            if (mDataSet.get(position).getDisplayType() == null) {
                return R.id.name_editText;
            }
            switch (mDataSet.get(position).getDisplayType()) {
                case STRING:
                    return R.id.name_editText;

                case SINGLE_EXTRA:
                    return R.id.se_stat_editText;

                case DOUBLE:
                    return R.id.dbl_stat_editText;

                case MAX_VALUE_EXTRA:
                    return R.id.mve_stat_editText;

                case MAX_VALUE_INT_EXTRA_BUTTONS:
                    return R.id.mveb_stat_editText;

                case SINGLE_NUM_EXTRA:
                    return R.id.sne_stat_editText;

                // NORMAL and any type not listed use the plain number layout's field.
                default:
                    return R.id.stat_editText;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        switch(holder.type) {
            case NUMBER_STAT: {
                NumberStatViewHolder holderNumber = ((NumberStatViewHolder) holder);
                // Must come before setText below, so the text change is checked against this row
                // rather than the one this holder showed before.
                holderNumber.etcl.updatePosition((holder.getAdapterPosition()),
                        holderNumber.statDisplayView);
                holderNumber.statNameView.setText(mDataSet.get(holder.getAdapterPosition()-1).getStatName());
                // A value of 0 is shown as empty text; updateDataSet treats empty text as 0, so
                // this round-trips without a save.
                holderNumber.statEditText.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getStatValue() == 0 ?
                                "" : Integer.toString(mDataSet.get(holder.getAdapterPosition()-1).getStatValue()));
                // Moves the cursor to the end of the restored text.
                holderNumber.statEditText.setSelection(holderNumber.statEditText.length());
                // A new ArrayAdapter is built on each bind from the stat's skill names, so the
                // spinner lists this row's skills.
                holderNumber.skillSpinner.setAdapter(
                        new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line,
                                mDataSet.get(holder.getAdapterPosition()-1).getSkillNames()));
                holderNumber.statDisplayView.setText(
                        Integer.toString(mDataSet.get(holder.getAdapterPosition()-1).getStatMod()));

                // Accommodate and maintain state of the proficiency box and expertise box next to this
                // stat
                holderNumber.profCheckBoxListener.updatePosition(holder.getAdapterPosition(),
                        holderNumber.skillSpinner, holderNumber.expertiseBox);
                holderNumber.expCheckBoxListener.updatePosition(holder.getAdapterPosition(),
                        holderNumber.skillSpinner, holderNumber.proficiencyBox);

                // A stat with no skills has all its skill controls disabled and both boxes
                // cleared.
                if (holderNumber.skillSpinner.getAdapter().getCount() > 0) {
                    holderNumber.proficiencyBox.setEnabled(true);
                    holderNumber.expertiseBox.setEnabled(true);
                    holderNumber.skillSpinner.setEnabled(true);
                    holderNumber.deleteStatButton.setEnabled(true);
                    // Box states come from the skill at the spinner's current selection.
                    holderNumber.proficiencyBox.
                            setChecked(mDataSet.get(holder.getAdapterPosition()-1)
                                    .getSkills().get(holderNumber.skillSpinner.
                                            getSelectedItemPosition()).getProficiency());
                    holderNumber.expertiseBox.
                            setChecked(mDataSet.get(holder.getAdapterPosition()-1)
                                    .getSkills().get(holderNumber.skillSpinner.
                                            getSelectedItemPosition()).getExpertise());

                    holderNumber.rbl.updatePosition(mDataSet.
                            get(holder.getAdapterPosition()-1).getSkills().
                            get(holderNumber.skillSpinner.getSelectedItemPosition()),
                            mDataSet.get(holderNumber.getAdapterPosition()-1).getStatName());

                    // The spinner listener gets its row only here, so it is aimed only at rows
                    // that have skills.
                    holderNumber.isl.updatePosition(holderNumber.getAdapterPosition(),
                            holderNumber.proficiencyBox, holderNumber.expertiseBox,
                            holderNumber.rbl,
                            mDataSet.get(holderNumber.getAdapterPosition()-1).getStatName());

                }
                else {
                    holderNumber.proficiencyBox.setChecked(false);
                    holderNumber.expertiseBox.setChecked(false);
                    holderNumber.proficiencyBox.setEnabled(false);
                    holderNumber.expertiseBox.setEnabled(false);
                    holderNumber.skillSpinner.setEnabled(false);
                    holderNumber.deleteStatButton.setEnabled(false);
                }
                // In landscape the box labels are set to size 14.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    holderNumber.proficiencyBox.setTextSize(14);
                    holderNumber.expertiseBox.setTextSize(14);
                }
            }
            break;

            case NAME_STAT: {
                NameStatViewHolder nameStatViewHolder = ((NameStatViewHolder) holder);
                // Setting the text fires CustomNameChangedTextListener, which saves only if the
                // text differs from the player's stored name.
                nameStatViewHolder.nameEditText.setText(name);
                // Focus moves down from the name to the first field of the first stat row.
                nameStatViewHolder.nameEditText.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()));
            }
                break;

            case SINGLE_EXTRA_STAT: {
                SingleExtraStatViewHolder holderSingle = ((SingleExtraStatViewHolder) holder);
                holderSingle.etcl.updatePosition((holder.getAdapterPosition()),
                        holderSingle.statDisplayView);
                holderSingle.escl.updatePosition((holder.getAdapterPosition()));
                holderSingle.statNameView.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getStatName());
                // The value is written as a number even when it is 0, unlike the plain number row.
                holderSingle.statEditText1.setText
                        (Integer.toString(mDataSet.get(holder.getAdapterPosition()-1).getStatValue()));
                holderSingle.statEditText1.setSelection(holderSingle.statEditText1.length());
                holderSingle.statDisplayView.setText
                        (Integer.toString(mDataSet.get(holder.getAdapterPosition()-1).getStatMod()));
                holderSingle.statNameView2.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getExtraString1());
                holderSingle.statEditText2.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getExtraString2());
                // Focus moves from this row's last field to the next row's first field.
                holderSingle.statEditText2.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()));
                if (!mDataSet.get(holder.getAdapterPosition()-1).isHintStringEmpty())
                    holderSingle.statEditText2.setHint(mDataSet.get(holder.getAdapterPosition()-1).getHintString());
            }
                break;

            case MAX_EXTRA_STAT: {
                MaxValStatViewHolder holderMax = ((MaxValStatViewHolder) holder);
                // etcl1 edits the stat value and etcl2 the modifier, matching the fields they
                // watch.
                holderMax.etcl1.updatePosition((holder.getAdapterPosition()), true);
                holderMax.etcl2.updatePosition((holder.getAdapterPosition()), false);
                holderMax.escl.updatePosition((holder.getAdapterPosition()));
                holderMax.statNameView.setText(mDataSet.get(holder.getAdapterPosition()-1).getStatName());
                holderMax.statEditText1.setText
                        (Integer.toString(mDataSet.get(holder.getAdapterPosition()-1).getStatValue()));
                holderMax.statEditText1.setSelection(holderMax.statEditText1.length());
                holderMax.statNameView2.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getExtraString1());
                // The second number field shows the stat's modifier, edited raw through
                // updateSingleStat with isVal false.
                holderMax.statEditText2.setText(Integer.toString(
                        mDataSet.get(holder.getAdapterPosition()-1).getStatMod()));
                holderMax.stringEditText.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getExtraString2());
                holderMax.stringEditText.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()));
                if (!mDataSet.get(holder.getAdapterPosition()-1).isHintStringEmpty())
                    holderMax.stringEditText.setHint(mDataSet.get(holder.getAdapterPosition()-1).getHintString());
            }
            break;

            case DOUBLE_STAT: {
                DoubleStatViewHolder holderDouble = (DoubleStatViewHolder) holder;
                holderDouble.etcl1.updatePosition((holder.getAdapterPosition()), true);
                holderDouble.etcl2.updatePosition((holder.getAdapterPosition()), false);
                // Labels come from the stat's custom value and modifier names rather than its stat
                // name.
                holderDouble.statNameView.setText(mDataSet.get(holder.getAdapterPosition()-1)
                        .getCustomValueName());
                holderDouble.statEditText1.setText(Integer.toString(
                        mDataSet.get(holder.getAdapterPosition()-1).getStatValue()));
                holderDouble.statEditText1.setSelection(holderDouble.statEditText1.length());
                holderDouble.statNameView2.setText(mDataSet.get(holder.getAdapterPosition()-1)
                        .getCustomModName());
                holderDouble.statEditText2.setText(Integer.toString(
                        mDataSet.get(holder.getAdapterPosition()-1).getStatMod()
                ));
                holderDouble.statEditText2.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()));
            }
            break;

            case SINGLE_NUM_EXTRA_STAT: {
                SingleNumExtraViewHolder holderSingleNum = (SingleNumExtraViewHolder) holder;
                // No display view is passed; updateDataSet skips the display update when it gets
                // null.
                holderSingleNum.editTextChangedListener.updatePosition((holder.getAdapterPosition())
                        , null);
                holderSingleNum.extraStringChangedListener.updatePosition((holder.getAdapterPosition()));
                holderSingleNum.statNameView1.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getStatName());
                holderSingleNum.statEditText1.setText(Integer.toString(
                        mDataSet.get(position-1).getStatValue()));
                holderSingleNum.statEditText1.setSelection(holderSingleNum.statEditText1.length());
                holderSingleNum.statNameView2.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getExtraString1());
                holderSingleNum.statEditText2.setText
                        (mDataSet.get(holder.getAdapterPosition()-1).getExtraString2());
                holderSingleNum.statEditText2.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()));
                if (!mDataSet.get(holder.getAdapterPosition()-1).isHintStringEmpty())
                    holderSingleNum.statEditText2.setHint(mDataSet.get(holder.getAdapterPosition()-1).getHintString());
            }
            break;

            case MAX_EXTRA_BUTTON_STAT: {
                MaxValButtonStatViewHolder holderMaxButtons = (MaxValButtonStatViewHolder) holder;
                holderMaxButtons.etcl1.updatePosition((holder.getAdapterPosition()), true);
                holderMaxButtons.etcl2.updatePosition((holder.getAdapterPosition()), false);
                holderMaxButtons.escl.updatePosition((holder.getAdapterPosition()));
                holderMaxButtons.statNameView.setText(mDataSet.get(holder.getAdapterPosition()-1)
                        .getStatName());
                holderMaxButtons.statEditText1.setText(Integer.toString(mDataSet.get(holder.getAdapterPosition()-1)
                        .getStatValue()));
                holderMaxButtons.statEditText1.setSelection(holderMaxButtons.statEditText1.length());
                holderMaxButtons.statNameView2.setText(mDataSet.get(holder.getAdapterPosition()-1)
                        .getExtraString1());
                holderMaxButtons.statEditText2.setText(Integer.toString(mDataSet.get(holder.getAdapterPosition()-1)
                        .getStatMod()));
                holderMaxButtons.statEditText3.setText(mDataSet.get(holder.getAdapterPosition()-1)
                        .getExtraString2());
                holderMaxButtons.statEditText3.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()));
                if (!mDataSet.get(holder.getAdapterPosition()-1).isHintStringEmpty())
                    holderMaxButtons.statEditText3.setHint(mDataSet.get(holder.getAdapterPosition()-1).getHintString());
                // Button labels use the stat name and extra string 1, so each damage button names
                // the value it targets.
                holderMaxButtons.button1.setText(" Damage " +
                        mDataSet.get(holder.getAdapterPosition()-1).getStatName() + " ");
                holderMaxButtons.button2.setText(" Damage " +
                        mDataSet.get(holder.getAdapterPosition()-1).getExtraString1() + " ");
                // Listeners are replaced on each bind. TYPE_OF_HP is true for the first button and
                // false for the second; starting through the activity with
                // TAKE_DAMAGE_REQUEST_CODE sends the result to MainActivity.
                holderMaxButtons.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TakeDamageActivity.class);
                        intent.putExtra(TakeDamageActivity.TYPE_OF_HP, true);
                        activity.startActivityForResult(intent, MainActivity.TAKE_DAMAGE_REQUEST_CODE);
                    }
                });
                holderMaxButtons.button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TakeDamageActivity.class);
                        intent.putExtra(TakeDamageActivity.TYPE_OF_HP, false);
                        activity.startActivityForResult(intent, MainActivity.TAKE_DAMAGE_REQUEST_CODE);
                    }
                });
                // Opens the resistances screen with no extras and expects no result.
                holderMaxButtons.buttonMiddle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ModifyResistancesActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
            break;
        }
    }

    /**
     * Replaces the list and the name together, then redraws every row, so the header and the stat
     * rows stay in step.
     */
    void setStats(List<Stat> dataSet, String initName) {
        mDataSet = dataSet;
        name = initName;
        notifyDataSetChanged();
    }
    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter shows.
     */
    public List<Stat> getmDataSet() {
        return mDataSet;
    }

    // One row per stat plus the name row at the top
    @Override
    public int getItemCount() {
        // An empty list still yields one row, the name header.
        return mDataSet.size()+1;
    }
}
