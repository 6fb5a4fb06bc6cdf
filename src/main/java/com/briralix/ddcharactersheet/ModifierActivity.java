/*
 * Shows the stored roll modifiers in a list driven by ModifierAdapter and lets the user build
 * modifier equations with a floating button menu. A chosen menu item is appended to whichever
 * EditText has focus, with a " + " separator added when needed. Dice items first ask for a count
 * in a dialog. Apart from headings, every insert then opens AttributePicker, whose choice comes
 * back through onSelectedData. The fields input, temp and cursor carry state between the menu
 * callback, the dialog callbacks and onSelectedData, so onSelectedData depends on a menu pick
 * having set input first.
 */
package com.briralix.ddcharactersheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing ISelectedAttribute is what lets AttributePicker hand its selection back to
 * onSelectedData.
 */
public class ModifierActivity extends AppCompatActivity implements ISelectedAttribute
{

    /*
    * Screen for managing roll modifiers
    * */

    RecyclerView recyclerView;
    ActionBar actionBar;
    FloatingActionButton fab;
    /**
     * The text box that had focus when a menu item was picked; later dialog callbacks and
     * onSelectedData append to this same box.
     */
    EditText input;
    String temp;
    Context context;
    /**
     * Index of the last character of temp while trailing spaces are stripped, kept in step with
     * temp's length.
     */
    int cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifier_activity);

        //getting rollmoddb
        recyclerView = findViewById(R.id.recyclerViewModifier);
        List<RollModifier> spellDataSet = new ArrayList<>();
        // The same repository instance is handed to the adapter, which uses it for tag lookups,
        // inserts, updates and deletes.
        RollModifiersRepository repo = new RollModifiersRepository(this.getApplication());
        fab = findViewById(R.id.modifierFab);
        context = this;


        List<RollModifier> initialData = repo.getAllMods();
        // The adapter receives the FAB so it can hide it when no row is being edited and show it
        // while one is.
        ModifierAdapter adapter = new ModifierAdapter(initialData, repo, this, fab);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setButtons(initialData);

        actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle("Manage Modifiers");
            // The up arrow is handled by onSupportNavigateUp, which closes this screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu pm = new PopupMenu(ModifierActivity.this, fab);
                pm.getMenuInflater().inflate(R.menu.add_to_function_buttons_5e, pm.getMenu());
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(final MenuItem item) {
                            //Get the text we're changing and the data to change it
                            temp = item.getTitle().toString();
                            // getCurrentFocus returns null when no view has focus, which the check
                            // below turns into a prompt instead of an insert.
                            input = (EditText) ModifierActivity.this.getCurrentFocus();
                            if(input==null)
                            {
                                Toast.makeText(context, "Please select a text box to insert into.", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            //Normalize the item title: lowercase, no spaces
                            temp = temp.toLowerCase();
                            temp = temp.replace(" ", "");


                            //Determines what class it is and handles it appropriately
                            if(AddEquations.isHeading(temp)) {
                                return true;
                            }

                            else if (AddEquations.isXdY(temp)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // substring(1) drops the first character of the normalized title,
                                // so a title normalized to "d8" gives "Roll how many 8s?".
                                builder.setTitle("Roll how many " + temp.substring(1) + "s?");

                                // Create EditText box to input number of dice to roll
                                final EditText rollCountInput = new EditText(context);
                                // Restricts the dialog's keyboard to digits for the dice count.
                                rollCountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                builder.setView(rollCountInput);

                                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        //Get the text we're changing and the data to change it
                                        temp = input.getText().toString();
                                        cursor = temp.length() - 1;

                                        //strip trailing spaces
                                        if (cursor >= 0 && temp.charAt(cursor) == ' ')
                                            while (temp.length() > 0 && temp.charAt(cursor) == ' ') {
                                                cursor--;
                                                temp = temp.substring(0, temp.length() - 1);
                                            }

                                        //Append a separating "+" unless one is already there
                                        if (temp.length() != 0)
                                            if (temp.charAt(cursor) == '+')
                                                input.setText(temp.concat(" "));
                                            else
                                                input.setText(temp.concat(" + "));

                                        FragmentManager ft = getSupportFragmentManager();
                                        AttributePicker dialog = new AttributePicker();

                                        // The picker's result arrives later through
                                        // onSelectedData, so the dice text appended below lands
                                        // before the bracketed attribute.
                                        dialog.show(ft, "Attribute Picker");


                                        //Rewrite the string with the new item
                                        input.setText(input.getText().toString().concat(rollCountInput.getText().toString() + item.toString().substring(1)));
                                        // Moves the caret to the end so typing continues after the
                                        // inserted piece.
                                        input.setSelection(input.length());
                                    }
                                });
                                // Cancelling the count dialog leaves the text box unchanged.
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                                return true;
                            }
                            else {
                                //Get the text we're changing and the data to change it
                                temp = input.getText().toString();
                                cursor = temp.length() - 1;

                                //strip trailing spaces
                                if (cursor >= 0 && temp.charAt(cursor) == ' ')
                                    while (temp.length() > 0 && temp.charAt(cursor) == ' ') {
                                        cursor--;
                                        temp = temp.substring(0, temp.length() - 1);
                                    }

                                //Append a separating "+" unless one is already there
                                if(temp.length() != 0)
                                    if(temp.charAt(cursor) == '+')
                                        input.setText(temp.concat(" "));
                                    else
                                        input.setText(temp.concat(" + "));

                                /*
                                * Setup the AttributePicker dialog
                                * */
                                FragmentManager ft = getSupportFragmentManager();
                                AttributePicker dialog = new AttributePicker();

                                dialog.show(ft, "Attribute Picker");


                                //Rewrite the string with the new item
                                input.setText(input.getText().toString().concat(item.getTitle().toString()));
                                input.setSelection(input.length());
                                return true;
                            }
                    }
                });
                pm.show();
            }
        });
    }

    /**
     * Called by AttributePicker with its selection and appends it to the box last picked from the
     * menu.
     */
    @Override
    public void onSelectedData(String str)
    {
        // "N/A" means no attribute was chosen, so nothing is appended; any other value is wrapped,
        // turning "Strength" into "[Strength]".
        if(str.equals("N/A"))
            return;
        input.setText(input.getText().toString().concat("[" + str + "]"));
        input.setSelection(input.length());
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Returning true tells the support library that up navigation was handled here.
        finish();
        return true;
    }
}
