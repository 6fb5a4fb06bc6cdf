/*
 * Shows one child row of an expandable spell list, in one of two layouts chosen by isSpell: an
 * editable spell card or an add row. Each spell-card edit is written straight into the spell at
 * (parentPosition, childPosition) of MainActivity.getCurrentPlayer() and then saved with
 * viewModel.update(MainActivity.player). Whether a card is expanded is kept in
 * notifier.getExpanded(), a list per group with one flag per child, which this holder and the
 * group adapter share. The constructor builds the views for only one layout, so bind must be
 * called with the same isSpell. Text watchers are created once per holder and pointed at a new
 * position on every bind.
 */
package com.briralix.ddcharactersheet.spells_recyclerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.briralix.ddcharactersheet.CharacterViewModel;
import com.briralix.ddcharactersheet.MainActivity;
import com.briralix.ddcharactersheet.MultipleEquations;
import com.briralix.ddcharactersheet.PremadeSpellActivity;
import com.briralix.ddcharactersheet.R;
import com.briralix.ddcharactersheet.Spell;
import com.briralix.ddcharactersheet.SpellButtonAdapter;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class SpellSingleViewHolder extends ChildViewHolder {
    private EditText spellName;
    private CheckBox vCB;
    private CheckBox sCB;
    private CheckBox mCB;
    private EditText castTime;
    private EditText range;
    private EditText components;
    private EditText duration;
    private EditText spellDescription;
    private CheckBox ritual;
    private CheckBox concentration;
    private CheckBox prepared;
    /**
     * One watcher per editable text field; they differ only in the ListenerType each is given on
     * bind.
     */
    private CustomDescriptionTextChangedListener descriptionListener;
    private CustomDescriptionTextChangedListener castingListener;
    private CustomDescriptionTextChangedListener rangeListener;
    private CustomDescriptionTextChangedListener componentListener;
    private CustomDescriptionTextChangedListener durationListener;
    private CustomNameChangedTextListener nameListener;
    private ImageButton expandButton;
    private TextView descriptionText;
    private TextView castingText;
    private TextView rangeText;
    private TextView compText;
    private TextView durationText;
    private TextView rollsText;
    private ImageView expandImage;
    private ImageButton deleteButton;
    private Spinner schoolSpinner;
    private Context context;
    private ImageButton addEqButton;
    private boolean isSpell;
    private CharacterViewModel viewModel;
    private Activity activity;
    private RecyclerView recyclerView;

    /**
     * One TextWatcher class serves the casting time, range, components, duration and description
     * fields; its type picks which setter of the spell receives the text.
     */
    private class CustomDescriptionTextChangedListener implements TextWatcher {

        private int childPos;
        private int parentPos;
        /**
         * Holds the text this watcher last wrote, or null before the first write; a null never
         * equals a string, so the first change is always stored.
         */
        private String lastItem;
        private ListenerType type;

        /**
         * Must run before any text reaches afterTextChanged, because a null type would make the
         * switch below throw. bind calls it on every rebind to point a reused watcher at the new
         * spell.
         */
        public void updatePosition(int parent, int child, ListenerType type)
        {
            parentPos = parent;
            childPos = child;
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A write happens only when the text really differs from the last one seen. For
            // example, if lastItem is "60 feet" and setText gives "60 feet" again, nothing is
            // written or saved.
            if(!s.toString().equals(lastItem))
            {
                lastItem = s.toString();
                // Each case reads the spell again by position, so the write goes to whatever spell
                // sits at those indices when the text changes.
                switch (type)
                {
                    case DESCRIP:
                        MainActivity.getCurrentPlayer().getSpellAt(parentPos,childPos).setDescription(s.toString());
                        break;
                    case CAST:
                        MainActivity.getCurrentPlayer().getSpellAt(parentPos,childPos).setCastingTime(s.toString());
                        break;
                    case COMP:
                        MainActivity.getCurrentPlayer().getSpellAt(parentPos,childPos).setComponents(s.toString());
                        break;
                    case RANGE:
                        MainActivity.getCurrentPlayer().getSpellAt(parentPos,childPos).setRange(s.toString());
                        break;
                    case DURATION:
                        MainActivity.getCurrentPlayer().getSpellAt(parentPos,childPos).setDuration(s.toString());
                        break;
                }
                // The whole player is saved after each real change, so every keystroke that alters
                // the text triggers a save.
                viewModel.update(MainActivity.player);
            }
        }
    }

    /**
     * Watches the spell name; besides renaming the spell it renames the quick-roll button that
     * belongs to it.
     */
    private class CustomNameChangedTextListener implements TextWatcher {
        private int childPos;
        private int parentPos;
        /**
         * Same role as in the description watcher: skips the write when the text matches the last
         * one stored.
         */
        private String lastItem;

        public void updatePosition(int parent, int child)
        {
            parentPos = parent;
            childPos = child;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!s.toString().equals(lastItem))
            {
                lastItem = s.toString();
                MainActivity.getCurrentPlayer().getSpellAt(parentPos,childPos).setName(s.toString());

                // Keep the name of the matching quick-roll button in sync with the spell
                if(!MainActivity.isCurrentPlayerDMMode())
                {
                    // A spell only gets a quick-roll button when it has at least one equation (see
                    // the prepared handler), so spells without equations skip the search.
                    if(MainActivity.getCurrentPlayer().getSpellAt(parentPos,childPos).getEquations().size() > 0)
                    {
                        for (int i = 0; i < MainActivity.getCurrentPlayer().getButtons().size(); i++)
                        {
                            // The match uses ==, so only the button whose owner is this very Spell
                            // object is renamed, not one that merely shares the name; the loop
                            // stops at the first match.
                            if(MainActivity.getCurrentPlayer().getButtons().get(i).getOwnerSpell() == MainActivity.getCurrentPlayer().getSpellAt(parentPos, childPos))
                            {
                                MainActivity.getCurrentPlayer().getButtons().get(i).setName(s.toString());
                                break;
                            }
                        }
                    }
                }
                ((MainActivity) activity).updateButtonList();
                // The save comes after the button list is refreshed, so the rename is in both the
                // spell and its button when the player is stored.
                viewModel.update(MainActivity.player);
            }
        }
    }

    /**
     * Looks up only the views of the chosen layout; in the add layout every spell field stays
     * null, and in the spell layout addEqButton stays null.
     */
    public SpellSingleViewHolder(View itemView, boolean isSpell, CharacterViewModel viewModel, Activity activity, Context context) {
        super(itemView);
        this.viewModel = viewModel;
        this.activity = activity;
        this.context = context;
        this.isSpell = isSpell;

        if(isSpell)
        {

            spellName = (EditText) itemView.findViewById(R.id.spellNameEditText);
            vCB = (CheckBox) itemView.findViewById(R.id.vCheckBox);
            sCB = (CheckBox) itemView.findViewById(R.id.sCheckBox);
            mCB = (CheckBox) itemView.findViewById(R.id.mCheckBox);
            castTime = (EditText) itemView.findViewById(R.id.castingEditText);
            range = (EditText) itemView.findViewById(R.id.rangeEditText);
            components = (EditText) itemView.findViewById(R.id.componentEditText);
            duration = (EditText) itemView.findViewById(R.id.durationEditText);
            spellDescription = (EditText) itemView.findViewById(R.id.spellDescriptionEditText);
            ritual = (CheckBox) itemView.findViewById(R.id.ritualCheckBox);
            concentration = (CheckBox) itemView.findViewById(R.id.concentrationCheckBox);
            prepared = (CheckBox) itemView.findViewById(R.id.preparedCheckBox);
            // Five separate watcher instances are needed because each keeps its own lastItem and
            // ListenerType.
            castingListener = new CustomDescriptionTextChangedListener();
            rangeListener = new CustomDescriptionTextChangedListener();
            componentListener = new CustomDescriptionTextChangedListener();
            durationListener = new CustomDescriptionTextChangedListener();
            descriptionListener = new CustomDescriptionTextChangedListener();
            nameListener = new CustomNameChangedTextListener();
            // These labels sit next to their input fields and are shown and hidden together with
            // them.
            castingText = (TextView) itemView.findViewById(R.id.textView6);
            compText = (TextView) itemView.findViewById(R.id.textView5);
            rangeText = (TextView) itemView.findViewById(R.id.textView7);
            durationText = (TextView) itemView.findViewById(R.id.textView8);
            descriptionText = (TextView) itemView.findViewById(R.id.textView9);
            expandButton = (ImageButton) itemView.findViewById(R.id.spellExpandImageButton);
            expandImage = (ImageView) itemView.findViewById(R.id.spellExpandImage);
            deleteButton = (ImageButton) itemView.findViewById(R.id.spellDeleteImageButton);
            // Watchers are attached once here; addTextChangedListener adds to a list rather than
            // replacing, so attaching in bind would pile up extra watchers each time the holder is
            // reused.
            spellName.addTextChangedListener(nameListener);
            castTime.addTextChangedListener(castingListener);
            range.addTextChangedListener(rangeListener);
            components.addTextChangedListener(componentListener);
            duration.addTextChangedListener(durationListener);
            spellDescription.addTextChangedListener(descriptionListener);
            schoolSpinner = (Spinner) itemView.findViewById(R.id.schoolSpinner);
            rollsText = (TextView) itemView.findViewById(R.id.textView10);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.spellButtonRecyclerView);
        }
        else
        {
            addEqButton = (ImageButton) itemView.findViewById(R.id.addEqImageButton);
        }
    }

    /**
     * In the spell layout the spell is read by position from the current player, and spellButton
     * is not used; in the add layout spellButton is used only for its level.
     */
    public void bind(final Spell spellButton, final int parentPosition, final int childPosition, final SpellGroupAdapter notifier, final boolean isSpell) {

        if(isSpell)
        {
            // Positions are updated before the setText calls below, because setText fires the
            // watchers at once; updated first, any write goes to this spell and not to the one the
            // holder showed before.
            descriptionListener.updatePosition(parentPosition, childPosition, ListenerType.DESCRIP);
            durationListener.updatePosition(parentPosition, childPosition, ListenerType.DURATION);
            componentListener.updatePosition(parentPosition, childPosition, ListenerType.COMP);
            rangeListener.updatePosition(parentPosition, childPosition, ListenerType.RANGE);
            castingListener.updatePosition(parentPosition, childPosition, ListenerType.CAST);
            nameListener.updatePosition(parentPosition, childPosition);
            // Each setText fires its watcher. The text equals the stored value, so at most the
            // same value is written back and saved, and lastItem then matches.
            spellName.setText(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getName());
            castTime.setText(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getCastingTime());
            range.setText(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getRange());
            components.setText(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getComponents());
            duration.setText(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getDuration());
            // The formatted text drops the "**" markers, so the watcher is told it has this text
            // already and does not write it back over the stored description.
            CharSequence description = MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getDescriptionFormatted();
            descriptionListener.lastItem = description.toString();
            spellDescription.setText(description);
            Log.v("Tag", "Parent pos: " + parentPosition + "   Child pos: " + childPosition);

            // The stored flag restores the row's state on rebind. Expanded enables the header
            // controls and shows the detail views; collapsed disables them and uses GONE, so the
            // hidden views take no space.
            if (notifier.getExpanded().get(parentPosition).get(childPosition)) {
                spellName.setEnabled(true);
                schoolSpinner.setEnabled(true);
                vCB.setEnabled(true);
                mCB.setEnabled(true);
                sCB.setEnabled(true);
                ritual.setEnabled(true);
                concentration.setEnabled(true);
                prepared.setEnabled(true);
                castTime.setVisibility(View.VISIBLE);
                castingText.setVisibility(View.VISIBLE);
                range.setVisibility(View.VISIBLE);
                rangeText.setVisibility(View.VISIBLE);
                components.setVisibility(View.VISIBLE);
                compText.setVisibility(View.VISIBLE);
                duration.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                spellDescription.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                rollsText.setVisibility(View.VISIBLE);
            } else {
                spellName.setEnabled(false);
                schoolSpinner.setEnabled(false);
                vCB.setEnabled(false);
                mCB.setEnabled(false);
                sCB.setEnabled(false);
                ritual.setEnabled(false);
                concentration.setEnabled(false);
                prepared.setEnabled(false);
                castTime.setVisibility(View.GONE);
                castingText.setVisibility(View.GONE);
                range.setVisibility(View.GONE);
                rangeText.setVisibility(View.GONE);
                components.setVisibility(View.GONE);
                compText.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
                spellDescription.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                rollsText.setVisibility(View.GONE);
            }

            // The click handler decides by spellDescription's visibility, not by the stored flag,
            // and then writes the new state into the flag so a later rebind shows the same state.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation rotateAnimation;

                    if (spellDescription.getVisibility() == View.GONE) {
                        spellName.setEnabled(true);
                        schoolSpinner.setEnabled(true);
                        vCB.setEnabled(true);
                        mCB.setEnabled(true);
                        sCB.setEnabled(true);
                        ritual.setEnabled(true);
                        concentration.setEnabled(true);
                        prepared.setEnabled(true);
                        castTime.setVisibility(View.VISIBLE);
                        castingText.setVisibility(View.VISIBLE);
                        range.setVisibility(View.VISIBLE);
                        rangeText.setVisibility(View.VISIBLE);
                        components.setVisibility(View.VISIBLE);
                        compText.setVisibility(View.VISIBLE);
                        duration.setVisibility(View.VISIBLE);
                        durationText.setVisibility(View.VISIBLE);
                        descriptionText.setVisibility(View.VISIBLE);
                        spellDescription.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        rollsText.setVisibility(View.VISIBLE);
                        notifier.getExpanded().get(parentPosition).set(childPosition, true);
                        // The animation depends on the arrow's resting rotationX (180 or 0) and on
                        // the direction of the change, giving four resources in all.
                        if (expandImage.getRotationX() != 180) {
                            rotateAnimation = AnimationUtils.loadAnimation(expandImage.getContext(), R.anim.rotate);
                        } else {
                            rotateAnimation = AnimationUtils.loadAnimation(expandImage.getContext(), R.anim.rotate_back_mirror);
                        }
                    } else {
                        spellName.setEnabled(false);
                        schoolSpinner.setEnabled(false);
                        vCB.setEnabled(false);
                        mCB.setEnabled(false);
                        sCB.setEnabled(false);
                        ritual.setEnabled(false);
                        concentration.setEnabled(false);
                        prepared.setEnabled(false);
                        castTime.setVisibility(View.GONE);
                        castingText.setVisibility(View.GONE);
                        range.setVisibility(View.GONE);
                        rangeText.setVisibility(View.GONE);
                        components.setVisibility(View.GONE);
                        compText.setVisibility(View.GONE);
                        duration.setVisibility(View.GONE);
                        durationText.setVisibility(View.GONE);
                        descriptionText.setVisibility(View.GONE);
                        spellDescription.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        rollsText.setVisibility(View.GONE);
                        notifier.getExpanded().get(parentPosition).set(childPosition, false);
                        if (expandImage.getRotationX() != 180) {
                            rotateAnimation = AnimationUtils.loadAnimation(expandImage.getContext(), R.anim.rotate_back);
                        } else {
                            rotateAnimation = AnimationUtils.loadAnimation(expandImage.getContext(), R.anim.rotate_mirror);
                        }
                    }
                    // This fixed 100 ms duration overrides whatever duration the animation
                    // resource sets.
                    rotateAnimation.setDuration(100);

                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // When the animation ends, the arrow is left at 180 if expanded and 0
                            // if not, so the next click reads the right resting angle to pick its
                            // animation.
                            expandImage.setRotationX(notifier.getExpanded().get(parentPosition).get(childPosition) ? 180 : 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    expandImage.startAnimation(rotateAnimation);
                }
            });

            // A new adapter is built on every bind from this spell's own list of schools.
            ArrayAdapter<String> schoolAdapter = new ArrayAdapter<String>(context,R.layout.dropdown_item_darker, MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getSchools());
            schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            schoolSpinner.setAdapter(schoolAdapter);
            schoolSpinner.setSelection(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).findSchoolInt());
            // The listener is set after setSelection. Spinner can still report the first selection
            // after layout, and that just writes the same school back.
            schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The school is saved at once, like every other field of the spell.
                    MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).setSchool(schoolSpinner.getSelectedItem().toString());
                    viewModel.update(MainActivity.player);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Deleting takes two steps: a one-item popup menu, then a confirmation dialog.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popupMenu = new PopupMenu(context, deleteButton);
                    popupMenu.getMenu().add("Delete");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle("Are you sure you want to delete this item?");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // deleteSpell runs on the spell while it is still in the list,
                                    // and only then is it removed from its group.
                                    MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).deleteSpell();
                                    // childPosition is an int, so this calls remove(int index),
                                    // not remove(Object).
                                    MainActivity.getCurrentPlayer().getSpells().get(parentPosition).getSpells().remove(childPosition);
                                    // The flag at the same index is removed so the expansion list
                                    // stays aligned with the spell list; otherwise later rows
                                    // would take the wrong expanded state.
                                    notifier.getExpanded().get(parentPosition).remove(childPosition);
                                    // A full refresh is needed because every row's listeners hold
                                    // fixed positions; rows after the deleted one keep old indices
                                    // until they are bound again.
                                    notifier.notifyDataSetChanged();
                                    viewModel.update(MainActivity.player);
                                }
                            });
                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });

            // The checkbox is set while the previous bind's listener may still be attached. The
            // isPressed guard stops that listener from saving a change made by code, which could
            // write this spell's value into the spell the holder showed before.
            vCB.setChecked(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).isV());
            vCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).setV(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                }
            });

            sCB.setChecked(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).isS());
            sCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).setS(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                }
            });

            mCB.setChecked(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).isM());
            mCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).setM(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                }
            });

            ritual.setChecked(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).isRitual());
            ritual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).setRitual(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                }
            });

            concentration.setChecked(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).isConcentration());
            concentration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).setConcentration(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                }
            });

            // Preparing or unpreparing a spell also adds or removes its rolls in the quick-roll
            // buttons, using a different structure in DM mode.
            prepared.setChecked(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).isPrepared());
            prepared.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).setPrepared(isChecked);

                        if(isChecked)
                        {
                            if(MainActivity.isCurrentPlayerDMMode())
                            {
                                for(int i=0; i<MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getEquations().size(); i++)
                                {
                                    // In DM mode each of the spell's equations is appended to the
                                    // base player's button at the index returned by
                                    // getSelectedChar(); nothing checks for equations already
                                    // added.
                                    MainActivity.getCurrentBasePlayer().getButtons().get(MainActivity.getCurrentBasePlayer().getSelectedChar()).addEquation(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getEquations().get(i));
                                }
                            }
                            else
                            {
                                if(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getEquations().size() > 0)
                                {
                                    // Outside DM mode the spell gets a new MultipleEquations
                                    // button, but only when it has equations; this is the button
                                    // the name watcher renames.
                                    MainActivity.getCurrentPlayer().getButtons().add(new MultipleEquations(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition)));
                                }
                            }
                            ((MainActivity) activity).updateButtonList();
                        }
                        else
                        {
                            if(!MainActivity.isCurrentPlayerDMMode())
                            {
                                // Only the first button owned by this same Spell object (compared
                                // with ==) is removed; the break also prevents skipping an element
                                // after remove shifts the list.
                                for(int i=0; i<MainActivity.getCurrentPlayer().getButtons().size(); i++)
                                {
                                    if(MainActivity.getCurrentPlayer().getButtons().get(i).getOwnerSpell() == MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition))
                                    {
                                        Log.v("Deleted","MA name: " + MainActivity.getCurrentPlayer().getButtons().get(i).getOwnerSpell().getName());
                                        Log.v("Deleted","Spell at: " + MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getName());
                                        MainActivity.getCurrentPlayer().getButtons().remove(i);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                for(int i=0; i<MainActivity.getCurrentBasePlayer().getButtons().size(); i++)
                                {
                                    // removeAll drops every element equal to any of the spell's
                                    // equations, duplicates included, from each of the base
                                    // player's buttons.
                                    MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().removeAll(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getEquations());
                                }
                            }
                            ((MainActivity) activity).updateButtonList();
                        }
                        // The save happens whether the box is checked or unchecked, after the
                        // button list is refreshed in both cases.
                        viewModel.update(MainActivity.player);
                    }
                }
            });

            // The spell's roll buttons are laid out in rows that wrap and start from the left
            // edge.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            recyclerView.setLayoutManager(flexboxLayoutManager);
            // A new adapter is created on each bind, backed by this spell's own equation list and
            // given the spell itself.
            SpellButtonAdapter adapter = new SpellButtonAdapter(MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition).getEquations(),context,viewModel,activity,4.0, MainActivity.getCurrentPlayer().getSpellAt(parentPosition,childPosition));
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // Add layout: the button opens a menu that creates a blank spell in this group or
            // opens the premade spell picker.
            addEqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu mainMenu = new PopupMenu(context, addEqButton, Gravity.CENTER);
                    MenuInflater mainMenuInflater = mainMenu.getMenuInflater();
                    mainMenuInflater.inflate(R.menu.new_spell_menu, mainMenu.getMenu());
                    mainMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            String menuOption = item.getTitle().toString();
                            // Options are matched by their title text, so the titles in
                            // new_spell_menu must match these strings exactly.
                            if (menuOption.compareTo("Add Custom Spell") == 0) {
                                // The new spell takes the level of the row's item, and
                                // initializeSchoolsList is called before the spell is added to the
                                // player.
                                Spell s = new Spell(spellButton.getLevel());
                                s.initializeSchoolsList();
                                MainActivity.getCurrentPlayer().addSpell(s, parentPosition);
                                // A true flag is appended for the new spell so the group's
                                // expansion list grows along with its spell list.
                                notifier.getExpanded().get(parentPosition).add(true);
                                notifier.notifyDataSetChanged();
                                viewModel.update(MainActivity.player);
                            } else if (menuOption.compareTo("Add Premade Spell") == 0) {
                                Intent intent = new Intent(context, PremadeSpellActivity.class);
                                // The chosen premade spell comes back to the activity's result
                                // handler, which recognises it by PREMADE_SPELLS_REQUEST_CODE.
                                activity.startActivityForResult(intent, MainActivity.PREMADE_SPELLS_REQUEST_CODE);
                            }
                            return false;
                        }
                    });
                    mainMenu.show();
                }
            });
        }
    }

    /**
     * Tells a description watcher which spell field to set: casting time, range, components,
     * duration or description.
     */
    public enum ListenerType
    {
        CAST,
        RANGE,
        COMP,
        DURATION,
        DESCRIP
    }
}
