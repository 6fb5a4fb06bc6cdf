/*
 * Shows the current player's features as a list of editable rows followed by one add button, and
 * writes each edit, addition and deletion straight back into the player before passing the whole
 * player to the view model. The adapter reads the features on every call through
 * MainActivity.getCurrentPlayer(), so the row count follows that list directly. A separate list of
 * flags, kept index-aligned with the features, records which rows are expanded. These flags are
 * padded during binding, reset when the character changes, and saved to and restored from a
 * Bundle. Each feature row owns three text watchers whose target index is refreshed on every bind.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.ViewHolder> {

    private CharacterViewModel viewModel;
    /**
     * One flag per feature, at the same index as the feature. True means the row shows its
     * description and allows editing of the name and source.
     */
    private List<Boolean> expanded;
    /**
     * Used as the context for the delete popup menu and its confirmation dialog.
     */
    private Context context;
    private Activity activity;

    /**
     * Tags each holder at creation so onBindViewHolder can choose the matching cast and setup.
     */
    public enum VHType {
        ADD_BUTTON, FEATURE_VIEW
    }

    /**
     * Starts with one false flag per feature, so every row begins collapsed unless
     * onRestoreInstanceState replaces the list afterwards.
     */
    public FeaturesAdapter(Context con, CharacterViewModel cvm, Activity act) {
        context = con;
        viewModel = cvm;
        activity = act;
        expanded = new ArrayList<>();
        for(int i = 0; i < MainActivity.getCurrentPlayer().getFeatures().size(); i++) {
            expanded.add(false);
        }
    }

    /**
     * Only the position one past the last feature gets type 1, the add button. For example, with
     * three features, positions 0 to 2 are type 0 and position 3 is type 1. With no features,
     * position 0 is the button.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == MainActivity.getCurrentPlayer().getFeatures().size()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Type 0 inflates a feature row. Type 1, and any other value, inflates the add button layout.
     */
    @Override
    public FeaturesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView;
        final FeaturesAdapter.ViewHolder vh;

        switch (viewType) {
            case 0:
                sView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.features_view, parent, false);
                vh = new FeatuerViewHolder(sView);
                break;
            case 1:
                sView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_image_button, parent, false);
                vh = new FeaturesAdapter.AddButtonViewHolder(sView);
                break;
            default:
                sView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_image_button, parent, false);
                vh = new FeaturesAdapter.AddButtonViewHolder(sView);
                break;
        }

        return vh;
    }

    /**
     * Selects which feature field a watcher writes to.
     */
    public enum ListenerType {
        NAME, SOURCE, DESCRIP
    }

    /**
     * Writes an EditText's text into one field of the feature at a set position. The holder
     * creates each instance once, and binding retargets it through updatePosition.
     */
    private class CustomTextChangedListener implements TextWatcher {

        private int position;
        private ListenerType type;
        /**
         * The last text this watcher handled. It stays null until the first change, so the first
         * call always writes.
         */
        private String lastItem;

        /**
         * Must run before the bound text is set, because setText triggers afterTextChanged and the
         * write has to reach the feature now shown in this row.
         */
        public void updatePosition(int p, ListenerType t) {
            position = p;
            type = t;
        }

        public CustomTextChangedListener() {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Skips the call when the text equals the last text seen. Otherwise it stores the text in
         * the field chosen by type, for the feature at the stored position, and then pushes the
         * whole player to the view model.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if(!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                switch(type) {
                    case NAME:
                        MainActivity.getCurrentPlayer().getFeatureAt(position).setName(s.toString());
                        break;
                    case DESCRIP:
                        MainActivity.getCurrentPlayer().getFeatureAt(position).setDescription(s.toString());
                        break;
                    case SOURCE:
                        MainActivity.getCurrentPlayer().getFeatureAt(position).setSource(s.toString());
                        break;
                }
                // Each accepted keystroke sends the whole player object, not just the changed
                // field.
                viewModel.update(MainActivity.player);
            }
        }
    }

    /**
     * Base holder that carries only the VHType, set once by each subclass constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public VHType type;

        public ViewHolder(View v, VHType vht) {
            super(v);
            type = vht;
        }
    }

    /**
     * Holds a feature row's views and its three watchers. Each watcher is added to its EditText
     * once here, then reused as the holder is rebound to other positions.
     */
    class FeatuerViewHolder extends ViewHolder {

        public EditText featureName;
        public EditText featureSource;
        public EditText featureDescription;
        public TextView nameText;
        public TextView sourceText;
        public TextView descriptionText;
        public CustomTextChangedListener nameListener;
        public CustomTextChangedListener sourceListener;
        public CustomTextChangedListener descriptionListener;
        public ImageButton expandButton;
        public ImageView expandImage;
        public ImageButton deleteButton;

        public FeatuerViewHolder(View v) {
            super(v, VHType.FEATURE_VIEW);
            featureName = v.findViewById(R.id.featureNameEditText);
            featureSource = v.findViewById(R.id.featureSourceEditText);
            featureDescription = v.findViewById(R.id.featureDescriptionEditText);
            nameText = v.findViewById(R.id.textView12);

            sourceText = v.findViewById(R.id.textView13);
            descriptionText = v.findViewById(R.id.textView14);
            nameListener = new CustomTextChangedListener();
            sourceListener = new CustomTextChangedListener();
            descriptionListener = new CustomTextChangedListener();
            featureName.addTextChangedListener(nameListener);
            featureSource.addTextChangedListener(sourceListener);
            featureDescription.addTextChangedListener(descriptionListener);
            expandButton = v.findViewById(R.id.featuresExpandImageButton);
            expandImage = v.findViewById(R.id.featuresExpandImage);
            deleteButton = v.findViewById(R.id.featureDeleteButton);
        }
    }

    /**
     * Holds only the image button that appends a new feature.
     */
    class AddButtonViewHolder extends ViewHolder {

        public ImageButton ib;

        public AddButtonViewHolder(View v) {
            super(v, VHType.ADD_BUTTON);
            ib = v.findViewById(R.id.addEqImageButton);
        }
    }

    /**
     * Feature rows get fresh watcher targets, field text, an expanded or collapsed look, and click
     * handlers that close over this holder. The add button row gets only its click handler. All
     * positions are read from holder.getAdapterPosition().
     */
    public void onBindViewHolder(final FeaturesAdapter.ViewHolder holder, final int position) {
        final FeatuerViewHolder ivh;
        switch (holder.type) {
            case FEATURE_VIEW:
                ivh = (FeatuerViewHolder) holder;
                ivh.descriptionListener.updatePosition(holder.getAdapterPosition(), ListenerType.DESCRIP);
                ivh.nameListener.updatePosition(holder.getAdapterPosition(), ListenerType.NAME);
                ivh.sourceListener.updatePosition(holder.getAdapterPosition(), ListenerType.SOURCE);
                // Sets the keyboard action for the multi-line description field to Done.
                ivh.featureDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
                ivh.featureName.setText(MainActivity.getCurrentPlayer().getFeatureAt(holder.getAdapterPosition()).getName());
                ivh.featureSource.setText(MainActivity.getCurrentPlayer().getFeatureAt(holder.getAdapterPosition()).getSource());
                ivh.featureDescription.setText(MainActivity.getCurrentPlayer().getFeatureAt(holder.getAdapterPosition()).getDescription());

                // Pads the flag list with false until it covers this position, for example when
                // restored flags are fewer than the features. With two flags and position 3, two
                // false entries are added.
                while(expanded.size() <= holder.getAdapterPosition()) {
                    expanded.add(expanded.size(), false);
                }

                // A rotation of 180 on the arrow means expanded and 0 means collapsed. The toggle
                // handler below relies on this to choose its animation.
                if(expanded.get(holder.getAdapterPosition())) {
                    ivh.featureName.setEnabled(true);
                    ivh.featureSource.setEnabled(true);
                    ivh.expandImage.setRotationX(180);
                    ivh.featureDescription.setVisibility(View.VISIBLE);
                    ivh.descriptionText.setVisibility(View.VISIBLE);
                } else {
                    ivh.featureName.setEnabled(false);
                    ivh.featureSource.setEnabled(false);
                    ivh.expandImage.setRotationX(0);
                    ivh.featureDescription.setVisibility(View.GONE);
                    ivh.descriptionText.setVisibility(View.GONE);
                }

                // Toggles the row and its stored flag together, then plays a 100 ms animation on
                // the arrow image.
                ivh.expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View psview) {
                        Animation an;

                        // The current state is read from the description's visibility, not from
                        // the flag list.
                        if(ivh.featureDescription.getVisibility() == View.GONE) {
                            ivh.featureName.setEnabled(true);
                            ivh.featureSource.setEnabled(true);
                            ivh.featureDescription.setVisibility(View.VISIBLE);
                            ivh.descriptionText.setVisibility(View.VISIBLE);
                            expanded.set(holder.getAdapterPosition(), true);

                            // The animation resource is chosen from the arrow's rotation before
                            // the toggle, so each of the four state combinations gets its own
                            // resource.
                            if (ivh.expandImage.getRotationX() != 180) {
                                an = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate);
                            } else {
                                an = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate_back_mirror);
                            }
                        } else {
                            ivh.featureName.setEnabled(false);
                            ivh.featureSource.setEnabled(false);
                            ivh.featureDescription.setVisibility(View.GONE);
                            ivh.descriptionText.setVisibility(View.GONE);
                            expanded.set(holder.getAdapterPosition(), false);
                            if (ivh.expandImage.getRotationX() != 180) {
                                an = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate_back);
                            } else {
                                an = AnimationUtils.loadAnimation(ivh.expandImage.getContext(), R.anim.rotate_mirror);
                            }
                        }

                        an.setDuration(100);
                        an.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Fixes the arrow's final rotation from the new visibility once
                                // the animation ends, so the next toggle and later binds read a
                                // consistent value.
                                ivh.expandImage.setRotationX(ivh.featureDescription.getVisibility() == View.VISIBLE ? 180 : 0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        ivh.expandImage.startAnimation(an);
                    }
                });

                ivh.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion takes two steps: a popup with one Delete item, then a
                        // confirmation dialog. Only the dialog's OK button removes anything.
                        PopupMenu menu = new PopupMenu(context, ivh.deleteButton);
                        menu.getMenu().add("Delete");
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                                builder.setTitle("Are you sure you want to delete this item?");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The feature and its flag are both removed at the
                                        // position read at click time, before notifyItemRemoved.
                                        // This keeps the two lists aligned and lets all three
                                        // calls see the same index. The rows below are bound
                                        // again so their watchers take their new positions.
                                        int removed = holder.getAdapterPosition();
                                        MainActivity.getCurrentPlayer().getFeatures().remove(holder.getAdapterPosition());
                                        expanded.remove(holder.getAdapterPosition());
                                        notifyItemRemoved(holder.getAdapterPosition());
                                        // With three features, deleting index 1 leaves
                                        // getItemCount() at 3, so the range covers positions 1 and
                                        // 2: the shifted feature and the add button.
                                        notifyItemRangeChanged(removed, getItemCount() - removed);
                                        viewModel.update(MainActivity.player);
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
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
                break;
            // The button's own adapter position always equals the old feature count, which is the
            // index the new feature receives.
            case ADD_BUTTON:
                ((FeaturesAdapter.AddButtonViewHolder) holder).ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.getCurrentPlayer().addFeatures(new FeaturesTraits());
                        // Appends true so the new feature's row opens expanded and ready for
                        // input.
                        expanded.add(true);
                        // The button's position is read after the feature was added but before the
                        // insert is announced, so it still gives the new item's index. For
                        // example, with two features the button sits at 2, the new feature takes
                        // 2, and the button moves to 3.
                        notifyItemInserted(holder.getAdapterPosition());
                        viewModel.update(MainActivity.player);
                    }
                });
                break;
        }
    }

    /**
     * Rebuilds the flags for a different player, one false per feature, so every row starts
     * collapsed, then redraws the whole list.
     */
    public void notifyCharacterChanged() {
        expanded = new ArrayList<>();
        for(int i = 0; i < MainActivity.getCurrentPlayer().getFeatures().size(); i++) {
            expanded.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the flags into a primitive array under the key "fboolArr", which
     * onRestoreInstanceState reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        boolean[] boolArr = new boolean[expanded.size()];
        for(int i = 0; i < expanded.size(); i++) {
            boolArr[i] = expanded.get(i);
        }
        outState.putBooleanArray("fboolArr", boolArr);
    }

    /**
     * Replaces the flags only when the Bundle exists and holds "fboolArr". A null Bundle keeps the
     * constructor's all-false list. A saved array shorter than the features is padded later during
     * binding.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("fboolArr")) {
                boolean[] boolArr = savedInstanceState.getBooleanArray("fboolArr");
                expanded = new ArrayList<>(boolArr.length);
                for(int i = 0; i < boolArr.length; i++) {
                    expanded.add(boolArr[i]);
                }
            }
        }
        // Runs in every case, including a null Bundle, so rows are bound against whichever flag
        // list is now in place.
        notifyDataSetChanged();
    }

    /**
     * The extra item is the add button, so the count is never below 1.
     */
    public int getItemCount() {
        return MainActivity.getCurrentPlayer().getFeatures().size() + 1;
    }

}
