/*
 * Shows the current player's roll buttons in a wrapping grid and offers a floating action button
 * whose popup menu starts quick dice rolls, opens a custom roll dialog, or opens screens that add
 * new entries. All data comes from MainActivity's current base player. The adapter is built over
 * that player's button list, and an empty-state message is shown whenever the list is empty. A
 * CharacterViewModel observer and two public notify methods refresh the adapter; the notify
 * methods may be called before the views exist, so they check for null first. Every roll path
 * wraps an equation in a LexicalAnalyzer, puts it in an Intent under the "analyzer" key and starts
 * RollResult.
 */
package com.briralix.ddcharactersheet;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

/**
 * The fragment reads MainActivity's static accessors directly, so it always shows whichever player
 * is current at the moment a method runs, not a player fixed at creation.
 */
public class ButtonListFragment extends Fragment {

    /**
     * Gets a flexbox layout manager before the adapter is attached, so items are laid out as
     * wrapping rows instead of a single column.
     */
    RecyclerView recView;
    FloatingActionButton fab;
    /**
     * Stays null until onCreateView runs; both notify methods check for null before touching it.
     */
    ButtonAdapter buttonAdapter;
    /**
     * Stays null until onCreateView runs, so the notify methods skip the empty-state update until
     * the view exists.
     */
    private TextView emptyTextView;
    /**
     * Obtained with the fragment as owner, so each fragment instance gets its own view model and
     * it lasts as long as that owner.
     */
    private CharacterViewModel charViewModel;
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View view = inflator.inflate(R.layout.button_list_fragment, container, false);

        emptyTextView = view.findViewById(R.id.buttonListEmptyTextView);
        // The same empty-state check and wording appear again in both notify methods, so any
        // change to the message or condition must be made in all three places. In DM mode the
        // wording speaks of characters to manage instead of roll abilities.
        if (MainActivity.getCurrentBasePlayer().getButtons().size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            if (MainActivity.isCurrentPlayerDMMode()) {
                emptyTextView.setText("You don't have any characters to manage. Add some by clicking the + in the bottom corner.");
            } else {
                emptyTextView.setText("You don't have any abilities that require rolls. Add some by clicking the + in the bottom corner or adding them to your items or spells.");
            }

        } else {
            // GONE rather than INVISIBLE, so the hidden message takes no room above the list.
            emptyTextView.setVisibility(View.GONE);
        }


        recView = view.findViewById(R.id.recyclerView);

