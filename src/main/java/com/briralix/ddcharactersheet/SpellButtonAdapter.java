/*
 * Shows one spell's roll equations as a Flexbox grid of buttons, followed by a "+" button for
 * adding another. The spell's equation list sets the item count: positions 0 to size-1 are
 * equation buttons and position size is the add button, and the view-type, create and bind methods
 * all follow that split. Tapping an equation builds a LexicalAnalyzer and keeps it in a field
 * until addOptionalMods or runAnalyzer opens RollResult with it. Adding and editing go through
 * AddEquations, which is told where the spell sits through findSpellIndex and the current player's
 * buttons held by MainActivity; deleting goes through a confirm dialog.
 */
package com.briralix.ddcharactersheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class SpellButtonAdapter extends RecyclerView.Adapter<SpellButtonAdapter.ViewHolder> {

    private List<ButtonEquation> mDataSet;
    private Context context;
    /**
     * Spell whose equations are displayed; its list, not mDataSet, drives getItemCount,
     * getItemViewType and every lookup by adapter position.
     */
    private Spell hostSpell;
    private Activity activity;
    private CharacterViewModel viewModel;
    /**
     * Roll-modifier store built from the application, handed to each LexicalAnalyzer made on tap.
     */
    private RollModifiersRepository repo;
    /**
     * Null until an equation button is tapped; holds the last analyzer so addOptionalMods and
     * runAnalyzer can act on it later.
     */
    private LexicalAnalyzer analyzer;
    /**
     * Divides the shorter screen side to size equation buttons; a new value only affects buttons
     * bound after it is set.
     */
    private double WIDTH_FACTOR;
    /**
     * Sizes in dp, turned into pixels in the constructor.
     */
    private final int BUTTON_HEIGHT=45;
    private final int BUTTON_OFFSET=1;


    /**
     * getItemViewType returns these ordinals, so EQBUTTON is 0 and ADDBUTTON is 1, matching the
     * cases in onCreateViewHolder.
     */
    private enum HolderType {
        EQBUTTON, ADDBUTTON;
    }

    /**
     * Pixel versions of BUTTON_HEIGHT and BUTTON_OFFSET, fixed at construction.
     */
    private int height, offset;

    public SpellButtonAdapter(List<ButtonEquation> dataSet, Context context, CharacterViewModel vm, Activity act, double width_factor, Spell spell) {
        mDataSet = dataSet;
        this.context = context;
        this.viewModel = vm;
        this.activity = act;
        this.hostSpell = spell;
        repo = new RollModifiersRepository(act.getApplication());
        this.WIDTH_FACTOR = width_factor;
        // convert dp to pixels
        height = (int)(BUTTON_HEIGHT * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        // Same scale as height: at 320 dpi the factor is 320/160 = 2, so height becomes 90 px and
        // offset 2 px.
        offset = (int)(BUTTON_OFFSET * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));


    }

    /**
     * The add button is the single position just past the last equation; with 3 equations,
     * positions 0 to 2 are EQBUTTON and 3 is ADDBUTTON.
     */
    @Override
    public int getItemViewType(int position) {

        if(position != hostSpell.getEquations().size()){
            return HolderType.EQBUTTON.ordinal();
        }

        return HolderType.ADDBUTTON.ordinal();

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public HolderType type;

        public Button mButton;

        public ViewHolder(Button b, HolderType type) {
            super(b);

            // The type is stored so onBindViewHolder can branch on it instead of working it out
            // from the position.
            this.type = type;

            mButton = b;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is a HolderType ordinal; case 1 has no return and falls through to default, so
        // ADDBUTTON and any unknown value both get an ADDBUTTON holder. Both inflate the same
        // layout, and the differences are applied in onBindViewHolder.
        switch (viewType){
            case 0: { // EQBUTTON
                Button button = (Button) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_button, parent, false);
                return new ViewHolder(button, HolderType.EQBUTTON);
            }
            case 1: { // ADDBUTTON

            }
            default: { // ALSO ADDBUTTON
                Button button = (Button) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_button, parent, false);;
                return new ViewHolder(button, HolderType.ADDBUTTON);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        switch(holder.type){
            case EQBUTTON: {
                // Width is based on the shorter screen side, so buttons keep the same size in
                // portrait and landscape.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int displayHeight = displaymetrics.heightPixels;
                int displayWidth = displaymetrics.widthPixels;
                if (displayHeight > displayWidth){
                    displayHeight = displayWidth;
                }
                // A 1080x1920 screen gives 1080; with WIDTH_FACTOR 3 and a 2 px offset the width
                // is 360 - 4 = 356 px, and the 2 px margins on each side bring each cell back to
                // 360 px.
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        new ViewGroup.MarginLayoutParams(
                                (int)(displayHeight/WIDTH_FACTOR) - offset*2, height);
                marginLayoutParams.setMargins(offset,offset,offset,offset);
                FlexboxLayoutManager.LayoutParams layoutParams =
                        new FlexboxLayoutManager.LayoutParams(
                                marginLayoutParams);
                holder.mButton.setLayoutParams(layoutParams);
                bindNotDMMode(holder);

                break;

            }
            case ADDBUTTON: {
                // The add button is a square whose side is the converted button height.
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        new ViewGroup.MarginLayoutParams(
                                height, height);
                marginLayoutParams.setMargins(offset,offset,offset,offset);
                FlexboxLayoutManager.LayoutParams layoutParams =
                        new FlexboxLayoutManager.LayoutParams(
                                marginLayoutParams);
                holder.mButton.setLayoutParams(layoutParams);
                holder.mButton.setText("+");
                holder.mButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, AddEquations.class);

                        // Outside DM mode the location sent depends on the spell. A spell with no
                        // equations, or one that is not prepared, asks for a new button, while a
                        // prepared one is matched to the player's button that shares its equation
                        // list.
                        if(!MainActivity.isCurrentPlayerDMMode()){
                            if(hostSpell.getEquations().size() == 0){
                                intent.putExtra("NEW_BUTTON_LOCATION", AddEquations.NB_LOCATION_NEW_BUTTON);
                                intent.putExtra("spell", findSpellIndex(hostSpell));
                                Bundle extras = intent.getExtras();
                                ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, extras);
                            } else {
                                if(hostSpell.isPrepared()) {
                                    for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
                                        // This compares list identity, not contents, so only a
                                        // button holding the very same list object as the spell
                                        // matches; if none does, nothing is launched.
                                        if (MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations() == hostSpell.getEquations()) {
                                            intent.putExtra("NEW_BUTTON_LOCATION", i);
                                            intent.putExtra("spell", findSpellIndex(hostSpell));
                                            Bundle extras = intent.getExtras();
                                            ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, extras);
                                            break;
                                        }
                                    }
                                } else {
                                    intent.putExtra("NEW_BUTTON_LOCATION", AddEquations.NB_LOCATION_NEW_BUTTON);
                                    intent.putExtra("spell", findSpellIndex(hostSpell));
                                    Bundle extras = intent.getExtras();
                                    ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, extras);

                                }
                            }
                        } else{
                            // In DM mode the selected character index is sent as the location
                            // instead.
                            intent.putExtra("NEW_BUTTON_LOCATION", MainActivity.getCurrentBasePlayer().getSelectedChar());
                            intent.putExtra("spell", findSpellIndex(hostSpell));
                            Bundle extras = intent.getExtras();
                            ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, extras);
                        }
                    }
                });
                break;
            }
            default:
                break;

        }
    }

    private void bindNotDMMode(ViewHolder holder){
        // getAdapterPosition gives the current index into the spell's equations, which
        // getItemViewType keeps below the list size for EQBUTTON holders.
        holder.mButton.setText(hostSpell.getEquations().get(holder.getAdapterPosition()).getName());
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only builds and stores the analyzer; the roll screen is opened later through
                // addOptionalMods or runAnalyzer.
                analyzer = new LexicalAnalyzer(hostSpell.getEquations().get(holder.getAdapterPosition()), repo, activity, LexicalAnalyzer.SPELL_LF);


            }
        });
        holder.mButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(context, holder.mButton);
                popup.getMenuInflater().inflate(R.menu.hold_button_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String text = item.getTitle().toString();
                        // Menu items are told apart by their title text, so these strings must
                        // match the titles in hold_button_menu.
                        if (text.compareTo("Edit")==0){
                            Intent intent = new Intent(context, AddEquations.class);

                                // For a prepared spell every player button whose equation list
                                // contains this equation is checked. The loop has no break, so the
                                // last match supplies "position" (the button index) and
                                // NEW_BUTTON_LOCATION (the index within that button's list).
                                if (hostSpell.isPrepared()) {
                                    for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {

                                        if (MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().contains(hostSpell.getEquations().get(holder.getAdapterPosition()))) {
                                            intent.putExtra("buttoneqs", hostSpell.getEquations().get(holder.getAdapterPosition()));
                                            intent.putExtra("spell", findSpellIndex(hostSpell));
                                            intent.putExtra("position", i);
                                            intent.putExtra("NEW_BUTTON_LOCATION", MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().indexOf(hostSpell.getEquations().get(holder.getAdapterPosition())));
                                        }
                                    }
                                } else {
                                    // An unprepared spell passes a fixed location flag instead,
                                    // plus the equation's index within the spell as
                                    // UNPREPARED_LOC.
                                    intent.putExtra("buttoneqs", hostSpell.getEquations().get(holder.getAdapterPosition()));
                                    intent.putExtra("NEW_BUTTON_LOCATION", AddEquations.NB_LOCATION_EDIT_SPELL_UNPREPARED);
                                    intent.putExtra("UNPREPARED_LOC", holder.getAdapterPosition());
                                    intent.putExtra("spell", findSpellIndex(hostSpell));
                                }

                            Bundle extras = intent.getExtras();
                            ActivityCompat.startActivityForResult(activity, intent, MainActivity.EDIT_EQUATIONS_REQUEST_CODE, extras);

                        } else if(text.compareTo("Delete")==0){
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle("Are you sure you want to delete this roll?");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The equation is removed and the player saved before
                                    // notifying. The adapter position is read again while the
                                    // adapter still holds its pre-removal index, so the removal
                                    // notice names the row that was deleted.
                                    hostSpell.deleteEquation(hostSpell.getEquations().get(holder.getAdapterPosition()));

                                    viewModel.update(MainActivity.player);
                                    notifyItemRemoved(holder.getAdapterPosition());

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
                        return false;
                    }
                });
                // Returning true consumes the long press, so a plain click is not also fired.
                popup.show(); return true;
            }
        });
    }



    @Override
    public int getItemCount() {
        // The extra item is the add button, so a spell with no equations still shows a single "+".
        return hostSpell.getEquations().size() + 1;
    }

    /**
     * Finds the spell by reference among the current player's spell groups and returns {group,
     * index}. For example, the second spell of the first group gives {0, 1}, and a spell that is
     * not found gives {-1, -1}.
     */
    static int[] findSpellIndex(Spell spell){
        int i,j;
        for(i=0; i<MainActivity.getCurrentPlayer().getSpells().size(); i++){
            for(j=0; j< MainActivity.getCurrentPlayer().getSpells().get(i).getSpells().size(); j++){
                if(MainActivity.getCurrentPlayer().getSpellAt(i,j) == spell){
                    return new int[]{i,j};
                }
            }
        }
        return new int[]{-1,-1};
    }

    /**
     * Replaces the spell's equations and rebinds every row, which also moves the add button to the
     * new end.
     */
    public void setButtons(List<ButtonEquation> buttons){
        hostSpell.setEquations(buttons);
        notifyDataSetChanged();
    }

    // appends the optional roll modifiers to the analyzer
    // calls (runAnalyzer)
    public void addOptionalMods(List<RollModifier> rollModifierList){

        // Does nothing until an equation has been tapped. A null modifier list skips the append
        // but still opens the result screen.
        if (null!= this.analyzer) {
            if(null!=rollModifierList) {
                analyzer.appendMods(rollModifierList);
            }
            runAnalyzer();
        }
    }

    public void runAnalyzer(){
        // Relies on analyzer having been set by a tap and sends it to RollResult as an intent
        // extra.
        Intent resultIntent = new Intent(context, RollResult.class);
        resultIntent.putExtra("analyzer", analyzer);
        context.startActivity(resultIntent);
    }

    public double getWidthFactor(){
        return this.WIDTH_FACTOR;
    }

    public void setWidthFactor(double width_factor){
        this.WIDTH_FACTOR = width_factor;
    }




}
