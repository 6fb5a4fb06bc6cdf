/*
 * Binds the list of roll modifiers to a RecyclerView that has one more row than the list, the
 * trailing row being an add button. Each modifier row is drawn read-only or as an edit form
 * depending on whether its position is in the editing list. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the layout for it, and onBindViewHolder fills the row and wires
 * listeners. Those listeners change mDataSet, editing and the repository, then call
 * notifyDataSetChanged so every row is rebuilt. Because editing stores positions, any removal must
 * shift later entries down by one so they keep pointing at the same modifiers.
 */
package com.briralix.ddcharactersheet;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briralix.ddcharactersheet.roll_modifiers_db.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModifierAdapter extends RecyclerView.Adapter<ModifierAdapter.ViewHolder>
{

    /**
     * Each holder stores its kind so onBindViewHolder can switch on it and cast to the matching
     * subclass.
     */
    public enum VHType {
        CONSTANTMOD,
        EDITABLEMOD,
        ADDBUTTON
    }

    // A common view holder for all modifier list rows
    class ViewHolder extends RecyclerView.ViewHolder
    {
        // The kind of row this holder represents
        public VHType type;

        public ViewHolder(View itemView, VHType type)
        {
            super(itemView);
            this.type = type;
        }
    }

    /**
     * Read-only row: name, equation and tag text plus radio pairs reflecting the optional and
     * attack-roll flags, and a dropdown offering Edit and Delete.
     */
    class ConstantModViewHolder extends ViewHolder
    {
        public TextView nameView;
        public TextView eqView;
        public TextView tagView;
        public TextView optionalView;
        public RadioButton yesBox;
        public RadioButton noBox;
        public ImageButton dropDown;
        public RadioButton attackButton;
        public RadioButton damageButton;

        public ConstantModViewHolder(View itemView)
        {
            super(itemView, VHType.CONSTANTMOD);
            nameView = itemView.findViewById(R.id.mod_name_textView);
            eqView = itemView.findViewById(R.id.mod_equation_textView);
            tagView = itemView.findViewById(R.id.mod_tags_textView);
            optionalView = itemView.findViewById(R.id.mod_optional_textView);
            yesBox = itemView.findViewById(R.id.mod_yes_radioButton);
            noBox = itemView.findViewById(R.id.mod_no_radioButton);;
            dropDown = itemView.findViewById(R.id.mod_dropdown_imageButton);
            attackButton = itemView.findViewById(R.id.mod_attack_radioButton);
            damageButton = itemView.findViewById(R.id.mod_damage_radioButton);
        }
    }

    /**
     * Edit form for one modifier; the tag box completes comma-separated tags from a suggestion
     * list set during binding.
     */
    class EditableModViewHolder extends ViewHolder
    {
        public EditText nameView;
        public EditText eqView;
        public MultiAutoCompleteTextView tagView;
        public RadioButton yesBox;
        public RadioButton noBox;
        public RadioButton attackBox;
        public RadioButton damageBox;
        public Button saveButton;
        public Button deleteButton;

        public EditableModViewHolder(View itemView)
        {
            super(itemView, VHType.EDITABLEMOD);
            nameView = itemView.findViewById(R.id.modifier_name_editText);
            eqView = itemView.findViewById(R.id.modifier_equation_editText);
            tagView = itemView.findViewById(R.id.modifier_tags_editText);
            yesBox = itemView.findViewById(R.id.yesRadioButton);
            noBox = itemView.findViewById(R.id.noRadioButton);
            attackBox = itemView.findViewById(R.id.attackRollRadioButton);
            damageBox = itemView.findViewById(R.id.damageRollRadioButton);
            saveButton = itemView.findViewById(R.id.mod_save_button);
            deleteButton = itemView.findViewById(R.id.mod_delete_button);
            type = VHType.EDITABLEMOD;
        }
    }

    /**
     * The trailing row, whose image button appends a blank modifier in edit mode.
     */
    class AddButtonViewHolder extends ViewHolder
    {
        public ImageButton ib;

        public AddButtonViewHolder(View itemView)
        {
            super(itemView, VHType.ADDBUTTON);
            ib = itemView.findViewById(R.id.addEqImageButton);
        }
    }

    // The list of roll modifiers being displayed
    private List<RollModifier> mDataSet;

    // A reference to the roll modifiers repository
    private RollModifiersRepository repo;

    // Adapter positions currently shown in edit mode
    private List<Integer> editing;

    private Context context;

    /**
     * Shown only while some row is being edited, since the activity's FAB inserts into a focused
     * edit box.
     */
    private FloatingActionButton fab;

    /**
     * Initializes the data set
     *
     * @param data The list of data to be displayed
     */
    public ModifierAdapter(List<RollModifier> data, RollModifiersRepository rollRepo, Context context, FloatingActionButton fab)
    {
        // Only the reference is stored, so adds and removes here change the same list object the
        // caller passed in.
        mDataSet = data;
        repo = rollRepo;
        this.context = context;
        this.fab = fab;
        editing = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position)
    {
        // With three modifiers, positions 0 to 2 are modifier rows and position 3 is the add
        // button. The returned numbers must match the cases in onCreateViewHolder.
        if(position==mDataSet.size())
            return 2;
        // The int position is autoboxed, and contains compares by value, so a matching stored
        // Integer is found.
        if(editing.contains(position))
            return 1;
        return 0;
    }

    /**
     * Called when RecyclerView needs a ViewHolder of the given type to represent an item
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position
     * @param viewType The view type of the new View
     */
    @Override
    public ModifierAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 0: read-only modifier, 1: modifier being edited, 2: trailing add button
        switch(viewType)
        {
            case 0:
                View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.modifier_view, parent, false);
                return new ConstantModViewHolder(cv);

            case 1:
                View ev = LayoutInflater.from(parent.getContext()).inflate(R.layout.modifier_edit_view, parent, false);
                return new EditableModViewHolder(ev);

            case 2:
                View av = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_image_button, parent, false);
                return new ModifierAdapter.AddButtonViewHolder(av);

            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_image_button, parent, false);
                return new ModifierAdapter.AddButtonViewHolder(view);
        }
    }

    /**
     * Binds the data from a particular position in the data set to the
     * views in our view holder
     *
     * @param holder The ViewHolder containing the Views we are configuring
     * @param position Integer denoting where in mDataSet we are binding
     */
    @Override
    public void onBindViewHolder(ModifierAdapter.ViewHolder holder, final int position)
    {
        //Make sure the FAB is only shown when it should be
        if(editing.size() == 0 && fab.getVisibility() != FloatingActionButton.INVISIBLE)
            fab.hide();
        else if(editing.size() > 0 && fab.getVisibility() != FloatingActionButton.VISIBLE)
            fab.show();

        // holder.type was set by the holder's constructor from the viewType chosen in
        // getItemViewType, so the cast in each case matches the holder's class.
        switch (holder.type)
        {
            case CONSTANTMOD:
                final ConstantModViewHolder cvh = (ConstantModViewHolder)holder;

                //fill view info
                cvh.nameView.setText(mDataSet.get(holder.getAdapterPosition()).getName());
                cvh.eqView.setText(mDataSet.get(holder.getAdapterPosition()).getModifier());

                // Tags are looked up by modifier name on every bind and joined with ", "; tags
                // "fire" and "cold" show as "Tags: fire, cold", and none as "Tags: ".
                List<Tag> tagCon = repo.getTagsByModifierName(mDataSet.get(holder.getAdapterPosition()).getName());
                String tagText = new String();
                if(tagCon.size() > 0)
                {
                    tagText = tagCon.get(0).getTag();
                    int i;
                    for (i = 1; i < tagCon.size(); ++i)
                        tagText = tagText.concat(", " + tagCon.get(i).getTag());
                }
                tagText = "Tags: " + tagText;
                cvh.tagView.setText(tagText);

                //fill boxes
                if(mDataSet.get(holder.getAdapterPosition()).isOptional())
                {
                    cvh.yesBox.setChecked(true);
                    cvh.noBox.setChecked(false);
                }
                else
                {
                    cvh.yesBox.setChecked(false);
                    cvh.noBox.setChecked(true);
                }

                if(mDataSet.get(holder.getAdapterPosition()).isAttackRoll())
                {
                    cvh.attackButton.setChecked(true);
                    cvh.damageButton.setChecked(false);
                }
                else
                {
                    cvh.attackButton.setChecked(false);
                    cvh.damageButton.setChecked(true);
                }

                //code for dropdown here
                cvh.dropDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is anchored to the row's dropdown button, and its items are
                        // told apart by title text.
                        PopupMenu pm = new PopupMenu(context, cvh.dropDown);
                        pm.getMenuInflater().inflate(R.menu.optional_mod_menu, pm.getMenu());
                        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(final MenuItem item) {
                                if(item.getTitle().equals("Edit"))
                                {
                                    // Listeners read getAdapterPosition at click time instead of
                                    // the bound position, so they act on the row's current place.
                                    // Adding the position switches the row to view type 1 on the
                                    // rebuild.
                                    editing.add(holder.getAdapterPosition());
                                    notifyDataSetChanged();
                                }
                                else if(item.getTitle().equals("Delete"))
                                {
                                    // The name is read for the repository delete before the row is
                                    // removed from the list. Later edit positions are shifted down
                                    // by one so they still point at the same modifiers.
                                    repo.delete(mDataSet.get(holder.getAdapterPosition()).getName());
                                    mDataSet.remove(holder.getAdapterPosition());
                                    for (int i = 0; i < editing.size(); ++i)
                                        if (editing.get(i) > holder.getAdapterPosition())
                                            editing.set(i, editing.get(i) - 1);
                                    notifyDataSetChanged();
                                }
                                return true;
                            }
                        });
                        pm.show();
                    }
                });

                break;
            case EDITABLEMOD:
                final EditableModViewHolder evh = (EditableModViewHolder)holder;

                evh.nameView.setText(mDataSet.get(holder.getAdapterPosition()).getName());
                // Captured at bind time and reused by the save and delete listeners. A row created
                // by the add button has an empty name here, which decides insert versus update and
                // whether Delete discards the row.
                final String originalNameString = mDataSet.get(holder.getAdapterPosition()).getName();
                evh.eqView.setText(mDataSet.get(holder.getAdapterPosition()).getModifier());

                // Unlike the read-only row, the tag text has no "Tags: " prefix, so it can be
                // edited and parsed back into tags on save.
                List<Tag> tagEd = repo.getTagsByModifierName(mDataSet.get(holder.getAdapterPosition()).getName());
                String tagEditText = new String();
                if(tagEd.size() > 0)
                {
                    tagEditText = tagEd.get(0).getTag();
                    int i;
                    for (i = 1; i < tagEd.size(); ++i)
                        tagEditText = tagEditText.concat(", " + tagEd.get(i).getTag());
                }
                evh.tagView.setText(tagEditText);

                //fill boxes
                if(mDataSet.get(holder.getAdapterPosition()).isOptional())
                {
                    evh.yesBox.setChecked(true);
                    evh.noBox.setChecked(false);
                }
                else
                {
                    evh.yesBox.setChecked(false);
                    evh.noBox.setChecked(true);
                }

                if(mDataSet.get(holder.getAdapterPosition()).isAttackRoll())
                {
                    evh.attackBox.setChecked(true);
                    evh.damageBox.setChecked(false);
                }
                else
                {
                    evh.attackBox.setChecked(false);
                    evh.damageBox.setChecked(true);
                }

                // Suggestions are the repository's tags plus one "<attribute> Damage" entry per
                // attribute of the current base player, for example "Strength Damage".
                List<String> tagPossibilities = new ArrayList<>();
                tagPossibilities.addAll(repo.getPotentialTags());

                int j;
                for (j = 0; j < MainActivity.getCurrentBasePlayer().getAttributes().size(); ++j)
                {
                    tagPossibilities.add(MainActivity.getCurrentBasePlayer().getAttributes().get(j).concat(" Damage"));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, tagPossibilities);
                evh.tagView.setAdapter(adapter);
                // CommaTokenizer makes completion work on each comma-separated token instead of
                // the whole text.
                evh.tagView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

                evh.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String temp = evh.eqView.getText().toString();
                        // Newlines become spaces so a multi-line equation is checked and stored as
                        // a single line.
                        temp = temp.replace('\n', ' ').trim();
                        String name = evh.nameView.getText().toString().trim();
                        // A non-empty trimmed name passes if it is unchanged from the original or
                        // not already in the repository; any other name is rejected.
                        if(name.length() <= 0 || (!name.trim().equals(originalNameString) && repo.hasMod(name.trim())))
                        {
                            Toast.makeText(context, "You must enter a unique name.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(temp.length() == 0)
                        {
                            Toast.makeText(context, "You must enter a modifier equation", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        //drop leading plus signs
                        while(temp.length() > 0 && temp.charAt(0) == '+')
                        {
                            // For example "+ + 1d6" becomes "1d6"; trimming after each removal
                            // lets spaced-out plus signs go too.
                            temp = temp.substring(1).trim();
                        }

                        // Checked again because an equation made only of plus signs is empty after
                        // stripping.
                        if(temp.length() == 0)
                        {
                            Toast.makeText(context, "You must enter a modifier equation", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //checks for error
                        LexicalAnalyzer lex = new LexicalAnalyzer(new ButtonEquation(false, temp));
                        // On any error code the message is shown and the row stays in edit mode,
                        // with nothing written to the list or repository.
                        int err = lex.checkValidityFakeEfficient();
                        if (err != LexicalAnalyzer.EVERYTHING_FINE)
                        {
                            Toast.makeText(context, LexicalAnalyzer.returnStringFromErrorCode(err), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            //Get data from tags
                            String tagraw = evh.tagView.getText().toString();
                            tagraw = tagraw.replace('\n', ' ');
                            // For "fire, ,cold," the split yields "fire", " " and "cold"; the loop
                            // below trims each, drops blanks and ends with fire and cold.
                            String tagRaw[] = tagraw.split(",");
                            List<String> tagTrim = new ArrayList<>(Arrays.asList(tagRaw));
                            int k;
                            for (k = 0; k < tagTrim.size(); k++)
                            {
                                tagTrim.set(k, tagTrim.get(k).trim());
                                if(tagTrim.get(k).equals(""))
                                {
                                    tagTrim.remove(k);
                                    // Stepping k back after a removal makes the next pass check
                                    // the element that shifted into this index.
                                    --k;
                                }
                            }

                            //update the repo
                            RollModifier modifier = new RollModifier(mDataSet.get(holder.getAdapterPosition()));
                            mDataSet.get(holder.getAdapterPosition()).setName(evh.nameView.getText().toString().trim());
                            mDataSet.get(holder.getAdapterPosition()).setModifier(temp);

                            mDataSet.get(holder.getAdapterPosition()).setOptional(evh.yesBox.isChecked());
                            mDataSet.get(holder.getAdapterPosition()).setAttackRoll(evh.attackBox.isChecked());

                            // An empty original name marks a row that came from the add button and
                            // was never saved, so it is inserted rather than updated.
                            if(originalNameString.equals("")) {
                                repo.insert(mDataSet.get(holder.getAdapterPosition()), tagTrim);
                            }
                            else {
                                repo.update(modifier, mDataSet.get(holder.getAdapterPosition()), tagTrim);
                            }

                            //remove from editing
                            int i;
                            // remove(int) removes by index, dropping the entry that matches this
                            // row so it reverts to read-only on the rebuild.
                            for (i = 0; i < editing.size(); ++i)
                                if (editing.get(i) == holder.getAdapterPosition())
                                    editing.remove(i);

                            notifyDataSetChanged();
                        }
                    }
                });

                // Works as cancel for a saved modifier, since its values in mDataSet were never
                // changed. A row whose original name is not in the repository is removed from the
                // list instead.
                evh.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //remove from editing
                        int i;
                        for (i = 0; i < editing.size(); ++i)
                            if (editing.get(i) == holder.getAdapterPosition())
                                editing.remove(i);

                        //discard a modifier that was never saved and shift later edit positions
                        if(!repo.hasMod(originalNameString))
                        {
                            mDataSet.remove(holder.getAdapterPosition());
                            for (i = 0; i < editing.size(); ++i)
                                if (editing.get(i) > holder.getAdapterPosition())
                                    editing.set(i, editing.get(i) - 1);
                        }
                        notifyDataSetChanged();
                    }
                });

                break;
            case ADDBUTTON:
                final ModifierAdapter.AddButtonViewHolder avh = (ModifierAdapter.AddButtonViewHolder)holder;
                avh.ib.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        //set it up
                        RollModifier modifier = new RollModifier("", "", MainActivity.currentPlayer, false, false);

                        //update data and render
                        mDataSet.add(modifier);
                        // The new modifier sits at the old list size, so it takes the row where
                        // the add button was and opens as an edit form, with the button moving
                        // down one.
                        editing.add(mDataSet.indexOf(modifier));
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    void setButtons(List<RollModifier> data)
    {
        // Swaps in the new list reference and redraws every row.
        mDataSet = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the size of mDataSet
     *
     * @return an Integer denoting the number of Views in the list
     */
    @Override
    public int getItemCount() {
        // The extra item is the add-button row that getItemViewType reports at position
        // mDataSet.size().
        return mDataSet.size() + 1;
    }
}