        // ROW with WRAP fills buttons left to right and moves to a new line when a row is full.
        // FLEX_START packs each line toward its start edge instead of spreading items across it.
        FlexboxLayoutManager manager2 = new FlexboxLayoutManager(container.getContext());
        manager2.setFlexDirection(FlexDirection.ROW);
        manager2.setFlexWrap(FlexWrap.WRAP);
        manager2.setJustifyContent(JustifyContent.FLEX_START);
        recView.setLayoutManager(manager2);
        charViewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);
        // The adapter receives the player's list object itself. Edits made to that same list show
        // up after a notify call, but a list that is replaced needs setButtons, which is why
        // notifyAdapterDataSetChanged passes it in again.
        buttonAdapter = new ButtonAdapter(MainActivity.getCurrentBasePlayer().getButtons(), container.getContext(), charViewModel, getActivity(), 2);
        recView.setAdapter(buttonAdapter);
        // The observer is bound to the fragment's lifecycle, so LiveData delivers changes only
        // while the fragment is at least started and drops the observer when the fragment is
        // destroyed.
        charViewModel.getAllChars().observe(this, new Observer<List<Character>>() {
            @Override
            public void onChanged(final List<Character> chars) {
                // Refreshes only when the list has an entry at the currentPlayer index. For
                // example, with currentPlayer 2 the list needs at least 3 characters. Otherwise
                // nothing is redrawn. When the check passes, every item is rebound, not just the
                // one that changed.
                if (chars != null && chars.size() > MainActivity.currentPlayer) {

                    buttonAdapter.notifyDataSetChanged();
                }
            }
        });

        // the fab opens a menu of quick rolls and add options
        fab = view.findViewById(R.id.fab);
        // A new PopupMenu is built on every tap, so the menu always matches the current player's
        // game version and DM mode at that moment.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getContext(), fab);
                // The three version strings are matched exactly with equals, so case matters: the
                // first uses a capital E and the other two a lowercase e. A player in DM mode
                // always gets the DM menu, even with a matching version. Any version that matches
                // none of the strings falls through to the generic menu.
                if ((MainActivity.getCurrentBasePlayer().getGameVersion().equals("D&D 5E") || MainActivity.getCurrentBasePlayer().getGameVersion().equals("D&D 5e (with Honor rules)")  || MainActivity.getCurrentBasePlayer().getGameVersion().equals("D&D 5e (with Sanity rules)")) && !MainActivity.isCurrentPlayerDMMode()) {
                    popup.getMenuInflater().inflate(R.menu.add_die_roll_menu_5e, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Each fixed-die case builds a one-die equation, passes its analyzer
                            // to RollResult and ends with break. Without the break, a tap would
                            // fall through and start the next roll as well. The ids here have no
                            // suffix; the other two menus use ids ending in 3 and 2.
                            switch (menuItem.getItemId()) {
                                case R.id.Oned100RollButton:
                                    // putExtra takes the analyzer object directly, so
                                    // LexicalAnalyzer must be Serializable or Parcelable for this
                                    // to compile. RollResult reads it back under the "analyzer"
                                    // key.
                                    LexicalAnalyzer analyzer6 = new LexicalAnalyzer(new ButtonEquation("1d100"));
                                    Intent intent6 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                    intent6.putExtra("analyzer", analyzer6);
                                    startActivity(intent6);
                                    break;
                                case R.id.Oned20RollButton:
                                    LexicalAnalyzer analyzer = new LexicalAnalyzer(new ButtonEquation("1d20"));
                                    Intent intent1 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                    intent1.putExtra("analyzer", analyzer);
                                    startActivity(intent1);
                                    break;
                                case R.id.Oned4RollButton:
                                    LexicalAnalyzer analyzer5 = new LexicalAnalyzer(new ButtonEquation("1d4"));
                                    Intent intent5 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                    intent5.putExtra("analyzer", analyzer5);
                                    startActivity(intent5);
                                    break;
                                case R.id.Oned6RollButton:
                                    LexicalAnalyzer analyzer2 = new LexicalAnalyzer(new ButtonEquation("1d6"));
                                    Intent intent2 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                    intent2.putExtra("analyzer", analyzer2);
                                    startActivity(intent2);
                                    break;
                                case R.id.Oned8RollButton:
                                    LexicalAnalyzer analyzer3 = new LexicalAnalyzer(new ButtonEquation("1d8"));
                                    Intent intent3 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                    intent3.putExtra("analyzer", analyzer3);
                                    startActivity(intent3);
                                    break;
                                case R.id.Oned10RollButton:
                                    LexicalAnalyzer analyzer4 = new LexicalAnalyzer(new ButtonEquation("1d10"));
                                    Intent intent4 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                    intent4.putExtra("analyzer", analyzer4);
                                    startActivity(intent4);
                                    break;
                                case R.id.Oned12RollButton:
                                    LexicalAnalyzer analyzer7 = new LexicalAnalyzer(new ButtonEquation("1d12"));
                                    Intent intent7 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                    intent7.putExtra("analyzer", analyzer7);
                                    startActivity(intent7);
                                    break;
                                // Opens a dialog with a free-text field so the player can type any
                                // equation. The text is checked before anything is rolled.
                                case R.id.customRollButton:
                                    final EditText input = new EditText(getContext());
                                    final AlertDialog alert = new AlertDialog.Builder(getContext())
                                            .setTitle("Roll Dice")
                                            .setMessage("Enter Roll")

                                            .setView(input)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            })

                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Do nothing.
                                                }
                                            }).create();

                                    // The positive button can only be fetched once the dialog is
                                    // shown; getButton returns null before then, so the override
                                    // has to be attached here.
                                    alert.setOnShowListener(new DialogInterface.OnShowListener() {

                                        @Override
                                        public void onShow(DialogInterface dialog) {

                                            Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                            button.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    // Empty or whitespace-only input is rejected with a
                                                    // toast, and the dialog stays open for another try.
                                                    if (input.getText().toString().trim().isEmpty()) {
                                                        Toast.makeText(getContext(), "Enter an equation to run", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // Validates the text first and gets an error code.
                                                        // The analyzer sent to RollResult is a second one
                                                        // built from the same text, not the one used for the
                                                        // check.
                                                        int errorReturn = new LexicalAnalyzer(new ButtonEquation(input.getText().toString())).checkValidityFakeEfficient();
                                                        if (errorReturn == LexicalAnalyzer.EVERYTHING_FINE) {
                                                            LexicalAnalyzer analyzer = new LexicalAnalyzer(new ButtonEquation(input.getText().toString()));
                                                            Intent customRollIntent =
                                                                    new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                                            customRollIntent.putExtra("analyzer", analyzer);
                                                            startActivity(customRollIntent);
                                                            // The dialog closes only after RollResult has been
                                                            // started. On an error code the dialog stays open
                                                            // and the toast shows the message for that code.
                                                            alert.cancel();
                                                        } else {
                                                            Toast.makeText(getContext(), LexicalAnalyzer.returnStringFromErrorCode(errorReturn), Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                }
                                            });
                                        }
                                    });

                                    alert.show();
                                    break;
                                // Opens the equation editor in new-button mode. It is started
                                // through the activity, so the result goes to the activity's
                                // onActivityResult, not to this fragment's.
                                case R.id.newRollItem:
                                    Intent intent = new Intent(getActivity().getApplicationContext(), AddEquations.class);
                                    // Only the value passed under NEW_BUTTON_LOCATION tells
                                    // AddEquations that this is a new button rather than an edit
                                    // of an existing one.
                                    intent.putExtra("NEW_BUTTON_LOCATION", AddEquations.NB_LOCATION_NEW_BUTTON);
                                    getActivity().startActivityForResult(intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE);
                                    break;
                                case R.id.premadeRollItem:
                                    // The picked weapon comes back to the activity as a new roll,
                                    // under request code 1 like the editor's own result.
                                    getActivity().startActivityForResult(new Intent(getActivity(), PremadeRollActivity.class), MainActivity.ADD_EQUATIONS_REQUEST_CODE);
                                    break;
                            }
                            // Returns true for every item, including ids not listed in the switch,
                            // so the popup always treats the click as handled.
                            return true;
                        }
                    });
                } else {
                    // DM mode gets its own menu. In place of a new roll, its add item creates a
                    // character to manage.
                    if (MainActivity.isCurrentPlayerDMMode()) {
                        popup.getMenuInflater().inflate(R.menu.add_die_roll_menu_dmmode, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    // These are the same fixed-die rolls as above, bound to the DM
                                    // menu's ids ending in 3.
                                    case R.id.Oned100RollButton3:
                                        LexicalAnalyzer analyzer6 = new LexicalAnalyzer(new ButtonEquation("1d100"));
                                        Intent intent6 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent6.putExtra("analyzer", analyzer6);
                                        startActivity(intent6);
                                        break;
                                    case R.id.Oned20RollButton3:
                                        LexicalAnalyzer analyzer = new LexicalAnalyzer(new ButtonEquation("1d20"));
                                        Intent intent1 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent1.putExtra("analyzer", analyzer);
                                        startActivity(intent1);
                                        break;
                                    case R.id.Oned4RollButton3:
                                        LexicalAnalyzer analyzer5 = new LexicalAnalyzer(new ButtonEquation("1d4"));
                                        Intent intent5 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent5.putExtra("analyzer", analyzer5);
                                        startActivity(intent5);
                                        break;
                                    case R.id.Oned6RollButton3:
                                        LexicalAnalyzer analyzer2 = new LexicalAnalyzer(new ButtonEquation("1d6"));
                                        Intent intent2 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent2.putExtra("analyzer", analyzer2);
                                        startActivity(intent2);
                                        break;
                                    case R.id.Oned8RollButton3:
                                        LexicalAnalyzer analyzer3 = new LexicalAnalyzer(new ButtonEquation("1d8"));
                                        Intent intent3 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent3.putExtra("analyzer", analyzer3);
                                        startActivity(intent3);
                                        break;
                                    case R.id.Oned10RollButton3:
                                        LexicalAnalyzer analyzer4 = new LexicalAnalyzer(new ButtonEquation("1d10"));
                                        Intent intent4 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent4.putExtra("analyzer", analyzer4);
                                        startActivity(intent4);
                                        break;
                                    case R.id.Oned12RollButton3:
                                        LexicalAnalyzer analyzer7 = new LexicalAnalyzer(new ButtonEquation("1d12"));
                                        Intent intent7 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent7.putExtra("analyzer", analyzer7);
                                        startActivity(intent7);
                                        break;
                                    // This is the same custom-roll dialog as in the first menu;
                                    // its positive button is also overridden in onShow so invalid
                                    // input keeps the dialog open.
                                    case R.id.customRollButton3:
                                        final EditText input = new EditText(getContext());
                                        final AlertDialog alert = new AlertDialog.Builder(getContext())
                                                .setTitle("Roll Dice")
                                                .setMessage("Enter Roll")

                                                .setView(input)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                })

                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Do nothing.
                                                    }
                                                }).create();

                                        alert.setOnShowListener(new DialogInterface.OnShowListener() {

                                            @Override
                                            public void onShow(DialogInterface dialog) {

                                                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                                button.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        if (input.getText().toString().trim().isEmpty()) {
                                                            Toast.makeText(getContext(), "Enter an equation to run", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // If no equation is typed, nothing is parsed;
                                                            // otherwise LexicalAnalyzer.EVERYTHING_FINE is the
                                                            // only code that leads to a roll.
                                                            int errorReturn = new LexicalAnalyzer(new ButtonEquation(input.getText().toString())).checkValidityFakeEfficient();
                                                            if (errorReturn == LexicalAnalyzer.EVERYTHING_FINE) {
                                                                LexicalAnalyzer analyzer = new LexicalAnalyzer(new ButtonEquation(input.getText().toString()));
                                                                Intent customRollIntent =
                                                                        new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                                                customRollIntent.putExtra("analyzer", analyzer);
                                                                startActivity(customRollIntent);
                                                                alert.cancel();
                                                            } else {
                                                                Toast.makeText(getContext(), LexicalAnalyzer.returnStringFromErrorCode(errorReturn), Toast.LENGTH_SHORT).show();
                                                            }

                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        alert.show();
                                        break;
                                    // Starts character creation with DM_REPLY set to true. The
                                    // result comes back to the activity under
                                    // CreateNewCharacterActivity.DM_MODE_REQUEST_CODE, not under
                                    // the equation-editor code.
                                    case R.id.newRollItem3:
                                        Intent intent = new Intent(getActivity().getApplicationContext(), CreateNewCharacterActivity.class);
                                        intent.putExtra("DM_REPLY", true);
                                        getActivity().startActivityForResult(intent, CreateNewCharacterActivity.DM_MODE_REQUEST_CODE);
                                        break;
                                }
                                return true;
                            }
                        });
                    } else {
                        // The generic menu is used for versions outside the matched set when not
                        // in DM mode. Its add options include only the equation editor; the
                        // premade-roll entry appears only in the first menu.
                        popup.getMenuInflater().inflate(R.menu.add_die_roll_menu_others, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    // These are the same fixed-die rolls, bound to the generic
                                    // menu's ids ending in 2.
                                    case R.id.Oned100RollButton2:
                                        LexicalAnalyzer analyzer6 = new LexicalAnalyzer(new ButtonEquation("1d100"));
                                        Intent intent6 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent6.putExtra("analyzer", analyzer6);
                                        startActivity(intent6);
                                        break;
                                    case R.id.Oned20RollButton2:
                                        LexicalAnalyzer analyzer = new LexicalAnalyzer(new ButtonEquation("1d20"));
                                        Intent intent1 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent1.putExtra("analyzer", analyzer);
                                        startActivity(intent1);
                                        break;
                                    case R.id.Oned4RollButton2:
                                        LexicalAnalyzer analyzer5 = new LexicalAnalyzer(new ButtonEquation("1d4"));
                                        Intent intent5 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent5.putExtra("analyzer", analyzer5);
                                        startActivity(intent5);
                                        break;
                                    case R.id.Oned6RollButton2:
                                        LexicalAnalyzer analyzer2 = new LexicalAnalyzer(new ButtonEquation("1d6"));
                                        Intent intent2 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent2.putExtra("analyzer", analyzer2);
                                        startActivity(intent2);
                                        break;
                                    case R.id.Oned8RollButton2:
                                        LexicalAnalyzer analyzer3 = new LexicalAnalyzer(new ButtonEquation("1d8"));
                                        Intent intent3 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent3.putExtra("analyzer", analyzer3);
                                        startActivity(intent3);
                                        break;
                                    case R.id.Oned10RollButton2:
                                        LexicalAnalyzer analyzer4 = new LexicalAnalyzer(new ButtonEquation("1d10"));
                                        Intent intent4 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent4.putExtra("analyzer", analyzer4);
                                        startActivity(intent4);
                                        break;
                                    case R.id.Oned12RollButton2:
                                        LexicalAnalyzer analyzer7 = new LexicalAnalyzer(new ButtonEquation("1d12"));
                                        Intent intent7 = new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                        intent7.putExtra("analyzer", analyzer7);
                                        startActivity(intent7);
                                        break;
                                    // This is the same custom-roll dialog again. Any change to the
                                    // validation or messages must be copied into all three menus.
                                    case R.id.customRollButton2:
                                        final EditText input = new EditText(getContext());
                                        final AlertDialog alert = new AlertDialog.Builder(getContext())
                                                .setTitle("Roll Dice")
                                                .setMessage("Enter Roll")

                                                .setView(input)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                })

                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Do nothing.
                                                    }
                                                }).create();

                                        alert.setOnShowListener(new DialogInterface.OnShowListener() {

                                            @Override
                                            public void onShow(DialogInterface dialog) {

                                                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                                button.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        if (input.getText().toString().trim().isEmpty()) {
                                                            Toast.makeText(getContext(), "Enter an equation to run", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // The code from the check is passed to
                                                            // LexicalAnalyzer.returnStringFromErrorCode on
                                                            // failure, so the toast text depends entirely on
                                                            // that mapping.
                                                            int errorReturn = new LexicalAnalyzer(new ButtonEquation(input.getText().toString())).checkValidityFakeEfficient();
                                                            if (errorReturn == LexicalAnalyzer.EVERYTHING_FINE) {
                                                                LexicalAnalyzer analyzer = new LexicalAnalyzer(new ButtonEquation(input.getText().toString()));
                                                                Intent customRollIntent =
                                                                        new Intent(ButtonListFragment.this.getContext(), RollResult.class);
                                                                customRollIntent.putExtra("analyzer", analyzer);
                                                                startActivity(customRollIntent);
                                                                alert.cancel();
                                                            } else {
                                                                Toast.makeText(getContext(), LexicalAnalyzer.returnStringFromErrorCode(errorReturn), Toast.LENGTH_SHORT).show();
                                                            }

                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        alert.show();
                                        break;
                                    // Opens the same new-button editor as the first menu. The
                                    // result is again delivered to the activity under
                                    // MainActivity.ADD_EQUATIONS_REQUEST_CODE.
                                    case R.id.newRollItem2:
                                        Intent intent = new Intent(getActivity().getApplicationContext(), AddEquations.class);
                                        intent.putExtra("NEW_BUTTON_LOCATION", AddEquations.NB_LOCATION_NEW_BUTTON);
                                        getActivity().startActivityForResult(intent, MainActivity.ADD_EQUATIONS_REQUEST_CODE);
                                        break;
                                }
                                return true;
                            }
                        });
                    }
                }
                // Shown after exactly one branch has inflated a menu and set its listener, so the
                // popup is never shown empty.
                popup.show();

            }
        });


        // The view is returned with the empty-state text, adapter, observer and floating button
        // all in place.
        return view;
    }

    /**
     * Only passes the call on. The screens started from the menus are launched through the
     * activity, so their results arrive at the activity rather than here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * notifies the adapter to change (call this whenever something in the button array list is changed).
     */
    public void notifyAdapterDataSetChanged() {
        // Skipped until onCreateView has run, so calling this early is harmless and only the
        // adapter check below applies.
        if (emptyTextView != null) {
            if (MainActivity.getCurrentBasePlayer().getButtons().size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
                if (MainActivity.isCurrentPlayerDMMode()) {
                    emptyTextView.setText("You don't have any characters to manage. Add some by clicking the + in the bottom corner.");
                } else {
                    emptyTextView.setText("You don't have any abilities that require rolls. Add some by clicking the + in the bottom corner or adding them to your items or spells.");
                }
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
        }
        if (buttonAdapter != null) {
            // Passes in the current player's list again before refreshing. This way the adapter
            // picks up the list even if getCurrentBasePlayer now returns a different player, or
            // the list object has been replaced.
            buttonAdapter.setButtons(MainActivity.getCurrentBasePlayer().getButtons());
            buttonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * notifies the fragment that a new selected button has been chosen.
     */
    public void notifySelectedButtonChanged() {
        // Updates the empty-state message in the same way as notifyAdapterDataSetChanged, but
        // leaves the adapter's list as it is.
        if (emptyTextView != null) {
            if (MainActivity.getCurrentBasePlayer().getButtons().size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
                if (MainActivity.isCurrentPlayerDMMode()) {
                    emptyTextView.setText("You don't have any characters to manage. Add some by clicking the + in the bottom corner.");
                } else {
                    emptyTextView.setText("You don't have any abilities that require rolls. Add some by clicking the + in the bottom corner or adding them to your items or spells.");
                }
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
        }
        if (buttonAdapter != null) {
            // Rebinds only the item at the position returned by getSelectedChar, not the whole
            // list. The adapter's list is not passed in again, so this works only when the list
            // itself is unchanged.
            buttonAdapter.notifyItemChanged(MainActivity.getCurrentBasePlayer().getSelectedChar());
        }
    }

}
