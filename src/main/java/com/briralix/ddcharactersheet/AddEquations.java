/*
 * Edits a roll button's name, up to three equations, an optional spell scale, a damage type and
 * tags, then hands the result back to the activity that launched it. onCreate reads the intent
 * extras to decide between creating and editing, fills in the fields and sets up two listeners.
 * The floating button's popup inserts dice, constants and modifiers into whichever field has
 * focus, joining them with " + ", and then opens AttributePicker, whose choice comes back through
 * onSelectedData and is appended to that same field. The confirm button builds or updates a
 * ButtonEquation and checks it with LexicalAnalyzer; only if the check passes does it reply with
 * RESULT_OK and the location extras passed back unchanged.
 */
package com.briralix.ddcharactersheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements ISelectedAttribute so that AttributePicker, which casts its host activity to that
 * interface in onAttach, can deliver the picked attribute to onSelectedData.
 */
public class AddEquations extends AppCompatActivity implements ISelectedAttribute {

    //Keys used to pass data to and from this activity
    public static final String EXTRA_REPLY =
            "com.example.jordan.ddcharacterrolltracker.AddEquations.New_Button";

    /**
     * Extra key for the ButtonEquation parcel; if it is present, the fields are filled from that
     * parcel instead of starting blank.
     */
    public static final String BUTTON_EQS = "buttoneqs";

    /**
     * Used in two ways: its presence among the extras shows the spell scale field and loads the
     * spell scale, and on confirm it is read as an int array and returned if the first element is
     * 0 or more.
     */
    public static final String SPELL_LOCATION = "spell";

    /**
     * Extra key for an int that is returned unchanged, but only when it is 0 or more; -1 is the
     * default when it is absent.
     */
    public static final String ITEM_LOCATION = "item";

    /**
     * Value nbLocation takes when the intent carries neither NEW_BUTTON_LOCATION nor
     * NEW_BUTTON_PREMADE; it is still returned under NEW_BUTTON_LOCATION.
     */
    public static final int NB_LOCATION_ERROR = -2;

    public static final int NB_LOCATION_NEW_BUTTON = -1;

    public static final int NB_LOCATION_EDIT_SPELL_UNPREPARED = -3;

    /**
     * Read as an int to set nbLocation, and used again as the key under which nbLocation goes back
     * in the reply.
     */
    public static final String NEW_BUTTON_LOCATION = "NEW_BUTTON_LOCATION";

    /**
     * If present, the prefilled button is treated as a new one, so editing stays false, and its
     * int value becomes nbLocation when NEW_BUTTON_LOCATION is absent.
     */
    public static final String NEW_BUTTON_PREMADE = "NEW_BUTTON_PREMADE";

    /**
     * Returned unchanged whenever the launching intent has it.
     */
    public static final String UNPREPARED_LOC = "UNPREPARED_LOC";

    //holds the equations data
    ButtonEquation buttonEquation;

    //Fields on the UI
    EditText name, eq1, eq2, eq3, eqSpell, input;
    MultiAutoCompleteTextView tagView;
    Spinner typeSpinner;
    CheckBox firstEqCheckBox;
    FloatingActionButton fab;
    Button confirm;

    /**
     * temp is scratch text shared by the popup listener and its dialog callback, and it is
     * overwritten on every use; rolldamagetype is the damage type read from the incoming parcel
     * and stays null when there is none.
     */
    String temp, rolldamagetype;
    RollModifiersRepository rmRepo;
    List<String> tagSuggestions;
    /**
     * position is the index returned under "position" (0 unless editing); nbLocation is the
     * destination code returned to the caller; cursor is the index of the last character while
     * trailing spaces are trimmed.
     */
    int position, nbLocation, cursor;

    ActionBar actionBar;

    //true when user clicks on button to edit the values
    boolean editing;

