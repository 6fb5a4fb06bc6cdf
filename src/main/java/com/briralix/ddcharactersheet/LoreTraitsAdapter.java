/*
 * Renders a character's lore traits as editable rows in three layouts (single field, two fields,
 * or a long multiline field), chosen per entry by its display type. Each row's EditTexts carry
 * TextWatchers made once per holder and re-pointed at a position on every bind. Those watchers
 * write edits into the current player's lore entry at that index and persist the whole player
 * through the view model. Binding also links each row's last field to the next row's first field
 * for keyboard focus.
 */
package com.briralix.ddcharactersheet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class LoreTraitsAdapter
extends RecyclerView.Adapter<LoreTraitsAdapter.ViewHolder>{

    private List<LoreTraits> mDataSet;
    private Context context;
    private MainActivity activity;
    private String name;
    private ActionBar actionBar;
    NavigationView navView;
    private CharacterViewModel charViewmodel;

    /**
     * Provide a reference to the type of views you're using
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public LoreTraits.LoreDisplayType type;

        public ViewHolder(View itemView, LoreTraits.LoreDisplayType t) {
            super(itemView);
            type = t;
        }
    }


    /**
     * Two label/field pairs; the first field edits content1 and the second content2, each through
     * its own watcher.
     */
    class DoubleStatViewHolder extends ViewHolder {

        public EditText stringEditText1;
        public TextView stringTextView1;
        public EditText stringEditText2;
        public TextView stringTextView2;

        /**
         * Made once per holder and reused across rebinds; only their position changes.
         */
        public CustomText1ChangedListener ncl = new CustomText1ChangedListener();
        public CustomText2ChangedListener ncl2 = new CustomText2ChangedListener();

        public DoubleStatViewHolder(View v) {
            super(v, LoreTraits.LoreDisplayType.DOUBLE);
            stringEditText1 = v.findViewById(R.id.dbls_stat_editText);
            stringTextView1 = v.findViewById(R.id.dbls_stat_name_textView);
            stringEditText1.addTextChangedListener(ncl);
            stringEditText2 = v.findViewById(R.id.dbls_stat_editText2);
            stringTextView2 = v.findViewById(R.id.dbls_stat_name_textView2);
            stringEditText2.addTextChangedListener(ncl2);
        }
    }


    class SingleStatViewHolder extends ViewHolder {

        public EditText stringEditText;
        public TextView stringTextView;


        public CustomText1ChangedListener ncl = new CustomText1ChangedListener();

        public SingleStatViewHolder(View v) {
            super(v, LoreTraits.LoreDisplayType.SINGLE);
            stringEditText = v.findViewById(R.id.name_editText);
            stringTextView = v.findViewById(R.id.name_textView);
            stringEditText.addTextChangedListener(ncl);

        }
    }

    class LongStatViewHolder extends ViewHolder {

        public EditText stringEditText;
        public TextView stringTextView;


        public CustomText1ChangedListener ncl = new CustomText1ChangedListener();

        public LongStatViewHolder(View v) {
            super(v, LoreTraits.LoreDisplayType.LONG);
            stringTextView = v.findViewById(R.id.long_heading_textView);
            stringEditText = v.findViewById(R.id.multiline_long_editText);
            stringEditText.addTextChangedListener(ncl);

        }
    }

    public LoreTraitsAdapter (List<LoreTraits> dataSet,
                              Context context, String name, CharacterViewModel charViewModel, NavigationView navview, ActionBar act, MainActivity m) {
        mDataSet = dataSet;
        this.context = context;
        this.charViewmodel = charViewModel;
        this.name = name;
        this.navView = navview;
        this.actionBar = act;
        this.activity = m;
    }

    /* BEGIN OVERRIDES AND OVERLOADS */
    @Override
    public int getItemViewType (int position) {
        // A missing display type falls back to the single-field layout (type 0).
        if (mDataSet.get(position).getDisplayType() != null) {
            switch (mDataSet.get(position).getDisplayType()) {
                case DOUBLE: return 1;
                case LONG: return 2;
                case SINGLE: return 0;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.character_stat_view_double_string, parent, false);
                return new DoubleStatViewHolder(v);
            case 2:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.character_stat_long_text_view, parent, false);
                return new LongStatViewHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.character_stat_name_view, parent, false);
                return new SingleStatViewHolder(v);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // - get element from your data set at this position
        // - replace the contents of the view with that element
        switch (holder.type) {
            case SINGLE:
                SingleStatViewHolder singleHolder = (SingleStatViewHolder)holder;
                // The position must be updated before setText. setText fires afterTextChanged,
                // which would otherwise write this row's text into the previously bound row's lore
                // entry.
                singleHolder.ncl.updatePosition(holder.getAdapterPosition());
                singleHolder.stringEditText.setText(mDataSet.get(holder.getAdapterPosition()).getContent1());
                singleHolder.stringEditText.setHint(mDataSet.get(holder.getAdapterPosition()).getHint1());
                singleHolder.stringTextView.setText(mDataSet.get(holder.getAdapterPosition()).getName1());
                // Sets the next-focus target only when the next row uses a different layout, whose
                // first field has a different id. For an identical layout the field ids repeat, so
                // no target is set.
                if (holder.getAdapterPosition()+1 < mDataSet.size()) {
                    if (mDataSet.get(holder.getAdapterPosition()+1).getDisplayType() != LoreTraits.LoreDisplayType.SINGLE) {
                        singleHolder.stringEditText.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()+1));
                    }
                }
                break;
            case DOUBLE:
                DoubleStatViewHolder doubleHolder = (DoubleStatViewHolder)holder;
                doubleHolder.ncl.updatePosition(holder.getAdapterPosition());
                doubleHolder.ncl2.updatePosition(holder.getAdapterPosition());
                doubleHolder.stringEditText1.setText(mDataSet.get(holder.getAdapterPosition()).getContent1());
                doubleHolder.stringEditText1.setHint(mDataSet.get(holder.getAdapterPosition()).getHint1());
                doubleHolder.stringTextView1.setText(mDataSet.get(holder.getAdapterPosition()).getName1());
                doubleHolder.stringEditText2.setText(mDataSet.get(holder.getAdapterPosition()).getContent2());
                doubleHolder.stringEditText2.setHint(mDataSet.get(holder.getAdapterPosition()).getHint2());
                doubleHolder.stringTextView2.setText(mDataSet.get(holder.getAdapterPosition()).getName2());
                if (holder.getAdapterPosition()+1 < mDataSet.size()) {
                    // Focus leaves from the second field, the last in a double row.
                    if (mDataSet.get(holder.getAdapterPosition()+1).getDisplayType() != LoreTraits.LoreDisplayType.DOUBLE) {
                        doubleHolder.stringEditText2.setNextFocusDownId(getFirstElement(holder.getAdapterPosition()+1));
                    }
                }
                break;
            case LONG:
                LongStatViewHolder longHolder = (LongStatViewHolder) holder;
                longHolder.ncl.updatePosition(holder.getAdapterPosition());
                longHolder.stringEditText.setText(mDataSet.get(holder.getAdapterPosition()).getContent1());
                longHolder.stringTextView.setText(mDataSet.get(holder.getAdapterPosition()).getName1());
                longHolder.stringEditText.setHint(mDataSet.get(holder.getAdapterPosition()).getHint1());
                // A long row always points focus at the next row, whatever its layout.
                if (holder.getAdapterPosition()+1 < mDataSet.size()) {
                    longHolder.stringEditText.setNextFocusDownId(getFirstElement(holder.getAdapterPosition() + 1));
                }
                break;
        }
    }

    /**
     * Returns the id of the first editable field for the layout used at pos. No display type is
     * the single layout, as in getItemViewType; anything other than SINGLE or DOUBLE is treated
     * as the long layout.
     */
    private int getFirstElement(int pos) {
        if (mDataSet.get(pos).getDisplayType() == null) {
            return R.id.name_editText;
        }
        switch(mDataSet.get(pos).getDisplayType()) {
            case SINGLE:
                return R.id.name_editText;
            case DOUBLE:
                return R.id.dbls_stat_editText;
            default:
                return R.id.multiline_long_editText;
        }
    }

    /**
     * Replaces the displayed list and redraws all rows. The watchers still write through
     * MainActivity.getCurrentPlayer(), so this list must line up index for index with that
     * player's lore list.
     */
    void setStats(List<LoreTraits> stats) {
        mDataSet = stats;
        notifyDataSetChanged();
    }

    public List<LoreTraits> getmDataSet() {
        return mDataSet;
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    /* This class listens for changes on the lore editTexts */
    private class CustomText1ChangedListener implements TextWatcher {

        /**
         * Index into the current player's lore list, set on bind.
         */
        private int position;
        /**
         * Last text written. It skips repeated callbacks with identical text, so the player is not
         * updated again for the same text. It is reset to "" on rebind, so the first non-empty
         * setText after a bind is written back once.
         */
        private String lastItem;

        public void updatePosition(int p) { //called in the holder, updates current position in adapter
            position = p;
            lastItem = "";
        }

        @Override
        public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text right after a bind equals the reset value and is not written.
            if (!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                MainActivity.getCurrentPlayer().getLoreAt(position).setContent1(s.toString());
                // Persists the whole player object after every distinct change.
                charViewmodel.update(MainActivity.player);
            }
        }
    }
    private class CustomText2ChangedListener implements TextWatcher {

        private int position;
        private String lastItem;

        public void updatePosition(int p) { //called in the holder, updates current position in adapter
            position = p;
            lastItem = "";
        }

        @Override
        public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(lastItem)) {
                lastItem = s.toString();
                // Same as CustomText1ChangedListener, but writes content2, the second field of a
                // double row.
                MainActivity.getCurrentPlayer().getLoreAt(position).setContent2(s.toString());
                charViewmodel.update(MainActivity.player);
            }
        }
    }
}
