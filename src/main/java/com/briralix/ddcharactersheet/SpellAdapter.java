/*
 * Displays the current player's spells as editable, collapsible cards in a RecyclerView, followed
 * by one extra row holding an add button. Edits made in a card go straight into the spell found
 * through MainActivity.getCurrentPlayer().getSpellAt(0, index), and then
 * viewModel.update(MainActivity.player) is called. These edits come through the text watchers,
 * checkboxes and school spinner. The list expanded runs parallel to the spell list and records
 * which cards are open. The constructor, the add and delete handlers and notifyCharacterChanged
 * keep its size equal to the spell count. Handlers read holder.getAdapterPosition() when they
 * fire, so they act on a card's current index after insertions and removals shift it.
 */
package com.briralix.ddcharactersheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

public class SpellAdapter extends RecyclerView.Adapter<SpellAdapter.ViewHolder>{

    /**
     * Base holder carrying a VHType tag; onBindViewHolder switches on this tag, not on the view
     * type int, to decide which subclass to cast to.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public VHType type;

        public ViewHolder(View v, VHType type){
            super(v);
            this.type = type;
        }
    }

    /**
     * Holds one spell card. Views are looked up once here, and each text field gets its own
     * watcher that is created and attached once, so recycling a holder never stacks extra
     * watchers; onBindViewHolder only retargets those watchers to the bound spell's index.
     */
    class SpellViewHolder extends ViewHolder{
        public EditText spellName;
        public CheckBox vCB;
        public CheckBox sCB;
        public CheckBox mCB;
        public EditText castTime;
        public EditText range;
        public EditText components;
        public EditText duration;
        public EditText spellDescription;
        public CheckBox ritual;
        public CheckBox concentration;
        public CheckBox prepared;
        /**
         * The five field watchers share one class and differ only in the ListenerType given to
         * them at bind time, which picks the spell setter they call.
         */
        public CustomDescriptionTextChangedListener castingListener;
        public CustomDescriptionTextChangedListener rangeListener;
        public CustomDescriptionTextChangedListener componentListener;
        public CustomDescriptionTextChangedListener durationListener;
        public CustomDescriptionTextChangedListener descriptionListener;
        public CustomNameChangedTextListener nameListener;
        /**
         * These labels are hidden and shown together with their fields when the card collapses or
         * expands.
         */
        public TextView castingText;
        public TextView compText;
        public TextView rangeText;
        public TextView durationText;
        public TextView descriptionText;
        public ImageButton expandButton;
        public ImageView expandImage;
        public ImageButton deleteButton;
        public Spinner schoolSpinner;
        public TextView rollsText;
        /**
         * Inner list showing the spell's equation buttons through a SpellButtonAdapter that is set
         * up on each bind.
         */
        public RecyclerView recyclerView;

        public SpellViewHolder(View v){
            super(v, VHType.SPELL_VIEW);
            spellName = v.findViewById(R.id.spellNameEditText);
            vCB = v.findViewById(R.id.vCheckBox);
            sCB = v.findViewById(R.id.sCheckBox);
            mCB = v.findViewById(R.id.mCheckBox);
            castTime = v.findViewById(R.id.castingEditText);
            range = v.findViewById(R.id.rangeEditText);
            components = v.findViewById(R.id.componentEditText);
            duration = v.findViewById(R.id.durationEditText);
            spellDescription = v.findViewById(R.id.spellDescriptionEditText);
            ritual = v.findViewById(R.id.ritualCheckBox);
            concentration = v.findViewById(R.id.concentrationCheckBox);
            prepared = v.findViewById(R.id.preparedCheckBox);
            castingListener = new CustomDescriptionTextChangedListener();
            rangeListener = new CustomDescriptionTextChangedListener();
            componentListener = new CustomDescriptionTextChangedListener();
            durationListener = new CustomDescriptionTextChangedListener();
            descriptionListener = new CustomDescriptionTextChangedListener();
            nameListener = new CustomNameChangedTextListener();
            castingText = v.findViewById(R.id.textView6);
            compText = v.findViewById(R.id.textView5);
            rangeText = v.findViewById(R.id.textView7);
            durationText = v.findViewById(R.id.textView8);
            descriptionText = v.findViewById(R.id.textView9);
            expandButton = v.findViewById(R.id.spellExpandImageButton);
            expandImage = v.findViewById(R.id.spellExpandImage);
            deleteButton = v.findViewById(R.id.spellDeleteImageButton);
            // Attached here, once per holder; a watcher's position and type stay unset until the
            // first bind calls updatePosition.
            spellName.addTextChangedListener(nameListener);
            castTime.addTextChangedListener(castingListener);
            range.addTextChangedListener(rangeListener);
            components.addTextChangedListener(componentListener);
            duration.addTextChangedListener(durationListener);
            spellDescription.addTextChangedListener(descriptionListener);
            schoolSpinner = v.findViewById(R.id.schoolSpinner);
            rollsText = v.findViewById(R.id.textView10);
            recyclerView = v.findViewById(R.id.spellButtonRecyclerView);
        }
    }