    Context context;
    Character player1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_equations_main);

        actionBar = getSupportActionBar();

        // Starts false; it becomes true only for a parcel without NEW_BUTTON_PREMADE, and that
        // choice decides whether confirm changes the parcel in place or builds a new
        // ButtonEquation.
        editing = false;

        context = this;

        //Initialize all main UI fields
        name = findViewById(R.id.nameEditText);
        eq1 = findViewById(R.id.eq1EditText);
        eq2 = findViewById(R.id.eq2EditText);
        eq3 = findViewById(R.id.eq3EditText);
        eqSpell = findViewById(R.id.eqSpellBonusText);
        typeSpinner = findViewById(R.id.attribute_spinner2);
        firstEqCheckBox = findViewById(R.id.firstEqAttackRollCheckBox);
        // Default index sent back when the activity is not editing.
        position = 0;
        fab = findViewById(R.id.fab);
        tagView = findViewById(R.id.tagAutoCompTextView);

        //set the current input to EQ1 field
        input = eq1;

        //Initialize Repository
        rmRepo = new RollModifiersRepository(getApplication());

        //Initializing autocomplete tags to insert automatically
        tagSuggestions = new ArrayList<>();
        // Suggestions are the repository's known tags plus one "<attribute> Damage" entry for each
        // attribute of the current player, so "Strength" gives "Strength Damage".
        tagSuggestions.addAll(rmRepo.getPotentialTags());
        //add all attributes to tag suggestions with Damage append to them (ex. Defense Damage)
        for (int i = 0; i < MainActivity.getCurrentPlayer().getAttributes().size(); i++) {
            tagSuggestions.add(MainActivity.getCurrentPlayer().getAttributes().get(i).concat(" Damage"));
        }

        ArrayAdapter<String> tagSugguestinoAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, tagSuggestions);
        tagView.setAdapter(tagSugguestinoAdapter);
        tagView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        //Initializing list for user specified damage type
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                MainActivity.getCurrentPlayer().getAttributes());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Add New Roll");
        }

        //get all saved information if the bundle is not null.
        Bundle b = getIntent().getExtras();
        // Without BUTTON_EQS the fields stay empty and rolldamagetype stays null, so the spinner
        // check further down keeps the first entry.
        if (b != null && b.containsKey(BUTTON_EQS)) {
            buttonEquation = b.getParcelable(BUTTON_EQS);

            //set equation field values
            name.setText(buttonEquation.getName());
            eq1.setText(buttonEquation.getEquation1());
            eq2.setText(buttonEquation.getEquation2());
            eq3.setText(buttonEquation.getEquation3());

            // The spell scale is loaded only for spell buttons, the same condition that makes the
            // field visible below.
            if (b.containsKey(SPELL_LOCATION)) {
                eqSpell.setText(buttonEquation.getSpellScale());
            }

            //set spinner values
            rolldamagetype = buttonEquation.getRolldamagetype();
            firstEqCheckBox.setChecked(buttonEquation.isFirstEQAttackRoll());

            //for when editing into the custom button array again
            if (!b.containsKey(NEW_BUTTON_PREMADE)) {
                // editing mode
                position = b.getInt("position");
                editing = true;
            }
            // Joins the tags with ", " so that confirm can split them back on commas; for example
            // ["Fire", "Melee"] is shown as "Fire, Melee".
            if (buttonEquation.getTags() != null && buttonEquation.getTags().size() > 0) {
                String tags = buttonEquation.getTags().get(0);
                for (int i = 1; i < buttonEquation.getTags().size(); i++) {
                    tags = tags.concat(", " + buttonEquation.getTags().get(i));
                }
                tagView.setText(tags);
            }
        }

        //grab location to save to when returning to the calling activity if the extras are not empty
        if (b != null && b.containsKey(NEW_BUTTON_LOCATION)) {
            nbLocation = b.getInt(NEW_BUTTON_LOCATION);
        } else if (b != null && b.containsKey(NEW_BUTTON_PREMADE)) {
            nbLocation = b.getInt(NEW_BUTTON_PREMADE);
        } else {
            nbLocation = NB_LOCATION_ERROR;
        }

        //set visibility of spell scale layout
        if (b != null && !b.containsKey(SPELL_LOCATION)) {
            eqSpell.setVisibility(View.GONE);
        } else if (b != null && b.containsKey(SPELL_LOCATION)) {
            eqSpell.setVisibility(View.VISIBLE);
        }

        //set spinner value
        if (MainActivity.getCurrentPlayer().getAttributes().contains(rolldamagetype)) {
            typeSpinner.setSelection(MainActivity.getCurrentPlayer().getAttributes().indexOf(rolldamagetype));
        }


        //fab listener to show popup menu and add text to the currently focused EditText
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Display a menu with options for each attribute
                PopupMenu popup = new PopupMenu(AddEquations.this, fab);
                // The current base player's game version chooses which attribute menu is inflated;
                // any unmatched version falls back to the default menu.
                switch (MainActivity.getCurrentBasePlayer().getGameVersion()) {
                    case "D&D 5e (with Honor rules)":
                        popup.getMenuInflater().inflate(R.menu.add_to_function_buttons_5e_honor, popup.getMenu());
                        break;
                    case "D&D 5e (with Sanity rules)":
                        popup.getMenuInflater().inflate(R.menu.add_to_function_buttons_5e_sanity, popup.getMenu());
                        break;
                    default:
                        popup.getMenuInflater().inflate(R.menu.add_to_function_buttons_5e, popup.getMenu());

                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {

                        //add item to EditText (Depends on what field is selected)
                        temp = item.getTitle().toString();
                        // Text goes into whichever view has focus when the item is picked; this is
                        // null when nothing is focused, and then no entry inserts anything.
                        input = (EditText) getCurrentFocus();
                        //change title to lowercase for testing
                        temp = temp.toLowerCase();
                        //remove all white space
                        temp = temp.replace(" ", "");

                        // The titles arrive lowercased with spaces removed, so a section title
                        // such as "Dice Rolls" becomes "dicerolls", is matched here and inserts
                        // nothing.
                        if (isHeading(temp)) {
                            return true;
                        }

                        // An "xdN" entry first asks how many dice to roll; with no focused field
                        // it drops through to the input != null check below, which also skips it.
                        if (isXdY(temp) && input != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // substring(1) drops the leading "x", so "xd6" gives the title "Roll
                            // how many d6s?".
                            builder.setTitle("Roll how many " + temp.substring(1) + "s?");

                            // Set up the input
                            final EditText times = new EditText(context);
                            // Only accept numbers as input
                            times.setInputType(InputType.TYPE_CLASS_NUMBER);
                            builder.setView(times);

                            // Set up the buttons
                            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The same trim-and-join steps as the direct insertion below,
                                    // run only after the count is confirmed.
                                    temp = input.getText().toString();
                                    cursor = temp.length() - 1;

                                    //Remove all white space first
                                    if (cursor >= 0 && temp.charAt(cursor) == ' ') {

                                        // Trailing spaces are removed one at a time and cursor
                                        // moves with them, so cursor is always the index of the
                                        // new last character; text made only of spaces ends up
                                        // empty.
                                        while (temp.length() > 0 && temp.charAt(cursor) == ' ' ) {
                                            cursor--;
                                            temp = temp.substring(0, temp.length() - 1);
                                        }
                                    }

                                    //If text is not empty, check if " + " is not already added.
                                    if (temp.length() != 0) {
                                        // A field that already ends in '+' gets only a space, so
                                        // "STR +" becomes "STR + " and not "STR + + ".
                                        if (temp.charAt(cursor) == '+') {
                                            input.setText(temp.concat(" "));
                                        } else {
                                            input.setText(temp.concat(" + "));
                                        }
                                    }

                                    //Attempt to concatenate two strings together to create "2d4" from "2" + "d4"
                                    FragmentManager fm = getSupportFragmentManager();
                                    // Create and show the dialog.
                                    DialogFragment newFragment = new AttributePicker();
                                    // show() only schedules the picker, so the dice text on the
                                    // next line is inserted first and the chosen attribute is
                                    // appended after it later.
                                    newFragment.show(fm, "Attribute Picker");
                                    // The typed count goes in front of the item's string form
                                    // minus its first character; for example "STR " with a count
                                    // of 2 on "xd6" gives "STR + 2d6".
                                    input.setText(input.getText().toString().concat(times.getText().toString() + item.toString().substring(1)));
                                    input.setSelection(input.length());
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });

                            // Returning true at once leaves the field unchanged until the dialog's
                            // Confirm button is pressed; Cancel inserts nothing.
                            builder.show();
                            return true;
                        }

                        //check to make sure something is selected
                        if (input != null) {
                            // Same trim: for example "1d8  " becomes "1d8", which does not end in
                            // '+', so it becomes "1d8 + " before the item text is added; an empty
                            // field gets no separator.
                            temp = input.getText().toString();
                            cursor = temp.length() - 1;

                            //Remove all white space first
                            if (cursor >= 0 && temp.charAt(cursor) == ' ') {
                                while (temp.length() > 0 && temp.charAt(cursor) == ' ') {
                                    cursor--;
                                    temp = temp.substring(0, temp.length() - 1);
                                }
                            }

                            //If text is not empty, check if " + " is not already added.
                            if (temp.length() != 0) {
                                if (temp.charAt(cursor) == '+') {
                                    input.setText(temp.concat(" "));
                                } else {
                                    input.setText(temp.concat(" + "));
                                }
                            }

                            FragmentManager fm = getSupportFragmentManager();
                            // Create and show the dialog.
                            DialogFragment newFragment = new AttributePicker();
                            // The picker opens for every inserted item, and picking "N/A" there
                            // adds nothing.
                            newFragment.show(fm, "Attribute Picker");
                            // Compares the original title, not the lowercased temp, so only the
                            // exact text "Proficiency Bonus" is shortened to "PB".
                            if (item.getTitle().toString().equals("Proficiency Bonus")) {
                                input.setText(input.getText().toString().concat("PB"));
                            } else {
                                input.setText(input.getText().toString().concat(item.getTitle().toString()));
                            }
                            input.setSelection(input.length());
                        }

                        return true;
                    }

                });

                popup.show();
            }
        });

        confirm = findViewById(R.id.confirmEqButton);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Creates new intent to send information
                Intent replyIntent = new Intent();

                //Check that the name field and default equation are not empty
                if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(eq1.getText())) {
                    // Only the name and the first equation are required; the other equations, the
                    // spell scale and the tags may be blank.
                    Toast.makeText(getApplicationContext(), R.string.empty, Toast.LENGTH_LONG).show();
                    return;
                }
                //initialize the tag list
                String[] tagsArray = tagView.getText().toString().replace('\n',' ').trim().split(",");

                // For example "Fire, , Melee" splits into "Fire", " ", " Melee", which are trimmed
                // to "Fire", "", "Melee"; the blank one is removed below.
                for (int i = 0; i < tagsArray.length; i++) {
                    tagsArray[i] = tagsArray[i].trim();
                }
                
                ArrayList<String> tags = new ArrayList<>(Arrays.asList(tagsArray));
                // Blank entries, such as the one an empty field splits into, are no tags.
                tags.removeAll(Arrays.asList(""));
                
                ButtonEquation buttonEquation1;
                // A new or premade button gets a new ButtonEquation, while editing changes the
                // parcel that came in and returns it.
                if (!editing) {
                    //check if input type is correct and then create a ButtonEquation set of equations
                    buttonEquation1 = new ButtonEquation(
                            firstEqCheckBox.isChecked(),
                            eq1.getText().toString().replace('\n', ' '),
                            eq2.getText().toString().replace('\n', ' '),
                            eq3.getText().toString().replace('\n', ' '),
                            "",
                            name.getText().toString(),
                            !typeSpinner.getSelectedItem().toString().equals("N/A") ? typeSpinner.getSelectedItem().toString() : "",
                            tags);

                    // The spell scale is set on the new button before validation, so
                    // LexicalAnalyzer checks it together with the equations.
                    buttonEquation1.setSpellScale(eqSpell.getText().toString().replace('\n', ' ').trim());
                    LexicalAnalyzer errorChecker = new LexicalAnalyzer(buttonEquation1);
                    // Any code other than EVERYTHING_FINE shows its message and returns early, so
                    // the activity stays open and no result is sent.
                    int errorCode = errorChecker.checkValidityFakeEfficient();
                    if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                        Toast.makeText(AddEquations.this, LexicalAnalyzer.returnStringFromErrorCode(errorCode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    replyIntent.putExtra("position", AddEquations.this.position);

                } else {
                    // Unlike the branch above, this one also trims the three equations.
                    buttonEquation1 = buttonEquation;
                    buttonEquation1.setName(name.getText().toString());
                    buttonEquation1.setFirstEQAttackRoll(firstEqCheckBox.isChecked());
                    buttonEquation1.setRolldamagetype(!typeSpinner.getSelectedItem().toString().equals("N/A") ? typeSpinner.getSelectedItem().toString() : "");
                    buttonEquation1.setEquation1(eq1.getText().toString().replace('\n', ' ').trim());
                    buttonEquation1.setEquation2(eq2.getText().toString().replace('\n', ' ').trim());
                    buttonEquation1.setEquation3(eq3.getText().toString().replace('\n', ' ').trim());
                    buttonEquation1.setSpellScale(eqSpell.getText().toString().replace('\n', ' ').trim());
                    buttonEquation1.setTags(tags);

                    LexicalAnalyzer errorChecker = new LexicalAnalyzer(buttonEquation1);
                    int errorCode = errorChecker.checkValidityFakeEfficient();
                    if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                        Toast.makeText(AddEquations.this, LexicalAnalyzer.returnStringFromErrorCode(errorCode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    replyIntent.putExtra("position", position);
                }
                //save original information from previous activity if necessary
                int itemLocation = getIntent().getIntExtra(AddEquations.ITEM_LOCATION, -1);
                // Only a location of 0 or more is returned; the -1 default means the caller sent
                // none.
                if (itemLocation >= 0) {
                    replyIntent.putExtra(AddEquations.ITEM_LOCATION, itemLocation);
                }
                // getIntArrayExtra returns null when the extra is missing, and that case is
                // checked before the first element is read.
                int[] spellLocation = getIntent().getIntArrayExtra(AddEquations.SPELL_LOCATION);
                if (spellLocation != null && spellLocation[0] >= 0) {
                    replyIntent.putExtra(AddEquations.SPELL_LOCATION, spellLocation);
                }
                if(getIntent().hasExtra(UNPREPARED_LOC)){
                    replyIntent.putExtra(UNPREPARED_LOC, getIntent().getIntExtra(UNPREPARED_LOC, -1));
                }

                //put data in intent if no errors are detected
                replyIntent.putExtra(EXTRA_REPLY, buttonEquation1);
                // nbLocation is always returned, even when it is NB_LOCATION_ERROR, so the caller
                // must check it.
                replyIntent.putExtra(NEW_BUTTON_LOCATION, nbLocation);

                //send it with a confirmation
                setResult(RESULT_OK, replyIntent);
                // The result is set before finish(), so the caller receives RESULT_OK with these
                // extras.
                finish();
            }
        });
    }
    /**
     * Takes a title already lowercased with spaces removed; section titles and bare die names such
     * as "d20" count as headings, which the popup ignores.
     */
    public static boolean isHeading(String temp) {
        if (temp.equals("dicerolls") || temp.equals("constants") || temp.equals("modifiers") || temp.equals("values") || temp.equals("other") || temp.equals("d4") || temp.equals("d6") ||
                temp.equals("d8") || temp.equals("d10") || temp.equals("d12") || temp.equals("d20") || temp.equals("d100")) {
            return true;
        }
        return false;
    }

    /**
     * Matches the lowercased, space-free "xdN" entries for d4 to d100; these are the only entries
     * that ask for a dice count before inserting.
     */
    public static boolean isXdY(String temp) {
        if (temp.equals("xd4") || temp.equals("xd6") || temp.equals("xd8") || temp.equals("xd10") || temp.equals("xd12") || temp.equals("xd20") || temp.equals("xd100")) {
            return true;
        }
        return false;
    }

    // implement callback from AttributePicker
    @Override
    public void onSelectedData(String attribute) {
        // "N/A" adds nothing, and "Roll Damage Type" is shortened to "[RDT]"; any other attribute
        // is appended in square brackets, such as "[Strength]".
        if (!attribute.equals("N/A")) {
            //concatenate attribute to input within brackets []
            if (attribute.equals("Roll Damage Type")) {
                // input is the field that had focus when the menu item was picked; the picker is
                // only opened after input has been checked for null.
                input.setText(input.getText().toString().concat("[RDT]"));
            } else {
                input.setText(input.getText().toString().concat("[" + attribute + "]"));
            }
            input.setSelection(input.length());

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing through the up arrow sets no result, so the caller receives the default result
        // and none of the reply extras.
        finish();
        return true;
    }
}
