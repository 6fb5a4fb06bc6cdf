/*
 * Shows one button per equation of hostItem, plus a trailing "+" button, in a flexbox-laid-out
 * RecyclerView. Equation buttons run their equation through a LexicalAnalyzer on tap, and on long
 * press offer Edit or Delete. The "+" button opens AddEquations to create a new equation. The
 * analyzer built by the last tap is kept in a field, so addOptionalMods and runAnalyzer act on
 * whichever equation was tapped most recently.
 */
package com.briralix.ddcharactersheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class ItemButtonAdapter
        extends RecyclerView.Adapter<ItemButtonAdapter.ViewHolder> {
    /**
     * Both values are dp and are turned into pixels once, in the constructor.
     */
    private final int BUTTON_HEIGHT = 45;  //all heights and offsets in dp
    private final int BUTTON_OFFSET = 1;
    private List<ButtonEquation> mDataSet;
    private Context context;
    private Activity activity;
    private LexicalAnalyzer analyzer;
    private CharacterViewModel viewModel;
    private RollModifiersRepository repo;
    /**
     * Pixel versions of BUTTON_OFFSET and BUTTON_HEIGHT, scaled by screen density.
     */
    private int offset, height;
    /**
     * Divides the shorter screen side to get each equation button's width; only read in
     * onBindViewHolder.
     */
    private double WIDTH_FACTOR;
    /**
     * Owns the equation list the adapter displays; item count and view types are derived from it,
     * not from mDataSet.
     */
    private Item hostItem;

    /**
     * @param dataSet   The underlying list of data
     * @param context   The context of the recycler view
     * @param viewModel the viewModel of the entire app
     */
    public ItemButtonAdapter(List<ButtonEquation> dataSet, Context context, CharacterViewModel viewModel,
                             Activity activity, double Width_Factor_Constant, Item hostItem) {
        mDataSet = dataSet;
        this.context = context;
        this.viewModel = viewModel;
        this.activity = activity;
        this.hostItem = hostItem;
        this.repo = new RollModifiersRepository(activity.getApplication());
        WIDTH_FACTOR = Width_Factor_Constant;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales dp to px by densityDpi / 160; at 480 dpi, 45 dp gives 3 * 45 = 135 px and the 1
        // dp offset gives 3 px.
        height = (int) ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT * BUTTON_HEIGHT);
        offset = (int) ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT * BUTTON_OFFSET);
    }

    /**
     * The extra slot just past the last equation is the "+" button (type 1); all other positions
     * are equation buttons (type 0).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == hostItem.getEquations().size())
            return 1;
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same button layout; only the HolderType differs, and
        // unknown types are treated as the add button.
        switch (viewType) {
            case 0:
                Button buttonEq = (Button) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_button, parent, false);
                return new ViewHolder(buttonEq, HolderType.EQBUTTON);
            case 1:
                Button buttonAdd = (Button) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_button, parent, false);
                return new ViewHolder(buttonAdd, HolderType.ADDBUTTON);
            default:
                Button b = (Button) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_button, parent, false);
                return new ViewHolder(b, HolderType.ADDBUTTON);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemButtonAdapter.ViewHolder holder, int position) {
        // Binding branches on the type fixed at creation, not on position, so the holder's role
        // never changes when it is recycled.
        switch (holder.type) {
            case EQBUTTON:
                DisplayMetrics dMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
                int width = dMetrics.widthPixels;
                int height = dMetrics.heightPixels;
                // Uses the shorter side so button width stays the same in portrait and landscape.
                if (width > height) {
                    width = height;
                }
                // Width is side / WIDTH_FACTOR minus both side margins; a 1080 px side with factor
                // 4 at 3 px offset gives 270 - 6 = 264 px. The field this.height is needed because
                // the local height shadows it.
                ViewGroup.MarginLayoutParams llp2 = new ViewGroup.MarginLayoutParams((int) (((double) width) / WIDTH_FACTOR) - 2 * offset, this.height);
                llp2.setMargins(offset, offset, offset, offset);
                holder.mButton.setLayoutParams(new FlexboxLayoutManager.LayoutParams(llp2));
                bindNotDMMode(holder);
                break;
            case ADDBUTTON:
                // The add button is a square of the pixel button height.
                ViewGroup.MarginLayoutParams llp = new ViewGroup.MarginLayoutParams(this.height, this.height);
                llp.setMargins(offset, offset, offset, offset);
                holder.mButton.setLayoutParams(new FlexboxLayoutManager.LayoutParams(llp));
                holder.mButton.setText("+");
                holder.mButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(context, AddEquations.class);
                        Bundle b;
                        // In DM mode the target location is the selected character. Otherwise it
                        // is the index of the button group whose equation list is the very same
                        // list object as hostItem's, matched by reference and not by content.
                        if (MainActivity.isCurrentPlayerDMMode()) {
                            myIntent.putExtra("NEW_BUTTON_LOCATION", MainActivity.getCurrentBasePlayer().getSelectedChar());
                            myIntent.putExtra("item", findItemIndex());
                            b = myIntent.getExtras();
                            ActivityCompat.startActivityForResult(activity, myIntent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, b);
                        } else {
                            for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
                                if (MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations() == hostItem.getEquations()) {
                                    myIntent.putExtra("NEW_BUTTON_LOCATION", i);
                                    myIntent.putExtra("item", findItemIndex());
                                    b = myIntent.getExtras();
                                    ActivityCompat.startActivityForResult(activity, myIntent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, b);
                                    // Stops after the first matching group; if no group shares the
                                    // list, no activity is started.
                                    return;
                                }
                            }
                        }
                    }
                });
        }
    }

    /**
     * Binds an equation button: the label and both click handlers read the equation at the
     * holder's current adapter position when they run, not the position passed at bind time.
     */
    private void bindNotDMMode(final ViewHolder holder) {
        holder.mButton.setText(hostItem.getEquations().get(holder.getAdapterPosition()).getName());
        holder.mButton.setOnClickListener(new View.OnClickListener() { //short click, run an equation
            @Override
            public void onClick(View v) {
                // Only builds the analyzer and stores it; the roll runs later, through
                // addOptionalMods or runAnalyzer.
                analyzer = new LexicalAnalyzer(hostItem.getEquations().get(holder.getAdapterPosition()), repo, activity, LexicalAnalyzer.ITEM_LF);

            }
        });
        holder.mButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(context, holder.mButton);
                popup.getMenuInflater().inflate(R.menu.hold_button_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        String title = item.getTitle().toString();
                        // Menu actions are matched by their title text, so the menu resource's
                        // titles must be exactly "Edit" and "Delete".
                        if (title.compareTo("Edit") == 0) {
                            Intent myIntent = new Intent(context, AddEquations.class);
                            Bundle b;
                            // Finds the button group that contains this equation and passes its
                            // group index and the equation's index within it. If several groups
                            // match, the last one wins. If none match, AddEquations starts with
                            // only the extras set so far.
                            for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
                                if (MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().contains(
                                        hostItem.getEquations().get(holder.getAdapterPosition()))) {
                                    myIntent.putExtra("buttoneqs", (Parcelable) hostItem.getEquations().get(holder.getAdapterPosition()));
                                    myIntent.putExtra("position", i);
                                    myIntent.putExtra("NEW_BUTTON_LOCATION",
                                            MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().indexOf(hostItem.getEquations().get(holder.getAdapterPosition())));
                                }
                            }
                            b = myIntent.getExtras();
                            ActivityCompat.startActivityForResult(activity, myIntent, MainActivity.EDIT_EQUATIONS_REQUEST_CODE, b);
                        } else if (title.compareTo("Delete") == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Are you sure you want to delete this roll?");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletes the equation, persists the whole player through the
                                    // view model, then notifies the removal at the same adapter
                                    // position.
                                    hostItem.deleteEquation(hostItem.getEquations().get(holder.getAdapterPosition()));
                                    viewModel.update(MainActivity.player);
                                    notifyItemRemoved(holder.getAdapterPosition());
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                            return true;
                        }
                        return false;
                    }
                });
                popup.show();
                return true;
            }
        });
    }

    /**
     * Finds hostItem in the current player's items by reference; returns -1 when it is not among
     * them.
     */
    private int findItemIndex() {
        for (int i = 0; i < MainActivity.getCurrentPlayer().getItems().size(); i++) {
            if (MainActivity.getCurrentPlayer().getItemAt(i) == hostItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the host item's equation list and redraws everything, including the trailing "+"
     * slot.
     */
    public void setButtons(List<ButtonEquation> buttonEquationList) {
        hostItem.setEquations(buttonEquationList);
        notifyDataSetChanged();
    }

    /**
     * Does nothing unless an equation button was tapped first; null mods runs the roll with no
     * extra modifiers.
     */
    public void addOptionalMods(List<RollModifier> mods) {
        if (analyzer != null) {
            if (mods != null) {
                analyzer.appendMods(mods);
            }
            //analyzer is set up by the equation button's click listener above
            runAnalyzer();
        }
    }

    /**
     * Hands the stored analyzer to RollResult as an intent extra; it relies on a tap having set
     * the analyzer.
     */
    public void runAnalyzer() {
        Intent myIntent = new Intent(context, RollResult.class);
        myIntent.putExtra("analyzer", analyzer);
        context.startActivity(myIntent);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the "+" button, so an item with no equations still shows one button.
        return hostItem.getEquations().size() + 1;
    }

    public double getWidthFactor() {
        return WIDTH_FACTOR;
    }

    /**
     * Takes effect only for buttons bound after the call; existing buttons keep their width until
     * rebound.
     */
    public void setWidthFactor(double w) {
        WIDTH_FACTOR = w;
    }

    private enum HolderType {
        EQBUTTON, ADDBUTTON
    }

    /**
     * Holds a single Button as the whole item view, together with the role fixed when it was
     * created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public HolderType type;
        public Button mButton;

        public ViewHolder(Button buttonIn, HolderType t) {
            super(buttonIn);
            type = t;
            mButton = buttonIn;
        }
    }
}