    /**
     * Trailing row with a single image button that adds a new spell.
     */
    class AddButtonViewHolder extends ViewHolder{
        public ImageButton ib;

        public AddButtonViewHolder(View v){
            super(v, VHType.ADD_BUTTON);
            ib = v.findViewById(R.id.addEqImageButton);
        }
    }

    /**
     * Selects which spell field a CustomDescriptionTextChangedListener writes to.
     */
    public enum ListenerType{
        CAST, RANGE, COMP, DURATION, DESCRIP
    }

    /**
     * Tag for the two row kinds: SPELL_VIEW goes with view type 0 and ADD_BUTTON with view type 1
     * from getItemViewType.
     */
    public enum VHType{
        ADD_BUTTON, SPELL_VIEW
    }

    private Context context;
    private CharacterViewModel viewModel;
    /**
     * One flag per spell, at the same index as the spell, telling whether its card is open; its
     * size must match the spell count, or expanded.get in onBindViewHolder goes out of range.
     */
    private List<Boolean> expanded;
    /**
     * Cast to MainActivity in the name watcher, so it must be a MainActivity instance.
     */
    private Activity activity;

    /**
     * Starts with all cards collapsed, one false flag per spell of the current player, so
     * MainActivity.getCurrentPlayer() must already return a player when the adapter is built.
     */
    public SpellAdapter(Context context, CharacterViewModel viewModel, Activity activity){
        this.context = context;
        this.viewModel = viewModel;
        this.activity = activity;
        expanded = new ArrayList<>();
        for(int i = 0; i < MainActivity.getCurrentPlayer().getSpells().size(); i++){
            expanded.add(false);
        }
    }

    /**
     * Writes a spell's name as the user types and, for non-DM players, renames the first button
     * owned by that spell; position is the adapter index set by the most recent bind.
     */
    private class CustomNameChangedTextListener implements TextWatcher{
        private int position;
        /**
         * Last text this watcher handled; a callback with the same text is ignored, which skips
         * the model update when nothing changed. It starts null, so the first callback after
         * creation goes through.
         */
        private String lastItem;

        public void updatePosition(int position){
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: a bind fills the field with "Fireball". If lastItem already holds
            // "Fireball" from an earlier bind, nothing happens. If it holds another spell's name
            // from before recycling, the same name is written back to the newly bound spell and
            // the model update runs.
            if(!s.toString().equals(lastItem)){
                lastItem = s.toString();
                MainActivity.getCurrentPlayer().getSpellAt(0, position).setName(s.toString());
                // Buttons are renamed only outside DM mode and only when the spell has at least
                // one equation; otherwise the loop is skipped, but the button list is still
                // refreshed below.
                if(!MainActivity.isCurrentPlayerDMMode() && (MainActivity.getCurrentPlayer().getSpellAt(0, position).getEquations().size() > 0)){
                    for(int i = 0; i < MainActivity.getCurrentPlayer().getButtons().size(); i++){
                        // The match is by identity with this spell, and only the first matching
                        // button is renamed.
                        if(MainActivity.getCurrentPlayer().getButtons().get(i).getOwnerSpell()
                                == MainActivity.getCurrentPlayer().getSpellAt(0, position)){
                            MainActivity.getCurrentPlayer().getButtons().get(i).setName(s.toString());
                            break;
                        }
                    }
                }
                ((MainActivity) activity).updateButtonList();
                viewModel.update(MainActivity.player);
            }
        }
    }

