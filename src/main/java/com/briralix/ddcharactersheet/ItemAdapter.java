/*
 * Shows the current player's items as rows in a RecyclerView, with one extra add-button row after
 * the last item. Each item row binds its name, quantity, weight and description fields and its
 * equipped and has-rolls checkboxes. It also binds a nested flexbox list of the item's equations,
 * an expand toggle and a delete control that asks for confirmation. The expand state of each row
 * lives in `expanded`, a list that runs parallel to the item list, so every add, delete and
 * character switch must change both together. That state can be saved to a Bundle and restored
 * from it. Every edit writes straight into the item at the holder's adapter position and then
 * passes MainActivity.player to viewModel.update.
 */
package com.briralix.ddcharactersheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Row count is the item count plus one, and the last position is always the add-button row, which
 * has no item behind it.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder>  {
    private Context context;
    /**
     * One flag per item index, true when that row shows its details. It has no entry for the
     * add-button row, so its size must equal the number of items.
     */
    private List<Boolean> expanded;
    private CharacterViewModel viewModel;
    private Activity activity;

    /**
     * Starts with every row collapsed, one false flag for each item the current player holds at
     * construction time.
     */
    public ItemAdapter(Context context, CharacterViewModel viewModel, Activity activity) {
        this.context = context;
        this.viewModel = viewModel;
        this.activity = activity;
        expanded = new ArrayList<>();
        for (int i = 0; i < MainActivity.getCurrentPlayer().getItems().size(); i++) {
            expanded.add(false);
        }
    }

    // View type 1 is the trailing add button, 0 is an item row
    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are item rows and position 3, equal to the item count, is
        // the add button.
        if (position == MainActivity.getCurrentPlayer().getItems().size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 also gets the add-button layout, although
        // getItemViewType only returns those two values.
        switch (viewType) {
            case 0:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_view, parent, false);
                return new ItemViewHolder(view1);
            case 1:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_image_button, parent, false);
                return new AddButtonViewHolder(view2);
            default:
                View view3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_image_button, parent, false);
                return new AddButtonViewHolder(view3);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        // Branches on the holder's own VHType, which its constructor set, and casts to the
        // matching subclass.
        switch (vh.type) {
            case ITEM_VIEW:
                final ItemViewHolder ivh = (ItemViewHolder) vh;
                // The four watchers were attached once when the holder was built. Here they are
                // only moved to this row's position. This must happen before the setText calls
                // below, because setText fires the watchers, and otherwise the new row's text
                // would be written into the item the holder showed before.
                ivh.nmcl.updatePosition(vh.getAdapterPosition());
                ivh.dtcl.updatePosition(vh.getAdapterPosition());
                ivh.qtcl.updatePosition(vh.getAdapterPosition());
                ivh.wtcl.updatePosition(vh.getAdapterPosition());

                ivh.itemDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Whole quantities are shown without a fraction, so 3.0 shows as "3" while 2.5
                // stays "2.5". Weight always goes through Double.toString, so a weight of 1 shows
                // as "1.0".
                if (MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).checkIsQuantityInteger()) {
                    ivh.itemQty.setText(Integer.toString((int) MainActivity.getCurrentPlayer()
                            .getItemAt(vh.getAdapterPosition()).getQuantity()));
                } else {
                    ivh.itemQty.setText(Double.toString(MainActivity.getCurrentPlayer()
                            .getItemAt(vh.getAdapterPosition()).getQuantity()));
                }
                ivh.itemWeight.setText(Double.toString(MainActivity.getCurrentPlayer()
                        .getItemAt(vh.getAdapterPosition()).getWeight()));
                ivh.itemName.setText(MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).getName());
                ivh.itemDescription.setText(MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).getDescription());

                // Reapplies the saved expand state. Name, weight and quantity are editable only
                // while expanded, and rotationX 180 marks the arrow as open.
                if (expanded.get(vh.getAdapterPosition())) {
                    ivh.itemName.setEnabled(true);
                    ivh.itemWeight.setEnabled(true);
                    ivh.itemQty.setEnabled(true);
                    ivh.expandImage.setRotationX(180);
                    ivh.itemDescription.setVisibility(View.VISIBLE);
                    ivh.hasRollsCheckBox.setVisibility(View.VISIBLE);
                    ivh.equippedCheckBox.setVisibility(View.VISIBLE);
                    // Even in an expanded row, the equation list shows only when the item has
                    // rolls.
                    if (MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).isHasRolls()) {
                        ivh.recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        ivh.recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    ivh.itemName.setEnabled(false);
                    ivh.itemWeight.setEnabled(false);
                    ivh.itemQty.setEnabled(false);
                    ivh.expandImage.setRotationX(0);
                    ivh.itemDescription.setVisibility(View.GONE);
                    ivh.hasRollsCheckBox.setVisibility(View.GONE);
                    ivh.equippedCheckBox.setVisibility(View.GONE);
                    ivh.recyclerView.setVisibility(View.GONE);
                }

                // The toggle decides direction from the description's visibility, not from
                // `expanded`. It then updates both so they stay in step for the next bind.
                ivh.expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation;
                        if (ivh.itemDescription.getVisibility() == View.GONE) {
                            ivh.itemName.setEnabled(true);
                            ivh.itemWeight.setEnabled(true);
                            ivh.itemQty.setEnabled(true);
                            ivh.itemDescription.setVisibility(View.VISIBLE);
                            ivh.hasRollsCheckBox.setVisibility(View.VISIBLE);
                            ivh.equippedCheckBox.setVisibility(View.VISIBLE);
                            if (MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).isHasRolls()) {
                                ivh.recyclerView.setVisibility(View.VISIBLE);
                            }
                            expanded.set(vh.getAdapterPosition(), true);
                            // Which opening animation plays depends on whether the arrow is
                            // already at rotationX 180, and the closing branch below makes the
                            // same choice.
                            if (ivh.expandImage.getRotationX() != 180) {
                                animation = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate);
                            } else {
                                animation = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate_back_mirror);
                            }
                        } else {
                            ivh.itemName.setEnabled(false);
                            ivh.itemWeight.setEnabled(false);
                            ivh.itemQty.setEnabled(false);
                            // If the description had focus when the row collapses, the name
                            // field's cursor is placed after its last character before the
                            // description is hidden.
                            if (ivh.itemDescription.hasFocus()) {
                                ivh.itemName.setSelection(ivh.itemName.getText().length());
                            }
                            ivh.itemDescription.setVisibility(View.GONE);
                            ivh.hasRollsCheckBox.setVisibility(View.GONE);
                            ivh.equippedCheckBox.setVisibility(View.GONE);
                            ivh.recyclerView.setVisibility(View.GONE);
                            expanded.set(vh.getAdapterPosition(), false);
                            if (ivh.expandImage.getRotationX() != 180) {
                                animation = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate_back);
                            } else {
                                animation = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate_mirror);
                            }
                        }
                        // The duration of 100 ms set here overrides whatever the animation
                        // resource declares.
                        animation.setDuration(100);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // When the animation ends, the arrow settles at 180 if the row is
                                // now open or at 0 if closed. The next click then sees the real
                                // angle when it picks an animation.
                                ivh.expandImage.setRotationX(ivh.itemDescription.getVisibility() == View.VISIBLE ? 180 : 0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        ivh.expandImage.startAnimation(animation);
                    }
                });

                ivh.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting takes two steps: first a popup with a single "Delete" entry,
                        // then a confirmation dialog. Only the dialog's OK button changes
                        // anything.
                        final PopupMenu menu = new PopupMenu(context, ivh.deleteButton);
                        menu.getMenu().add("Delete");
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Are you sure you want to delete this item?");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position is kept here because, after
                                        // notifyItemRemoved, the holder no longer reports it, and
                                        // the range refresh below still needs it.
                                        int removed = vh.getAdapterPosition();
                                        // The item's deleteItem runs while the item is still in
                                        // the list, before the item is removed at the same index.
                                        MainActivity.getCurrentPlayer().getItems().get(vh.getAdapterPosition()).deleteItem();
                                        MainActivity.getCurrentPlayer().getItems().remove(vh.getAdapterPosition());
                                        expanded.remove(vh.getAdapterPosition());
                                        // Every step above reads vh.getAdapterPosition(), so the
                                        // removal notice has to come last. After the notice the
                                        // holder no longer reports its old position. The item list
                                        // and expanded must lose the same index to stay parallel.
                                        // The rows below are bound again so their watchers take
                                        // their new positions.
                                        notifyItemRemoved(vh.getAdapterPosition());
                                        // With 5 items, deleting index 1 leaves getItemCount at 5.
                                        // The range then starts at 1 with 4 rows, covering the
                                        // three remaining items and the add button.
                                        notifyItemRangeChanged(removed, getItemCount() - removed);
                                        viewModel.update(MainActivity.player);
                                    }
                                });
                                // Cancel only closes the dialog, and the item list and `expanded`
                                // stay as they were.
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                                return true;
                            }
                        });
                        menu.show();

                    }
                });

                // The listener an earlier bind left on this holder is removed before the checked
                // state is set, so that setting it does not change the item now shown.
                ivh.equippedCheckBox.setOnCheckedChangeListener(null);
                ivh.equippedCheckBox.setChecked(MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).isEquipped());
                ivh.equippedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The position is read when the box is clicked, not captured at bind, so a
                        // moved row still updates the item it shows now.
                        MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).setEquipped(isChecked);
                        viewModel.update(MainActivity.player);
                    }
                });

                // The has-rolls listener is cleared before setChecked for the same reason as the
                // equipped box. Here a leftover listener would also run the whole adding or
                // removing of roll buttons below.
                ivh.hasRollsCheckBox.setOnCheckedChangeListener(null);
                ivh.hasRollsCheckBox.setChecked(MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).isHasRolls());
                ivh.hasRollsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking the box adds roll buttons in one of two ways. In DM mode, each
                        // of the item's equations is appended to the base player's button for the
                        // selected character. Otherwise, one MultipleEquations built from the item
                        // is appended to the current player's buttons.
                        MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).setHasRolls(isChecked);
                        if (isChecked) {
                            ivh.recyclerView.setVisibility(View.VISIBLE);
                            if (MainActivity.isCurrentPlayerDMMode()) {
                                for (int i = 0; i < MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).getEquations().size(); i++) {
                                    MainActivity.getCurrentBasePlayer().getButtons().get(MainActivity.getCurrentBasePlayer().getSelectedChar()).addEquation(MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).getEquations().get(i));
                                }
                            } else {
                                MainActivity.getCurrentPlayer().getButtons().add(new MultipleEquations(MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition())));
                            }
                            ((MainActivity) activity).updateButtonList();
                        } else {
                            // Outside DM mode, only the first button whose owner is this very item
                            // object (== compares identity) is removed. That matches the single
                            // MultipleEquations that checking the box adds.
                            if (!MainActivity.isCurrentPlayerDMMode()) {
                                for (int i = 0; i < MainActivity.getCurrentPlayer().getButtons().size(); i++) {
                                    if (MainActivity.getCurrentPlayer().getButtons().get(i).getOwnerItem() == MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition())) {
                                        MainActivity.getCurrentPlayer().getButtons().remove(i);
                                        break;
                                    }
                                }
                            } else {
                                // In DM mode, every equation owned by this item is removed from
                                // the selected character's button. The i-- makes up for the shift
                                // after a remove. With [a, b, c] where a and b belong to the item,
                                // a goes at i=0, b slides to 0, and i-- followed by i++ checks
                                // index 0 again, so b is removed too.
                                for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().get(MainActivity.getCurrentBasePlayer().getSelectedChar()).getEquations().size(); i++) {
                                    if (MainActivity.getCurrentBasePlayer().getButtons().get(MainActivity.getCurrentBasePlayer().getSelectedChar()).getEquations().get(i).getOwnerItem() == MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition())) {
                                        MainActivity.getCurrentBasePlayer().getButtons().get(MainActivity.getCurrentBasePlayer().getSelectedChar()).getEquations().remove(i);
                                        i--;
                                    }
                                }
                            }
                            ((MainActivity) activity).updateButtonList();
                            ivh.recyclerView.setVisibility(View.GONE);
                        }
                        // The player is saved once, after either branch has changed the item and
                        // the buttons.
                        viewModel.update(MainActivity.player);
                    }
                });

                // Every bind creates a new wrapping, left-aligned flexbox layout and a new
                // ItemButtonAdapter. The adapter gets this item's equation list and the item
                // itself, so a recycled holder never keeps the previous item's equations.
                FlexboxLayoutManager flexboxLayoutManager2 = new FlexboxLayoutManager(context);
                flexboxLayoutManager2.setFlexDirection(FlexDirection.ROW);
                flexboxLayoutManager2.setFlexWrap(FlexWrap.WRAP);
                flexboxLayoutManager2.setJustifyContent(JustifyContent.FLEX_START);
                ivh.recyclerView.setLayoutManager(flexboxLayoutManager2);
                ItemButtonAdapter adapter = new ItemButtonAdapter(MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()).getEquations(), context, viewModel, activity , 4.0, MainActivity.getCurrentPlayer().getItemAt(vh.getAdapterPosition()));
                ivh.recyclerView.setAdapter(adapter);
                break;
            case ADD_BUTTON:
                AddButtonViewHolder addButtonViewHolder = (AddButtonViewHolder) vh;
                // Before notification, the add button's adapter position equals the old item
                // count, which is also the new item's index. With 3 items, the button sits at 3,
                // the new item lands at 3, and notifyItemInserted(3) pushes the button to 4.
                addButtonViewHolder.ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.getCurrentPlayer().addItem(new Item());
                        // The flag is appended at the same index as the new item, so the new row
                        // opens already expanded.
                        expanded.add(true);
                        notifyItemInserted(vh.getAdapterPosition());
                        viewModel.update(MainActivity.player);
                    }
                });
                break;
        }
    }

    /**
     * Call this after the current player changes. It resizes `expanded` to the new player's item
     * count with every row collapsed, then rebinds every row.
     */
    public void notifyCharacterChanged () {
        expanded = new ArrayList<>();
        for (int i = 0; i < MainActivity.getCurrentPlayer().getItems().size(); i++) {
            expanded.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the add-button row, so a player with no items still shows one row.
        return MainActivity.getCurrentPlayer().getItems().size()+1;
    }

    /**
     * Writes the edited name into the item at the position the last bind gave it. `lastItem` skips
     * calls that bring the same text again. Since it starts null, the first call always writes.
     */
    private class CustomNameChangedTextListener implements TextWatcher {
        private int position;
        private String lastItem;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                MainActivity.getCurrentPlayer().getItemAt(position).setName(s.toString());
                // Outside DM mode, for an item with rolls, the first button owned by this item is
                // renamed too, so the roll button's label follows the item name. The button list
                // is refreshed in either case.
                if (!MainActivity.isCurrentPlayerDMMode() && MainActivity.getCurrentPlayer().getItemAt(position).isHasRolls()) {
                    for (int i = 0; i < MainActivity.getCurrentPlayer().getButtons().size(); i++) {
                        if (MainActivity.getCurrentPlayer().getButtons().get(i).getOwnerItem() == MainActivity.getCurrentPlayer().getItemAt(position)) {
                            MainActivity.getCurrentPlayer().getButtons().get(i).setName(s.toString());
                            break;
                        }
                    }
                }
                ((MainActivity) activity).updateButtonList();
                viewModel.update(MainActivity.player);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    /**
     * Follows the name watcher's pattern, storing the description text, but touches no roll
     * buttons.
     */
    private class CustomDescriptionTextChangedListener implements TextWatcher {
        private int position;
        private String lastItem;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                MainActivity.getCurrentPlayer().getItemAt(position).setDescription(s.toString());
                viewModel.update(MainActivity.player);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    /**
     * Stores the quantity parsed from the field, and only when the text differs from the last text
     * this watcher handled.
     */
    private class CustomQtyChangedListener implements TextWatcher {
        private int position;
        private String lastItem;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                // An empty field sets the quantity to 0.
                if (s.length() == 0) {
                    MainActivity.getCurrentPlayer().getItemAt(position).setQuantity(0);
                } else {
                    // A lone "-" or "." is no number yet and counts as 0, like an empty field.
                    try {
                        // Double.valueOf turns "2.5" into 2.5 and "3" into 3.0.
                        MainActivity.getCurrentPlayer().getItemAt(position).setQuantity(Double.valueOf(s.toString()));
                    } catch (NumberFormatException e) {
                        MainActivity.getCurrentPlayer().getItemAt(position).setQuantity(0);
                    }
                }
                viewModel.update(MainActivity.player);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    /**
     * Same rules as the quantity watcher, applied to weight: an empty field or text that does not
     * parse as a number stores 0.
     */
    private class CustomWeightChangedListener implements TextWatcher {
        private int position;
        private String lastItem;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                if (s.length() == 0) {
                    MainActivity.getCurrentPlayer().getItemAt(position).setWeight(0);
                } else {
                    try {
                        MainActivity.getCurrentPlayer().getItemAt(position).setWeight(Double.valueOf(s.toString()));
                    } catch (NumberFormatException e) {
                        MainActivity.getCurrentPlayer().getItemAt(position).setWeight(0);
                    }
                }
                viewModel.update(MainActivity.player);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    /**
     * Base holder that records its VHType, which lets onBindViewHolder cast to the right subclass
     * without using the position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public VHType type;

        public ViewHolder (View v, VHType type) {
            super(v);
            this.type = type;
        }
    }

    /**
     * Holds only the add button. Its click listener is set on each bind, not here.
     */
    class AddButtonViewHolder extends ViewHolder {
        public ImageButton ib;

        public AddButtonViewHolder(View v) {
            super(v, VHType.ADD_BUTTON);
            ib = (ImageButton) v.findViewById(R.id.addEqImageButton);
        }
    }

    /**
     * Finds every child view once. It also creates and attaches the four text watchers here, not
     * on bind, because addTextChangedListener adds to the field's watchers instead of replacing
     * them.
     */
    class ItemViewHolder extends ViewHolder {
        public EditText itemName;
        public EditText itemWeight;
        public EditText itemQty;
        public EditText itemDescription;
        public ImageButton expandButton;
        public ImageButton deleteButton;
        public ImageView expandImage;
        public RecyclerView recyclerView;
        public CheckBox equippedCheckBox;
        public CheckBox hasRollsCheckBox;
        public CustomNameChangedTextListener nmcl;
        public CustomDescriptionTextChangedListener dtcl;
        public CustomQtyChangedListener qtcl;
        public CustomWeightChangedListener wtcl;

        public ItemViewHolder(View v) {
            super(v, VHType.ITEM_VIEW);
            itemName = v.findViewById(R.id.itemNameEditText);
            itemDescription = v.findViewById(R.id.itemDescriptionEditText);
            itemWeight = v.findViewById(R.id.itemWeightEditText);
            itemQty = v.findViewById(R.id.itemQtyEditText);
            expandButton = v.findViewById(R.id.itemExpandImageButton);
            deleteButton = v.findViewById(R.id.itemDeleteImageButton);
            expandImage = v.findViewById(R.id.itemExpandImage);
            recyclerView = v.findViewById(R.id.itemButtonsRecyclerView);
            equippedCheckBox = v.findViewById(R.id.itemEquippedCheckBox);
            hasRollsCheckBox = v.findViewById(R.id.itemRollsCheckBox);
            nmcl = new CustomNameChangedTextListener();
            dtcl = new CustomDescriptionTextChangedListener();
            qtcl = new CustomQtyChangedListener();
            wtcl = new CustomWeightChangedListener();
            itemName.addTextChangedListener(nmcl);
            itemDescription.addTextChangedListener(dtcl);
            itemQty.addTextChangedListener(qtcl);
            itemWeight.addTextChangedListener(wtcl);
        }
    }

    /**
     * Saves the expand flags as a plain boolean array under "boolArr", one entry per item row.
     */
    public void onSaveInstanceState (Bundle outState) {
        boolean []boolArr = new boolean[expanded.size()];
        for (int i = 0; i < expanded.size(); i++) {
            boolArr[i] = expanded.get(i);
        }
        outState.putBooleanArray("boolArr", boolArr);
    }

    /**
     * The flags are replaced only when the bundle has the "boolArr" key; otherwise the current
     * flags stay. Every row is rebound either way. The restored list takes the saved length, so it
     * matches the rows only if the player's items are the same as when they were saved.
     */
    public void onRestoreInstanceState (Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("boolArr")) {
            boolean []boolArr = savedInstanceState.getBooleanArray("boolArr");
            expanded = new ArrayList<>(boolArr.length);
            for (int i = 0; i < boolArr.length; i++) {
                expanded.add(boolArr[i]);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The two kinds of row holder. AddButtonViewHolder always sets ADD_BUTTON and ItemViewHolder
     * always sets ITEM_VIEW, matching view types 1 and 0.
     */
    public enum VHType {
        ADD_BUTTON,ITEM_VIEW
    }
}
