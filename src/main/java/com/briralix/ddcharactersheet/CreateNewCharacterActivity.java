/*
 * Lets the user build a new character, either a regular sheet or a DM campaign that holds its own
 * characters, and adds it to MainActivity's shared player lists before finishing with RESULT_OK.
 * onCreate takes one of three paths: it shows GamemodePicker, or with DM_REPLY it builds a
 * random-named character for the current base player's game, or, once the gennedChar extra says a
 * character exists, it resumes with the static newCharacter. onSelectedData turns a picked game
 * string into a character and asks for a campaign name in DM mode. createCharacterAndFinish stores
 * the edited stats and name. The noReturn extra keeps the user here until a character exists and
 * replaces the default placeholder.
 */
package com.briralix.ddcharactersheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class CreateNewCharacterActivity extends AppCompatActivity implements ISelectedAttribute, PurchasesUpdatedListener {
    RecyclerView recyclerView;
    /**
     * Static so the character outlives this activity instance; the gennedChar branch of onCreate
     * reads it back instead of building a new one.
     */
    static Character newCharacter;
    SharedPreferences preferences;

    NewCharacterAdapter newCharacterAdapter;

    public static final int NEW_CHARACTER_REQUEST_CODE = 9;
    public static final int DM_MODE_REQUEST_CODE = 10;
    /**
     * Intent extra key; when true, the character is added to the current base player's list of
     * characters instead of becoming a new top-level player.
     */
    public static final String DM_REPLY = "DM_REPLY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_character_activity);

        recyclerView = findViewById(R.id.newCharacterRecyclerView);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ActionBar toolbar = getSupportActionBar();
        if(toolbar!=null) {
            toolbar.setTitle("Create New Character");
            toolbar.setDisplayHomeAsUpEnabled(true);
        }
        LinearLayoutManager lManager = new LinearLayoutManager(this);
        lManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(lManager);

        // gennedChar is put on this activity's intent once a character is built, so a later
        // onCreate with the same intent resumes the existing character instead of asking for a
        // game again.
        if(!getIntent().getBooleanExtra("gennedChar", false)) {
            if(!getIntent().getBooleanExtra(DM_REPLY, false)) {
                FragmentManager fm = getSupportFragmentManager();
                GamemodePicker pickerFrag = new GamemodePicker();
                // With noReturn the picker can't be cancelled, so a game type must be chosen.
                if(getIntent().getBooleanExtra("noReturn", false)) pickerFrag.setCancelable(false);
                else pickerFrag.onCancel(new DialogInterface() {
                    @Override
                    public void cancel() {
                        finish();
                    }

                    @Override
                    public void dismiss() {

                    }
                });
                pickerFrag.show(fm, "Gamemode Picker");
            } else {
                String[] listOfNames = getResources().getStringArray(R.array.names);
                // The current base player's game string picks the game type, so characters added
                // to a campaign follow its rules. Stats are rolled with the rand_stat_type
                // preference, defaulting to 4d6 Drop Lowest. A string matching none of the three
                // cases sets no adapter.
                switch (MainActivity.getCurrentBasePlayer().getGameVersion()) {
                    case "D&D 5E" :
                        newCharacter = new Character(Character.Game_Type.DND5E,preferences.getString("rand_stat_type", "4d6 Drop Lowest"));
                        // The name is drawn from the names string array; nextInt(length) keeps the
                        // index in range, e.g. 0 to 49 for 50 names.
                        newCharacter.setPlayerName(listOfNames[Dice.random.nextInt(listOfNames.length)]);
                        newCharacterAdapter = new NewCharacterAdapter(newCharacter.getPlayerName(),
                                newCharacter.getAllStats(), this, this);
                        recyclerView.setAdapter(newCharacterAdapter);
                        break;
                    case "D&D 5e (with Honor rules)" :
                        newCharacter = new Character(Character.Game_Type.DND5E_HONOR, preferences.getString("rand_stat_type", "4d6 Drop Lowest"));
                        newCharacter.setPlayerName(listOfNames[Dice.random.nextInt(listOfNames.length)]);
                        newCharacterAdapter = new NewCharacterAdapter(newCharacter.getPlayerName(),
                                newCharacter.getAllStats(), this, this);
                        recyclerView.setAdapter(newCharacterAdapter);
                        break;
                    case "D&D 5e (with Sanity rules)" :
                        newCharacter = new Character(Character.Game_Type.DND5E_SANITY, preferences.getString("rand_stat_type", "4d6 Drop Lowest"));
                        newCharacter.setPlayerName(listOfNames[Dice.random.nextInt(listOfNames.length)]);
                        newCharacterAdapter = new NewCharacterAdapter(newCharacter.getPlayerName(),
                                newCharacter.getAllStats(), this, this);
                        recyclerView.setAdapter(newCharacterAdapter);
                        break;
                }
                // Marks the character as built so a later onCreate takes the resume branches
                // below.
                getIntent().putExtra("gennedChar", true);
            }
        }
        else if(newCharacter.isDMMode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Set Name of DM/Campaign");

            // Set up the input
            final EditText input = new EditText(this);
            // Specify the type of input expected; this, for example, sets the input as a String

            input.setText("");
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    newCharacter.setPlayerName(input.getText().toString());
                    MainActivity.player.add(newCharacter);
                    Log.v("nameTag", MainActivity.player.get(MainActivity.player.size()-1).getPlayerName());
                    //Remove Default Character
                    if(getIntent().getBooleanExtra("noReturn", false) && MainActivity.player.size()>1)
                        MainActivity.player.remove(0);
                    // Selects the entry just added; adding to [default] under noReturn and
                    // removing index 0 leaves [campaign], so the index is 0.
                    MainActivity.currentPlayer = MainActivity.player.size()-1;
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            if(getIntent().getBooleanExtra("noReturn", false)) builder.setCancelable(false);
            else builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.show();
        }else {
            // A regular character is being resumed: the editor is rebuilt from the stored name and
            // stats.
            newCharacterAdapter = new NewCharacterAdapter(newCharacter.getPlayerName(), newCharacter.getAllStats(), this, this);
            recyclerView.setAdapter(newCharacterAdapter);
        }

    }


    /**
     * Keeps the static character's name in step with edits, so a resumed editor shows the latest
     * name.
     */
    public void updateCharName(String charName) {
        newCharacter.setPlayerName(charName);
    }

    /**
     * The name and stats passed in, as edited, replace those rolled earlier. With DM_REPLY the
     * character joins the current base player's campaign together with a MultipleEquations entry
     * named after it. Otherwise it becomes a new player and the current one.
     */
    public void createCharacterAndFinish(String charName, List<Stat>charStats) {
        newCharacter.setStats(charStats);
        newCharacter.setPlayerName(charName);
        if(getIntent().getBooleanExtra(DM_REPLY, false)) {
            MainActivity.getCurrentBasePlayer().getCharacters().add(newCharacter);
            MainActivity.getCurrentBasePlayer().getButtons().add(new MultipleEquations(newCharacter.getPlayerName()));
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            MainActivity.player.add(newCharacter);

            //Remove Default Character
            if(getIntent().getBooleanExtra("noReturn", false) && MainActivity.player.size()>1)
                MainActivity.player.remove(0);
            // Points at the last index; e.g. adding to [default] under noReturn gives [default,
            // new], index 0 is removed and currentPlayer becomes 0.
            MainActivity.currentPlayer = MainActivity.player.size()-1;
            setResult(RESULT_OK, new Intent());
            finish();
        }

    }
    @Override
    public void onSelectedData(String selectedData) {
        String[] listOfNames = getResources().getStringArray(R.array.names);
        preferences.getString("rand_stat_type", "");

        // The last character of selectedData is a flag and the rest is the game name, e.g. "D&D
        // 5EY" gives "D&D 5E" in DM mode. A name matching no case leaves newCharacter as it was.
        switch (selectedData.substring(0, selectedData.length()-1)) {
            case "D&D 5E" :
                newCharacter = new Character(Character.Game_Type.DND5E,preferences.getString("rand_stat_type", "4d6 Drop Lowest"));
                newCharacter.setPlayerName(listOfNames[Dice.random.nextInt(listOfNames.length)]);
                break;
            case "D&D 5e (with Honor rules)" :
                newCharacter = new Character(Character.Game_Type.DND5E_HONOR, preferences.getString("rand_stat_type", "4d6 Drop Lowest"));
                newCharacter.setPlayerName(listOfNames[Dice.random.nextInt(listOfNames.length)]);
                break;
            case "D&D 5e (with Sanity rules)" :
                newCharacter = new Character(Character.Game_Type.DND5E_SANITY, preferences.getString("rand_stat_type", "4d6 Drop Lowest"));
                newCharacter.setPlayerName(listOfNames[Dice.random.nextInt(listOfNames.length)]);
                break;
        }
        //A trailing 'Y' marks DM mode
        if (selectedData.charAt(selectedData.length()-1)=='Y') {
            // The campaign gets its own character list, seeded with one random-named character
            // using the same game type and stat roll setting.
            newCharacter.setDMMode(true);
            newCharacter.setCharacters(new ArrayList<Character>());
            //Add a starting character with a random name
            newCharacter.getCharacters().add(new Character(newCharacter.getGameType(), preferences.getString("rand_stat_type", "4d6 Drop Lowest")));
            newCharacter.getCharacters().get(0).setPlayerName(listOfNames[Dice.random.nextInt(listOfNames.length)]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Set Name of DM/Campaign");

            // Set up the input
            final EditText input = new EditText(this);
            // Specify the type of input expected; this, for example, sets the input as a String

            input.setText("");
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A blank or whitespace-only name is rejected; rerunning onSelectedData rolls
                    // a new campaign and starter character and shows the dialog again.
                    if(input.getText().toString().trim().isEmpty()) {
                        Toast.makeText(CreateNewCharacterActivity.this, "Please enter a name for your campaign.", Toast.LENGTH_SHORT).show();
                        onSelectedData(selectedData);
                    } else {
                        newCharacter.setPlayerName(input.getText().toString());
                        MainActivity.player.add(newCharacter);
                        Log.v("nameTag", MainActivity.player.get(MainActivity.player.size() - 1).getPlayerName());
                        //Remove Default Character
                        if (getIntent().getBooleanExtra("noReturn", false) && MainActivity.player.size() > 1)
                            MainActivity.player.remove(0);
                        setResult(RESULT_OK, new Intent());
                        // The campaign becomes the current player at the last index of the list.
                        MainActivity.currentPlayer = MainActivity.player.size() - 1;
                        finish();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The picker is shown again only when no real player exists, that is when the
                    // list is empty or its first entry is the default placeholder, whose game
                    // version is the placeholder text.
                    if(MainActivity.player.size()<1||MainActivity.player.get(0).getGameVersion()
                            .equals("THIS IS A DEFAULT CHARACTER. CREATE A NEW ONE.")) {
                        FragmentManager fm = getSupportFragmentManager();
                        GamemodePicker pickerFrag = new GamemodePicker();
                        if(getIntent().getBooleanExtra("noReturn", false)) pickerFrag.setCancelable(false);
                        else pickerFrag.onCancel(new DialogInterface() {
                            @Override
                            public void cancel() {
                                finish();
                            }

                            @Override
                            public void dismiss() {

                            }
                        });
                        pickerFrag.show(fm, "Gamemode Picker");
                    }
                }
            });

            // With noReturn the name dialog can't be dismissed by back or outside taps; otherwise
            // any cancel, the Cancel button included, finishes the activity.
            if(getIntent().getBooleanExtra("noReturn", false)) builder.setCancelable(false);
            else builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.show();
        } else {
            // Any trailing character other than 'Y' lands here, and the editor is shown for the
            // new character.
            newCharacterAdapter = new NewCharacterAdapter(newCharacter.getPlayerName(), newCharacter.getAllStats(), this, this);
            recyclerView.setAdapter(newCharacterAdapter);
        }
        // Set on every selection, so a later onCreate resumes this character rather than showing
        // the picker.
        getIntent().putExtra("gennedChar", true);
    }

    @Override
    public void onBackPressed() {
        // With noReturn the activity is kept and the task is sent to the background, so no result
        // is returned until a character is made.
        if(getIntent().getBooleanExtra("noReturn", false)) moveTaskToBack(true);
        else finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        if(getIntent().getBooleanExtra("noReturn", false)) moveTaskToBack(true);
        else finish();
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult responseCode, @Nullable List<Purchase> purchases) {
        // The purchase flag is stored in the preferences file named after MainActivity.
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        switch (responseCode.getResponseCode()) {
            // A new purchase and one already owned both set import_export_dm and
            // MainActivity.purchasedDMMode to true.
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                prefs.edit().putBoolean("import_export_dm", true).apply();
                MainActivity.purchasedDMMode = true;
                break;
            default:
                // Other codes clear the preference only when MainActivity's flag records no
                // purchase, so a failed later call doesn't undo an earlier success.
                if(!MainActivity.purchasedDMMode) prefs.edit().putBoolean("import_export_dm", false).apply();
                break;
        }
    }
}