    /**
     * Writes one text field of a spell, the field chosen by its ListenerType; both position and
     * type come from updatePosition during bind.
     */
    private class CustomDescriptionTextChangedListener implements TextWatcher{
        private int position;
        private ListenerType type;
        private String lastItem;

        public void updatePosition(int position, ListenerType listenerType){
            this.position = position;
            this.type = listenerType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same duplicate-text check as the name watcher: unchanged text causes no write and no
            // update.
            if(!s.toString().equals(lastItem)){
                lastItem = s.toString();
                // type must have been set by updatePosition before any text change reaches here,
                // since switching on a null enum throws NullPointerException.
                switch(type){
                    case DESCRIP:
                        MainActivity.getCurrentPlayer().getSpellAt(0, position)
                                .setDescription(s.toString());
                        break;
                    case CAST:
                        MainActivity.getCurrentPlayer().getSpellAt(0, position)
                                .setCastingTime(s.toString());
                        break;
                    case COMP:
                        MainActivity.getCurrentPlayer().getSpellAt(0, position)
                                .setComponents(s.toString());
                        break;
                    case RANGE:
                        MainActivity.getCurrentPlayer().getSpellAt(0, position)
                                .setRange(s.toString());
                        break;
                    case DURATION:
                        MainActivity.getCurrentPlayer().getSpellAt(0, position)
                                .setDuration(s.toString());
                        break;
                }
                // Runs for each of the five types, after the field has been written.
                viewModel.update(MainActivity.player);
            }
        }
    }

