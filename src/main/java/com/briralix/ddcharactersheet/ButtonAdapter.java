/*
 * RecyclerView adapter that shows each entry of a list of MultipleEquations as a fixed-size button
 * in a flexbox grid and chooses its behaviour from MainActivity's DM-mode flag at bind time. In
 * normal mode, a one-equation entry rolls on click and offers edit or delete on long press, while
 * a group entry opens a popup of its equations with Roll, Edit and Delete each. In DM mode, each
 * entry stands for one character of the base player: tapping it selects that character before the
 * popup opens. A Roll creates a LexicalAnalyzer kept in a field, which addOptionalMods and
 * runAnalyzer use later, so a roll must come before those calls. Edits open AddEquations for a
 * result; deletes and renames change the current player's lists and then pass MainActivity.player
 * to the view model.
 */
package com.briralix.ddcharactersheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

/**
 * Sizes buttons from the screen and density, and rebinds all click handlers on every bind, so a
 * recycled button never keeps the listeners of its previous entry.
 */
public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ViewHolder> {
    /**
     * Height before density scaling; the constructor multiplies it by densityDpi / 160, so at 320
     * dpi a button is 55 * 2.0 = 110 px tall.
     */
    private final int BUTTON_HEIGHT = 55;
    /**
     * Margin before density scaling, added on every side and subtracted twice from the width, so
     * at 320 dpi each button loses 4 px of width to its 2 px side margins.
     */
    private final int BUTTON_OFFSET = 1;
    private CharacterViewModel viewModel;
    /**
     * Set by the last Roll click and read by addOptionalMods and runAnalyzer; it stays null until
     * a roll has been clicked, and each new roll replaces it.
     */
    private LexicalAnalyzer analyzer;
    private Context context;
    private Activity activity;
    private RollModifiersRepository repo;
    /**
     * Number of buttons that fit across the shorter side of the screen; onBindViewHolder divides
     * that side by it.
     */
    private int WIDTH_FACTOR;
    /**
     * In normal mode, deletes and renames index the current player's button list with the adapter
     * position, so this list must line up with that one entry for entry.
     */
    private List<MultipleEquations> mDataSet; //List of buttons
    private CharacterStatListFragment statListFragment;
    private int height, offset;
    private long timeLastChanged = 0;
    /**
     * The constructor casts the activity to AppCompatActivity, so any other activity type fails
     * here; DM-mode selection changes set this bar's title.
     */
    private ActionBar actionBar;

    //Called when constructing the adapter
    public ButtonAdapter(List<MultipleEquations> dataSet, Context cont, CharacterViewModel viewModel,
                         Activity activity, int width_factor){
        this.mDataSet = dataSet;
        context = cont;
        this.viewModel = viewModel;
        this.activity = activity;
        // The repository goes into every LexicalAnalyzer this adapter creates.
        repo = new RollModifiersRepository(activity.getApplication());
        WIDTH_FACTOR = width_factor;
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // Converts the density-independent height to pixels once, since densityDpi does not change
        // while the adapter exists.
        height = (int) ((context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * BUTTON_HEIGHT);
        offset = (int) ((context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * BUTTON_OFFSET);
    }

    //Button view stuff
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public Button mButton;
        /**
         * Holds only the Button, which is the whole row view, so the my_button layout's root must
         * be a Button for the casts in onCreateViewHolder to work.
         */
        public ViewHolder(Button button) {
            super(button);
            mButton = button;
        }
    }

    //New view creation
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        //new button view creator
        View v = (Button) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_button, parent, false);
        // The inflated view is cast to Button twice, so a different root element in my_button
        // fails here.
        ViewHolder vh = new ViewHolder((Button) v);//new button view Holder
        return vh;
    }

    //Binds data to a View Holder Button for display
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads the display size on every bind, so buttons take their new width after a rotation
        // once they are rebound.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only the shorter side is kept, so the button width stays the same in portrait and
        // landscape.
        int heightPixel = metrics.heightPixels;
        int widthPixel = metrics.widthPixels;
        //gets size of screen
        if (widthPixel > heightPixel)
            widthPixel = heightPixel;
        //Gets layout for sizing of buttons
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(widthPixel / WIDTH_FACTOR - offset*2, height);
        margin.setMargins(offset, offset, offset, offset);
        //Sets Button Layout
        holder.mButton.setLayoutParams(new FlexboxLayoutManager.LayoutParams(margin));

        // The mode is read on every bind, so after the flag changes the list needs a full rebind
        // for every button to switch behaviour.
        if (!MainActivity.isCurrentPlayerDMMode()) {
          bindNotDMMode(holder);
        } else {
          bindDMMode(holder);
        }
    }

    /**
     * Binds a player-mode button; every position is read through getAdapterPosition when a
     * listener fires, not at bind time, so the handlers follow the entry if it moves.
     */
    private void bindNotDMMode(final ViewHolder holder) {
      // Resets the background because bindDMMode may have given this recycled view the selected
      // drawable.
      holder.mButton.setBackground(context.getResources().getDrawable(R.drawable.button_background));
      //If this is a single equation button
      if (mDataSet.get(holder.getAdapterPosition()).isSingleEquation()) {
        //Sets button text + item name if it is item/spell from it
        if ((mDataSet.get(holder.getAdapterPosition()).getOwnerSpell() != null || mDataSet.get(holder.getAdapterPosition()).getOwnerItem() != null)) {
          // An entry owned by a spell or item shows its first equation's name followed by the
          // entry's own name in parentheses, for example "Damage (Fireball)".
          holder.mButton.setText(mDataSet.get(holder.getAdapterPosition()).getEquationAt(0).getName()
              + " (" + mDataSet.get(holder.getAdapterPosition()).getName() + ")");
        } else {
          holder.mButton.setText(mDataSet.get(holder.getAdapterPosition()).getEquationAt(0).getName());
        }
        //When clicked once, start a lexical analyzer
        holder.mButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A click only builds and stores the analyzer; showing the result happens later
            // through addOptionalMods or runAnalyzer.
            analyzer = new LexicalAnalyzer(mDataSet.get(holder.getAdapterPosition()).getEquationAt(0), repo, activity, LexicalAnalyzer.BUTTON_LF);
          }
        });
        //When button is held, go to an edit menu
        holder.mButton.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // A long press offers the actions from hold_button_menu, told apart by their titles.
            PopupMenu popupMenu = new PopupMenu(context, holder.mButton);
            popupMenu.getMenuInflater().inflate(R.menu.hold_button_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                String menuItem = item.getTitle().toString();
                // Matches on the visible title text, so renaming an item in the menu resource
                // breaks this branch.
                if (menuItem.compareTo("Edit") == 0) {
                  Intent intent = new Intent(context, AddEquations.class);
                  // Sends the first equation, its spell location if a spell owns it, and the
                  // entry's position; the NB_LOCATION_NEW_BUTTON marker tells AddEquations the
                  // equation is a standalone button and not an index inside a group.
                  intent.putExtra("buttoneqs", mDataSet.get(holder.getAdapterPosition()).getEquationAt(0));
                  putSpellLocation(intent, mDataSet.get(holder.getAdapterPosition()).getEquationAt(0));
                  intent.putExtra("position", holder.getAdapterPosition());
                  intent.putExtra("NEW_BUTTON_LOCATION", AddEquations.NB_LOCATION_NEW_BUTTON);
                  Bundle b = intent.getExtras();
                  ActivityCompat.startActivityForResult(activity, intent, MainActivity.EDIT_EQUATIONS_REQUEST_CODE, b);
                } else if (menuItem.compareTo("Delete") == 0) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Are you sure you want to delete this roll?");
                  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Order matters: the equation and owner item are read through the position
                      // before the entry is removed, because after the removal the same position
                      // points to the next entry.
                      MainActivity.getCurrentPlayer().getButtons().get(holder.getAdapterPosition()).getEquationAt(0).deleteEquation();
                      // Clears the owner item's hasRolls flag, since the item no longer has a roll
                      // button once this entry is removed.
                      if (MainActivity.getCurrentPlayer().getButtons().get(holder.getAdapterPosition()).getOwnerItem() != null)
                        MainActivity.getCurrentPlayer().getButtons().get(holder.getAdapterPosition()).getOwnerItem().setHasRolls(false);
                      MainActivity.getCurrentPlayer().getButtons().remove(holder.getAdapterPosition());
                      // Hands the changed player to the view model, which is how the list reaches
                      // this adapter again.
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
                return false;
              }
            });
            popupMenu.show();
            return true;
          }
        });
      } else {
        //Sets button as the roll group's name and when button is clicked, it opens a drop-up menu
        holder.mButton.setText(mDataSet.get(holder.getAdapterPosition()).getName());
        // A group entry has no direct roll; a click builds a popup from its current equations each
        // time, so it reflects edits made since binding.
        holder.mButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(context, holder.mButton);
            // Equation i becomes a submenu with group id i holding Roll, Edit and Delete; the
            // handlers use item.getGroupId() to find the equation, so Edit under the third
            // equation works on index 2.
            for (int i = 0; i < mDataSet.get(holder.getAdapterPosition()).numEquations(); i++) {
              //Adds a submenu to the drop-up menu with the roll submenu options
              SubMenu submenu = popupMenu.getMenu().addSubMenu(i, i, i, mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getName());
              submenu.add(i, 0, 0, "Roll");
              submenu.add(i, 1, 1, "Edit");
              submenu.add(i, 2, 2, "Delete");
              // The listener is set again on every pass and replaces the previous one; since it
              // reads the equation index from the clicked item's group id and not from i, the last
              // one serves all submenus.
              popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                  String menuItem = item.getTitle().toString();
                  //If roll is clicked, starts a lexical analyzer for that equation
                  if (menuItem.compareTo("Roll") == 0) {
                    // Rolls the equation picked by group id, replacing any analyzer stored by an
                    // earlier roll.
                    analyzer = new LexicalAnalyzer(mDataSet.get(holder.getAdapterPosition()).getEquationAt(item.getGroupId()), repo, activity, LexicalAnalyzer.BUTTON_LF);
                  } else if (menuItem.compareTo("Edit") == 0) { //Goes to edit equation
                    Intent intent = new Intent(context, AddEquations.class);
                    intent.putExtra("buttoneqs", mDataSet.get(holder.getAdapterPosition()).getEquationAt(item.getGroupId()));
                    putSpellLocation(intent, mDataSet.get(holder.getAdapterPosition()).getEquationAt(item.getGroupId()));
                    intent.putExtra("position", holder.getAdapterPosition());
                    // Here the location is the equation's index inside the group, not the
                    // standalone marker used for single buttons.
                    intent.putExtra("NEW_BUTTON_LOCATION", item.getGroupId());
                    Bundle b = intent.getExtras();
                    ActivityCompat.startActivityForResult(activity, intent, MainActivity.EDIT_EQUATIONS_REQUEST_CODE, b);
                  } else if (menuItem.compareTo("Delete") == 0) {
                    //Gives confirmation to delete
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Are you sure you want to delete this roll?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        //Removes the equation and updates view
                        MainActivity.getCurrentPlayer().getButtons().get(holder.getAdapterPosition()).removeEquationAt(item.getGroupId());
                        // The view model is updated before the spell and item lists are refreshed.
                        viewModel.update(MainActivity.player);
                        ((MainActivity) activity).updateSpellItemLists();
                      }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        //Cancels back to view
                        dialog.cancel();
                      }
                    });
                    builder.show();
                  }
                  return true;
                }
              });
            }
            // An empty group shows only an Add Equation item, and this listener is the only one
            // set on the popup.
            if (mDataSet.get(holder.getAdapterPosition()).numEquations() == 0) {
              popupMenu.getMenu().add("Add Equation");
              popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                  Intent intent = new Intent(context, AddEquations.class);
                  // For additions, NEW_BUTTON_LOCATION holds the group's adapter position, so
                  // AddEquations knows which group receives the new roll.
                  intent.putExtra("NEW_BUTTON_LOCATION", holder.getAdapterPosition());
                  // If the group belongs to an item, the item's index in the player's item list is
                  // sent; findItemIndex gives -1 when the item is not in that list.
                  if (mDataSet.get(holder.getAdapterPosition()).getOwnerItem() != null)
                    intent.putExtra("item", findItemIndex(mDataSet.get(holder.getAdapterPosition()).getOwnerItem()));
                  Bundle b = intent.getExtras();
                  // Uses the add request code, unlike the edit paths, so MainActivity can tell a
                  // new equation from a changed one.
                  ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, b);
                  return true;
                }
              });
            }
            popupMenu.show();
          }
        });
        //When long-clicked, brings up a menu to edit component
        holder.mButton.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // A long press on a group offers renaming, deleting, or adding a roll, from
            // hold_button_menu_group.
            PopupMenu popupMenu = new PopupMenu(context, holder.mButton);
            popupMenu.getMenuInflater().inflate(R.menu.hold_button_menu_group, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                String menuItem = item.getTitle().toString();
                if (menuItem.compareTo("Edit Name") == 0) {
                  //Edits the roll group title
                  android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Edit Name");
                  final EditText input = new EditText(context);
                  // The field starts with the group's current name from mDataSet.
                  input.setText(mDataSet.get(holder.getAdapterPosition()).getName());
                  input.setInputType(InputType.TYPE_CLASS_TEXT);
                  builder.setView(input);
                  //Sets the new name
                  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // The new name is written to the current player's button at this position,
                      // then takes effect through the view model update.
                      MainActivity.getCurrentPlayer().getButtons().get(holder.getAdapterPosition()).setName(input.getText().toString());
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
                //Delete roll group and give confirmation
                else if (menuItem.compareTo("Delete") == 0) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Are you sure you want to delete this roll group?");
                  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // All equations of the group are deleted before the entry itself is removed
                      // from the player's button list.
                      MainActivity.getCurrentPlayer().getButtons().get(holder.getAdapterPosition()).deleteEquations();
                      MainActivity.getCurrentPlayer().getButtons().remove(holder.getAdapterPosition());
                      ((MainActivity) activity).updateSpellItemLists();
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
                //Add new roll to roll group
                else if (menuItem.compareTo("Add New Roll") == 0) {
                  // Adds a roll to this group, sending the same extras as the empty-group Add
                  // Equation item.
                  Intent intent = new Intent(context, AddEquations.class);
                  intent.putExtra("NEW_BUTTON_LOCATION", holder.getAdapterPosition());
                  if (mDataSet.get(holder.getAdapterPosition()).getOwnerItem() != null)
                    intent.putExtra("item", findItemIndex(mDataSet.get(holder.getAdapterPosition()).getOwnerItem()));
                  Bundle b = intent.getExtras();
                  ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, b);
                }
                return false;
              }
            });
            popupMenu.show();
            return true;
          }
        });
      }
    }

    /**
     * Binds a DM-mode button; here the adapter position is also the index into the base player's
     * characters and buttons lists, so those lists must stay the same length and order.
     */
    private void bindDMMode(final ViewHolder holder) {
      // Only the button at the selected character's index gets the highlighted background.
      if (holder.getAdapterPosition() != MainActivity.getCurrentBasePlayer().getSelectedChar()) {
        holder.mButton.setBackground(context.getResources().getDrawable(R.drawable.button_background));
      } else {
        holder.mButton.setBackground(context.getResources().getDrawable(R.drawable.button_background_selected));
      }
      Log.v("mDataSize", ""+mDataSet.size());
      Log.v("mDataSize", mDataSet.get(holder.getAdapterPosition()).getName());
      // The label is the character's player name, not the name of the entry in mDataSet.
      holder.mButton.setText(MainActivity.getCurrentBasePlayer().getCharacters().get(holder.getAdapterPosition()).getPlayerName());
      holder.mButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //Makes the current character selected
          if (MainActivity.getCurrentBasePlayer().getSelectedChar() != holder.getAdapterPosition()) {
            int oldPos = MainActivity.getCurrentBasePlayer().getSelectedChar();
            MainActivity.getCurrentBasePlayer().setSelectedChar(holder.getAdapterPosition());
            notifyItemChanged(oldPos);
            holder.mButton.setBackground(context.getResources().getDrawable(R.drawable.button_background_selected));
            ((MainActivity) activity).updateNonButtonListsCharChange();
            actionBar.setTitle(MainActivity.getCurrentBasePlayer().getCharacters().get(holder.getAdapterPosition()).getPlayerName());
          }
          //Creates the submenu menu
          PopupMenu popupMenu = new PopupMenu(context, holder.mButton);
          for (int i = 0; i < mDataSet.get(holder.getAdapterPosition()).numEquations(); i++) {
            //Adds a submenu to edit and delete component of the menu
            SubMenu submenu;
            // The label adds the owner item's name in parentheses, or the owner spell's if there
            // is no item, or nothing if neither exists.
            if (mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getOwnerItem() != null) {
              submenu = popupMenu.getMenu().addSubMenu(i, i, i,
                      mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getName() +
                              " (" + mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getOwnerItem().getName() + ")");
            } else if (mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getOwnerSpell() != null) {
              submenu = popupMenu.getMenu().addSubMenu(i, i, i,
                      mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getName() +
                              " (" + mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getOwnerSpell().getName() + ")");
            } else {
              submenu = popupMenu.getMenu().addSubMenu(i, i, i,
                      mDataSet.get(holder.getAdapterPosition()).getEquationAt(i).getName());
            }
            submenu.add(i, 0, 0, "Roll");
            submenu.add(i, 1, 1, "Edit");
            submenu.add(i, 2, 2, "Delete");
            // As in player mode, the listener is replaced on every pass and finds the equation
            // through the clicked item's group id.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                String menuItem = item.getTitle().toString();
                if (menuItem.compareTo("Roll") == 0) {
                  analyzer = new LexicalAnalyzer(mDataSet.get(holder.getAdapterPosition()).getEquationAt(item.getGroupId()), repo, activity, LexicalAnalyzer.BUTTON_LF);
                } else if (menuItem.compareTo("Edit") == 0) {
                  Intent intent = new Intent(context, AddEquations.class);
                  intent.putExtra("buttoneqs", mDataSet.get(holder.getAdapterPosition()).getEquationAt(item.getGroupId()));
                  putSpellLocation(intent, mDataSet.get(holder.getAdapterPosition()).getEquationAt(item.getGroupId()));
                  intent.putExtra("position", holder.getAdapterPosition());
                  intent.putExtra("NEW_BUTTON_LOCATION", item.getGroupId());
                  Bundle b = intent.getExtras();
                  ActivityCompat.startActivityForResult(activity, intent, MainActivity.EDIT_EQUATIONS_REQUEST_CODE, b);
                } else if (menuItem.compareTo("Delete") == 0) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Are you sure you want to delete this roll?");
                  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // The equation is removed from the base player's button entry at this
                      // position, and the character-dependent lists are refreshed before the view
                      // model update.
                      MainActivity.getCurrentBasePlayer().getButtons().get(holder.getAdapterPosition()).removeEquationAt(item.getGroupId());
                      ((MainActivity) activity).updateNonButtonListsCharChange();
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
                }
                return true;
              }
            });
          }
          // An empty entry offers only Add Equation; unlike player mode, no item index is sent.
          if (mDataSet.get(holder.getAdapterPosition()).numEquations() == 0) {
            popupMenu.getMenu().add("Add Equation");
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(context, AddEquations.class);
                intent.putExtra("NEW_BUTTON_LOCATION", holder.getAdapterPosition());
                Bundle b = intent.getExtras();
                ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, b);
                return true;
              }
            });
          }
          popupMenu.show();
        }
      });

      holder.mButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // A long press first selects the character in the same way as a tap.
          if (MainActivity.getCurrentBasePlayer().getSelectedChar() != holder.getAdapterPosition()) {
            int oldPos = MainActivity.getCurrentBasePlayer().getSelectedChar();
            MainActivity.getCurrentBasePlayer().setSelectedChar(holder.getAdapterPosition());
            notifyItemChanged(oldPos);
            holder.mButton.setBackground(context.getResources().getDrawable(R.drawable.button_background_selected));
            ((MainActivity) activity).updateNonButtonListsCharChange();
            actionBar.setTitle(MainActivity.getCurrentBasePlayer().getCharacters().get(holder.getAdapterPosition()).getPlayerName());
          }
          PopupMenu popupMenu = new PopupMenu(context, holder.mButton);
          // Actions come from hold_button_menu_dmmode and are matched by their titles.
          popupMenu.getMenuInflater().inflate(R.menu.hold_button_menu_dmmode, popupMenu.getMenu());
          popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              String menuItem = item.getTitle().toString();
              if (menuItem.compareTo("Edit Name") == 0) {
                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Edit Name");
                final EditText input = new EditText(context);
                // The field starts with the entry's name from mDataSet.
                input.setText(mDataSet.get(holder.getAdapterPosition()).getName());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // The rename goes to MainActivity.getCurrentPlayer() and not to the entry in
                    // mDataSet.
                    MainActivity.getCurrentPlayer().setPlayerName(input.getText().toString());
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
              else if (menuItem.compareTo("Delete") == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Are you sure you want to delete this entry?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // The character and its button entry are removed at the same index, which
                    // keeps the two lists aligned; selection then moves to index 0 and the title
                    // follows the current player.
                    MainActivity.getCurrentBasePlayer().getCharacters().remove(holder.getAdapterPosition());
                    MainActivity.getCurrentBasePlayer().getButtons().remove(holder.getAdapterPosition());
                    MainActivity.getCurrentBasePlayer().setSelectedChar(0);
                    actionBar.setTitle(MainActivity.getCurrentPlayer().getPlayerName());
                    ((MainActivity) activity).updateNonButtonListsCharChange();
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
              else if (menuItem.compareTo("Duplicate") == 0) {
                // A new Character is built from the current player, and a matching button entry is
                // made from its buttons and player name so both lists grow together.
                Character character = new Character(MainActivity.getCurrentPlayer(), true);
                MainActivity.getCurrentBasePlayer().getCharacters().add(character);
                MainActivity.getCurrentBasePlayer().getButtons().add(new MultipleEquations(character.getButtons(), character.getPlayerName()));
                // The new entry is the last one, so with three characters it is inserted at index
                // 3.
                notifyItemInserted(MainActivity.getCurrentBasePlayer().getButtons().size() - 1);
                viewModel.update(MainActivity.player);
              } else if (menuItem.compareTo("Add New Roll") == 0) {
                // Sends the adapter position as the location for the new roll.
                Intent intent = new Intent(context, AddEquations.class);
                intent.putExtra("NEW_BUTTON_LOCATION", holder.getAdapterPosition());
                Bundle b = intent.getExtras();
                ActivityCompat.startActivityForResult(activity, intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE, b);
              }
              return false;
            }
          });
          popupMenu.show();
          return true;
        }
      });
    }

    //Sets the datasets of buttons in the adapter
    void setButtons(List<MultipleEquations> newButtons) {
        // Swaps in the new list by reference and redraws every button, since the size and order
        // may both have changed.
        this.mDataSet = newButtons;
        notifyDataSetChanged();
    }

    //If there are optional mods for a roll, adds it to the LexicalAnalyzers
    public void addOptionalMods(List<RollModifier> mods) {
        // Does nothing if no roll has been clicked yet; with null mods the stored analyzer still
        // runs unchanged.
        if(analyzer != null) {
            if(mods!=null)
                analyzer.appendMods(mods);
            //Calls the lexical analyzer to change the math and then brings user to analyzer
            runAnalyzer();
        }
    }

    //Calls the analyzer and brings user to results
    public void runAnalyzer() {
        // Starts RollResult with the stored analyzer as an extra, so the latest Roll click must
        // have happened before this.
        Intent intent = new Intent(context, RollResult.class);
        intent.putExtra("analyzer", analyzer);
        context.startActivity(intent);
    }

    private int findItemIndex(Item item) {
        // Compares with ==, so only the same Item object matches and an equal copy gives -1.
        for (int i = 0; i < MainActivity.getCurrentPlayer().getItems().size(); i++) {
            if (MainActivity.getCurrentPlayer().getItemAt(i) == item)
                return i;
        }
        return -1;
    }

    /**
     * For an equation that a spell owns, tells AddEquations where that spell stands (level and
     * index, by reference), so that the edit keeps the spell's scaling.
     */
    private void putSpellLocation(Intent intent, ButtonEquation equation) {
        // Equations without an owner spell get no location extra.
        if (equation.getOwnerSpell() == null)
            return;
        int[] location = SpellButtonAdapter.findSpellIndex(equation.getOwnerSpell());
        // The location is sent only when its first element is not negative.
        if (location[0] >= 0)
            intent.putExtra(AddEquations.SPELL_LOCATION, location);
    }

    @Override
    public int getItemCount() {
        // The count comes from mDataSet, so in DM mode it must match the base player's character
        // list, which bindDMMode reads with the same positions.
        return mDataSet.size();
    }

    public int getWidthFactor() {
        return WIDTH_FACTOR;
    }

    public void setWidthFactor(int width_factor) {
        // Only stores the factor; buttons already shown keep their width until they are bound
        // again.
        WIDTH_FACTOR = width_factor;
    }
}