    /**
     * The row right after the last spell is the add button (type 1), and all other rows are spell
     * cards (type 0). Example: with 3 spells, positions 0 to 2 are cards and position 3 is the add
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == MainActivity.getCurrentPlayer().getSpells().size()){
            return 1;
        }
        else{
            return 0;
        }
    }

    /**
     * Turns the view type from getItemViewType into the matching holder, whose VHType tag then
     * drives onBindViewHolder.
     */
    @Override
    public SpellAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch(viewType){
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.spell_view, parent, false);
                return new SpellViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_image_button, parent, false);
                return new AddButtonViewHolder(view);
            // Any unexpected view type also yields an add-button row.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_image_button, parent, false);
                return new AddButtonViewHolder(view);
        }
    }

    /**
     * Fills a card from the spell at the holder's adapter position and installs its listeners; the
     * position argument is not read. Listeners created here capture the holder and call
     * getAdapterPosition() when they fire, so a card that shifted after an insert or delete still
     * writes to its current spell.
     */
    @Override
    public void onBindViewHolder(SpellAdapter.ViewHolder holder, int position) {
        switch(holder.type){
            case SPELL_VIEW:
                SpellViewHolder ivh = (SpellViewHolder) holder;
                // Positions are set before the setText calls below, because each setText fires
                // that field's watcher. If the old index were still in place, a recycled card
                // would write this spell's text into the spell it showed before.
                ivh.descriptionListener.updatePosition(holder.getAdapterPosition(), ListenerType.DESCRIP);
                ivh.durationListener.updatePosition(holder.getAdapterPosition(), ListenerType.DURATION);
                ivh.componentListener.updatePosition(holder.getAdapterPosition(), ListenerType.COMP);
                ivh.rangeListener.updatePosition(holder.getAdapterPosition(), ListenerType.RANGE);
                ivh.castingListener.updatePosition(holder.getAdapterPosition(), ListenerType.CAST);
                ivh.nameListener.updatePosition(holder.getAdapterPosition());
                // Each setText here runs a watcher, which writes the same value back to the spell
                // and calls viewModel.update whenever the text differs from that watcher's
                // lastItem.
                ivh.spellName.setText(MainActivity.getCurrentPlayer()
                        .getSpellAt(0, holder.getAdapterPosition()).getName());
                ivh.castTime.setText(MainActivity.getCurrentPlayer()
                        .getSpellAt(0, holder.getAdapterPosition()).getCastingTime());
                ivh.range.setText(MainActivity.getCurrentPlayer()
                        .getSpellAt(0, holder.getAdapterPosition()).getRange());
                ivh.components.setText(MainActivity.getCurrentPlayer()
                        .getSpellAt(0, holder.getAdapterPosition()).getComponents());
                ivh.duration.setText(MainActivity.getCurrentPlayer()
                        .getSpellAt(0, holder.getAdapterPosition()).getDuration());
                ivh.spellDescription.setText(MainActivity.getCurrentPlayer()
                        .getSpellAt(0, holder.getAdapterPosition()).getDescription());

                //Set initial visibility
                if(expanded.get(holder.getAdapterPosition())){
                    // Open card: name, school and flags become editable, and the detail fields,
                    // their labels, the rolls label and the button list are shown. The closed
                    // branch only disables name, school and flags without hiding them.
                    ivh.spellName.setEnabled(true);
                ivh.schoolSpinner.setEnabled(true);
                    ivh.vCB.setEnabled(true);
                    ivh.mCB.setEnabled(true);
                    ivh.sCB.setEnabled(true);
                    ivh.ritual.setEnabled(true);
                    ivh.concentration.setEnabled(true);
                    ivh.prepared.setEnabled(true);
                    ivh.castTime.setVisibility(View.VISIBLE);
                    ivh.castingText.setVisibility(View.VISIBLE);
                    ivh.range.setVisibility(View.VISIBLE);
                    ivh.rangeText.setVisibility(View.VISIBLE);
                    ivh.components.setVisibility(View.VISIBLE);
                    ivh.compText.setVisibility(View.VISIBLE);
                    ivh.duration.setVisibility(View.VISIBLE);
                    ivh.durationText.setVisibility(View.VISIBLE);
                    ivh.descriptionText.setVisibility(View.VISIBLE);
                    ivh.spellDescription.setVisibility(View.VISIBLE);
                    ivh.recyclerView.setVisibility(View.VISIBLE);
                    ivh.rollsText.setVisibility(View.VISIBLE);
                    // A 1 ms rotation with fillAfter turns the arrow to its open position at once,
                    // so a rebound open card shows the same arrow as one opened by a tap, which
                    // uses the same animation resource.
                    Animation animation = AnimationUtils.loadAnimation(ivh.expandImage.getContext(),
                            R.anim.rotate);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    ivh.expandImage.startAnimation(animation);
                }
                else{
                    // Closed card: editing is disabled and the details are hidden; no animation is
                    // started in this branch.
                    ivh.spellName.setEnabled(false);
                    ivh.schoolSpinner.setEnabled(false);
                    ivh.vCB.setEnabled(false);
                    ivh.mCB.setEnabled(false);
                    ivh.sCB.setEnabled(false);
                    ivh.ritual.setEnabled(false);
                    ivh.concentration.setEnabled(false);
                    ivh.prepared.setEnabled(false);
                    ivh.castTime.setVisibility(View.GONE);
                    ivh.castingText.setVisibility(View.GONE);
                    ivh.range.setVisibility(View.GONE);
                    ivh.rangeText.setVisibility(View.GONE);
                    ivh.components.setVisibility(View.GONE);
                    ivh.compText.setVisibility(View.GONE);
                    ivh.duration.setVisibility(View.GONE);
                    ivh.durationText.setVisibility(View.GONE);
                    ivh.descriptionText.setVisibility(View.GONE);
                    ivh.spellDescription.setVisibility(View.GONE);
                    ivh.recyclerView.setVisibility(View.GONE);
                    ivh.rollsText.setVisibility(View.GONE);
                }

                //Set the expand button
                ivh.expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation;
                        // The open or closed state is read from the description field's
                        // visibility, not from expanded, and the tap flips it.
                        if(ivh.spellDescription.getVisibility() == View.GONE){
                            //Make visible
                            ivh.spellName.setEnabled(true);
                            ivh.schoolSpinner.setEnabled(true);
                            ivh.vCB.setEnabled(true);
                            ivh.mCB.setEnabled(true);
                            ivh.sCB.setEnabled(true);
                            ivh.ritual.setEnabled(true);
                            ivh.concentration.setEnabled(true);
                            ivh.prepared.setEnabled(true);
                            ivh.castTime.setVisibility(View.VISIBLE);
                            ivh.castingText.setVisibility(View.VISIBLE);
                            ivh.range.setVisibility(View.VISIBLE);
                            ivh.rangeText.setVisibility(View.VISIBLE);
                            ivh.components.setVisibility(View.VISIBLE);
                            ivh.compText.setVisibility(View.VISIBLE);
                            ivh.duration.setVisibility(View.VISIBLE);
                            ivh.durationText.setVisibility(View.VISIBLE);
                            ivh.descriptionText.setVisibility(View.VISIBLE);
                            ivh.spellDescription.setVisibility(View.VISIBLE);
                            ivh.recyclerView.setVisibility(View.VISIBLE);
                            ivh.rollsText.setVisibility(View.VISIBLE);
                            // The flag is stored at the card's current index, so a later rebind of
                            // this position restores the open state.
                            expanded.set(holder.getAdapterPosition(), true);
                            animation = AnimationUtils.loadAnimation(ivh.expandImage.getContext(),
                                    R.anim.rotate);
                        }
                        else{
                            //Make gone
                            ivh.spellName.setEnabled(false);
                            ivh.schoolSpinner.setEnabled(false);
                            ivh.vCB.setEnabled(false);
                            ivh.mCB.setEnabled(false);
                            ivh.sCB.setEnabled(false);
                            ivh.ritual.setEnabled(false);
                            ivh.concentration.setEnabled(false);
                            ivh.prepared.setEnabled(false);
                            ivh.castTime.setVisibility(View.GONE);
                            ivh.castingText.setVisibility(View.GONE);
                            ivh.range.setVisibility(View.GONE);
                            ivh.rangeText.setVisibility(View.GONE);
                            ivh.components.setVisibility(View.GONE);
                            ivh.compText.setVisibility(View.GONE);
                            ivh.duration.setVisibility(View.GONE);
                            ivh.durationText.setVisibility(View.GONE);
                            ivh.descriptionText.setVisibility(View.GONE);
                            ivh.spellDescription.setVisibility(View.GONE);
                            ivh.recyclerView.setVisibility(View.GONE);
                            ivh.rollsText.setVisibility(View.GONE);
                            expanded.set(holder.getAdapterPosition(), false);
                            animation = AnimationUtils.loadAnimation(ivh.expandImage.getContext(),
                                    R.anim.rotate_back);
                        }
                        animation.setFillAfter(true);
                        // Taps animate over 100 ms, unlike the 1 ms used when binding; fillAfter
                        // keeps the arrow where the rotation ends.
                        animation.setDuration(100);
                        ivh.expandImage.startAnimation(animation);
                    }
                });
                //Set school spinner adapter
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter(context,
                        R.layout.dropdown_item_darker,
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition()).getSchools());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The spinner lists this spell's own schools list and preselects the index
                // returned by findSchoolInt.
                ivh.schoolSpinner.setAdapter(adapter);
                ivh.schoolSpinner.setSelection(MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition()).findSchoolInt());
                ivh.schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selected item's text, not its index, is saved as the school.
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                .setSchool(ivh.schoolSpinner.getSelectedItem().toString());
                        viewModel.update(MainActivity.player);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                //Set delete button
                ivh.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete button opens a menu with a single Delete item, and choosing
                        // it asks for confirmation before anything is removed.
                        PopupMenu menu = new PopupMenu(context, ivh.deleteButton);
                        menu.getMenu().add("Delete");
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
                                alertDialogBuilder.setTitle("Are you sure you want to delete this item?");
                                alertDialogBuilder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Saved before the list changes and reused as the
                                                // start of the range refresh.
                                                int removed = holder.getAdapterPosition();
                                                MainActivity.getCurrentPlayer().getSpells().get(0)
                                                        .getSpells().get(holder.getAdapterPosition())
                                                        .deleteSpell();
                                                MainActivity.getCurrentPlayer().getSpells()
                                                        .remove(holder.getAdapterPosition());
                                                // The expanded flag is removed at the same index as
                                                // the spell, before the removal is announced, so
                                                // later binds stay aligned. getAdapterPosition()
                                                // still returns the old index through these calls.
                                                // The rows below are bound again so their watchers
                                                // take their new positions.
                                                expanded.remove(holder.getAdapterPosition());
                                                notifyItemRemoved(holder.getAdapterPosition());
                                                // Example: with 5 spells, deleting index 2 leaves 4
                                                // spells and a getItemCount() of 5, so rows 2 to 4
                                                // are rebound. These are the two spells that moved
                                                // up and the add row.
                                                notifyItemRangeChanged(removed, getItemCount() - removed);
                                                viewModel.update(MainActivity.player);
                                            }
                                        });
                                alertDialogBuilder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel closes the dialog and leaves the spell and
                                                // its flag in place.
                                                dialog.cancel();
                                            }
                                        });
                                alertDialogBuilder.show();
                                return true;
                            }
                        });
                        menu.show();
                    }
                });
                //Set the v component checkbox
                ivh.vCB.setChecked(MainActivity.getCurrentPlayer().getSpellAt(0,
                        holder.getAdapterPosition()).isV());
                // setChecked above runs before this new listener is installed, so on a recycled
                // card the listener from the earlier bind may fire. Because it also reads the
                // holder's current position, it writes the newly bound spell's own value back to
                // it and calls update. The same holds for the other checkboxes below.
                ivh.vCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The index is read at click time, so the flag goes to the spell this card
                        // shows now.
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                .setV(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                });
                //Set the s component checkbox
                ivh.sCB.setChecked(MainActivity.getCurrentPlayer().getSpellAt(0,
                        holder.getAdapterPosition()).isS());
                ivh.sCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                .setS(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                });
                //Set the m component checkbox
                ivh.mCB.setChecked(MainActivity.getCurrentPlayer().getSpellAt(0,
                        holder.getAdapterPosition()).isM());
                ivh.mCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                .setM(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                });
                //Set the ritual checkbox
                ivh.ritual.setChecked(MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition()).isRitual());
                ivh.ritual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                .setRitual(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                });
                //Set the concentration checkbox
                ivh.concentration.setChecked(MainActivity.getCurrentPlayer().getSpellAt(0,
                        holder.getAdapterPosition()).isConcentration());
                ivh.concentration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                .setConcentration(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                });
                //Set the prepared checkbox
                ivh.prepared.setChecked(MainActivity.getCurrentPlayer().getSpellAt(0,
                        holder.getAdapterPosition()).isPrepared());
                ivh.prepared.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Clearing prepared first calls deleteSpell on the spell, the same call
                        // the delete dialog makes before removing a spell, and then stores false;
                        // checking it only stores true.
                        if(!isChecked){
                            MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                    .deleteSpell();
                        }
                        MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                                .setPrepared(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                });
                //Construct the flexbox layout manager
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
                layoutManager.setFlexDirection(FlexDirection.ROW);
                layoutManager.setFlexWrap(FlexWrap.WRAP);
                layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                ivh.recyclerView.setLayoutManager(layoutManager);
                // A new SpellButtonAdapter is built on each bind from this spell's equations and
                // the spell itself, so the inner list follows whichever spell the card now shows.
                SpellButtonAdapter ba = new SpellButtonAdapter(MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition())
                        .getEquations(), context, viewModel, activity, 4.0, MainActivity.getCurrentPlayer().getSpellAt(0, holder.getAdapterPosition()));
                ivh.recyclerView.setAdapter(ba);
                break;
            case ADD_BUTTON:
                AddButtonViewHolder abvh = (AddButtonViewHolder) holder;
                abvh.ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Add row: creates a blank spell, stores it for the player and opens its
                        // card.
                        Spell newSpell = new Spell();
                        // Schools are filled in before the spell is added, since the card's
                        // spinner adapter is built from getSchools() when the new row binds.
                        newSpell.initializeSchoolsList();
                        MainActivity.getCurrentPlayer().addSpell(newSpell, 0);
                        // The flag is appended as true so the new card binds open. It must be
                        // added before the insert is announced, or the bind of the new row would
                        // read past the end of expanded.
                        expanded.add(true);
                        // The add row's index equals the old spell count, so the insertion is
                        // announced there and the add row moves down by one. Example: with 3
                        // spells the add row sits at 3, the new card is reported at 3 and the add
                        // row moves to 4. This expects addSpell to place the spell at the end,
                        // matching the appended flag.
                        notifyItemInserted(holder.getAdapterPosition());
                        viewModel.update(MainActivity.player);
                    }
                });
                break;
        }
    }

    /**
     * Called when the shown character changes. It rebuilds expanded to the new player's spell
     * count, all collapsed, before a full refresh, so binds never read flags sized for the
     * previous player.
     */
    public void notifyCharacterChanged(){
        expanded = new ArrayList<>();
        for(int i = 0; i < MainActivity.getCurrentPlayer().getSpells().size(); i++){
            expanded.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per spell plus the add row, so an empty spell list still shows the add button.
        return MainActivity.getCurrentPlayer().getSpells().size() + 1;
    }
}
