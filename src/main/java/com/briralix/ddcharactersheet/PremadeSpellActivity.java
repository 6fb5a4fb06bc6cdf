/*
 * Shows a searchable, grouped list of spells read from the app's SQLite database in an expandable
 * RecyclerView. Every trigger runs the same rebuild: the first load in onCreate, a submitted
 * search, a cleared search box, or a change in either spinner. The rebuild opens the database and
 * builds PremadeSpellList groups with the builder chosen by the group spinner. It then wraps them
 * in a new PremadeSpellAdapter that takes over the previous adapter's expansion flags, and closes
 * the database. The builders read the search text and the order spinner straight from the views,
 * so those fields must be bound before any rebuild runs. The up arrow leaves with RESULT_CANCELED.
 */
package com.briralix.ddcharactersheet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview.ParcelableString;
import com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview.PremadeSpellAdapter;
import com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview.PremadeSpellList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Its view fields and the current adapter are shared by onCreate, all the listeners and the
 * private builders, and every rebuild runs on the UI thread.
 */
public class PremadeSpellActivity extends AppCompatActivity {
    /**
     * Read by every builder: an empty query means no name filter, and any other text becomes a
     * LIKE pattern.
     */
    SearchView searchView;
    /**
     * Position 0 groups by class, 1 by spell level and any other position alphabetically, checked
     * in that order by each rebuild.
     */
    Spinner groupSpinner;
    /**
     * Position 0 sorts rows by level and any other position by name, in the class and alphabetical
     * builders.
     */
    Spinner orderSpinner;
    RecyclerView recView;
    /**
     * Null until the first successful rebuild. After that it always holds the latest adapter,
     * whose expansion flags the next rebuild hands on.
     */
    PremadeSpellAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any view or action bar call, as with every AppCompatActivity.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premade_select_activity);
        // Needs a theme that provides an action bar, since getSupportActionBar returns null
        // otherwise. The up arrow shown here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These lookups must finish before any rebuild, because the builders read searchView and
        // orderSpinner directly.
        searchView = findViewById(R.id.searchView);
        groupSpinner = findViewById(R.id.premadeGroupSpinner);
        orderSpinner = findViewById(R.id.premadeOrderSpinner);
        recView = findViewById(R.id.premadeRecyclerview);
        // Lays the groups out in one vertical scrolling column.
        LinearLayoutManager lm =  new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(lm);
        // Declared final so the anonymous listener classes below can capture it. Each rebuild asks
        // it for its own database and closes that one afterwards.
        final DatabaseHelper myDbHelper = new DatabaseHelper(this);

        // Both callbacks rebuild the list, but submit filters by the query while a text change
        // reloads only when the box has been emptied.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            // Called when the user confirms the search, at which point searchView.getQuery()
            // already holds the submitted text the builders read.
            public boolean onQueryTextSubmit(String query) {
                SQLiteDatabase db = null;
                try {
                    // Opened anew per rebuild and released in the finally block, so no connection
                    // is held between user actions.
                    db = myDbHelper.getWritableDatabase();

                    List<PremadeSpellList> lists = new ArrayList<>();
                    // Class grouping makes eight groups, one per class name, in this fixed order.
                    // Each one comes from its own query through addSpellsForClass.
                    if(groupSpinner.getSelectedItemPosition() == 0){
                        lists.add(addSpellsForClass(db, "Bard"));
                        lists.add(addSpellsForClass(db, "Cleric"));
                        lists.add(addSpellsForClass(db, "Druid"));
                        lists.add(addSpellsForClass(db, "Paladin"));
                        lists.add(addSpellsForClass(db, "Ranger"));
                        lists.add(addSpellsForClass(db, "Sorcerer"));
                        lists.add(addSpellsForClass(db, "Warlock"));
                        lists.add(addSpellsForClass(db, "Wizard"));
                    } else if(groupSpinner.getSelectedItemPosition() == 1){
                        // Replaces the empty list with the ten level groups built in one query.
                        lists = getSpellListLevel(db);
                    } else {
                        lists = getSpellListAlphabetical(db);
                    }

                    if(adapter != null){
                        // The old adapter's expansion flags go to the new one, so a rebuild does
                        // not reset which groups the user had opened.
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, adapter.getExpanded(), PremadeSpellActivity.this);
                    } else {
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, PremadeSpellActivity.this);
                    }
                    // Swapping in a new adapter redraws the whole list from the new groups.
                    recView.setAdapter(adapter);

                    // Walks the carried-over flags from last to first. It toggles only groups
                    // whose shown state differs from their flag, pairing flag i with group i, so
                    // the new list ends with the same groups open.
                    for(int i = adapter.getExpanded().size() - 1; i >= 0; i--){
                        if(adapter.getExpanded().get(i) != adapter.isGroupExpanded(adapter.getGroups().get(i))){
                            adapter.toggleGroup(adapter.getGroups().get(i));
                        }
                    }
                } catch (Exception e) {
                    // Any failure in opening, querying or building lands here. The old adapter
                    // stays shown and a short toast asks the user to reload.
                    e.printStackTrace();
                    Toast.makeText(PremadeSpellActivity.this, "Something went wrong reading from the database. Try reloading this page.", Toast.LENGTH_SHORT).show();
                } finally {
                    // db stays null if opening failed, so the guard avoids closing a database that
                    // was never opened.
                    if (db != null) db.close();
                }
                // Returning true marks the query as handled, so SearchView does not run its
                // default search action.
                return true;
            }
            public boolean onQueryTextChange(String newText) {
                // Non-empty text returns at once, so typing never queries the database. Only
                // emptying the box reloads, and with an empty query the builders drop their LIKE
                // filter and show everything.
                if(!newText.isEmpty()) return true;

                SQLiteDatabase db = null;
                try {
                    // Same rebuild as on submit, but the query is empty here, so every spell is
                    // loaded.
                    db = myDbHelper.getWritableDatabase();

                    List<PremadeSpellList> lists = new ArrayList<>();
                    if(groupSpinner.getSelectedItemPosition() == 0){
                        lists.add(addSpellsForClass(db, "Bard"));
                        lists.add(addSpellsForClass(db, "Cleric"));
                        lists.add(addSpellsForClass(db, "Druid"));
                        lists.add(addSpellsForClass(db, "Paladin"));
                        lists.add(addSpellsForClass(db, "Ranger"));
                        lists.add(addSpellsForClass(db, "Sorcerer"));
                        lists.add(addSpellsForClass(db, "Warlock"));
                        lists.add(addSpellsForClass(db, "Wizard"));
                    } else if(groupSpinner.getSelectedItemPosition() == 1){
                        lists = getSpellListLevel(db);
                    } else {
                        lists = getSpellListAlphabetical(db);
                    }

                    // Again takes over the previous expansion flags, so clearing a search keeps
                    // the same groups open.
                    if(adapter != null){
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, adapter.getExpanded(), PremadeSpellActivity.this);
                    } else {
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, PremadeSpellActivity.this);
                    }
                    recView.setAdapter(adapter);

                    // Reapplies the carried-over flags to the rebuilt groups, last to first, as in
                    // the submit handler.
                    for(int i = adapter.getExpanded().size() - 1; i >= 0; i--){
                        if(adapter.getExpanded().get(i) != adapter.isGroupExpanded(adapter.getGroups().get(i))){
                            adapter.toggleGroup(adapter.getGroups().get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PremadeSpellActivity.this, "Something went wrong reading from the database. Try reloading this page.", Toast.LENGTH_SHORT).show();
                } finally {
                    if (db != null) db.close();
                }
                // Reports the change as handled by this listener.
                return true;
            }
        });

        // Switching the grouping changes which builder runs and how many groups come back. The
        // current search text still applies.
        groupSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            // Reads the spinner's selected position rather than pos. Both give the same index
            // here, so the shared rebuild code stays unchanged.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase db = null;
                try {
                    db = myDbHelper.getWritableDatabase();

                    List<PremadeSpellList> lists = new ArrayList<>();
                    // Branches on the newly chosen grouping, with position 0 for classes and 1 for
                    // levels.
                    if(groupSpinner.getSelectedItemPosition() == 0){
                        lists.add(addSpellsForClass(db, "Bard"));
                        lists.add(addSpellsForClass(db, "Cleric"));
                        lists.add(addSpellsForClass(db, "Druid"));
                        lists.add(addSpellsForClass(db, "Paladin"));
                        lists.add(addSpellsForClass(db, "Ranger"));
                        lists.add(addSpellsForClass(db, "Sorcerer"));
                        lists.add(addSpellsForClass(db, "Warlock"));
                        lists.add(addSpellsForClass(db, "Wizard"));
                    } else if(groupSpinner.getSelectedItemPosition() == 1){
                        lists = getSpellListLevel(db);
                    } else {
                        lists = getSpellListAlphabetical(db);
                    }

                    // The new adapter receives flags recorded for the previous grouping, which may
                    // have had a different number of groups.
                    if(adapter != null){
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, adapter.getExpanded(), PremadeSpellActivity.this);
                    } else {
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, PremadeSpellActivity.this);
                    }
                    recView.setAdapter(adapter);

                    // Toggles each group whose state differs from its carried-over flag, last to
                    // first.
                    for(int i = adapter.getExpanded().size() - 1; i >= 0; i--){
                        if(adapter.getExpanded().get(i) != adapter.isGroupExpanded(adapter.getGroups().get(i))){
                            adapter.toggleGroup(adapter.getGroups().get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PremadeSpellActivity.this, "Something went wrong reading from the database. Try reloading this page.", Toast.LENGTH_SHORT).show();
                } finally {
                    if (db != null) db.close();
                }
            }
            // Nothing to do when the selection is cleared; the current list stays shown.
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The order choice only reaches the SQL in the class and alphabetical builders, yet the
        // full rebuild runs whatever the grouping.
        orderSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            // The grouping is unchanged here; only the sort key read inside the builders differs.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SQLiteDatabase db = null;
                try {
                    db = myDbHelper.getWritableDatabase();

                    List<PremadeSpellList> lists = new ArrayList<>();
                    // Rebuilds the groups for the current grouping so they pick up the new sort
                    // key.
                    if(groupSpinner.getSelectedItemPosition() == 0){
                        lists.add(addSpellsForClass(db, "Bard"));
                        lists.add(addSpellsForClass(db, "Cleric"));
                        lists.add(addSpellsForClass(db, "Druid"));
                        lists.add(addSpellsForClass(db, "Paladin"));
                        lists.add(addSpellsForClass(db, "Ranger"));
                        lists.add(addSpellsForClass(db, "Sorcerer"));
                        lists.add(addSpellsForClass(db, "Warlock"));
                        lists.add(addSpellsForClass(db, "Wizard"));
                    } else if(groupSpinner.getSelectedItemPosition() == 1){
                        lists = getSpellListLevel(db);
                    } else {
                        lists = getSpellListAlphabetical(db);
                    }

                    // Takes over the existing expansion flags so a re-sort leaves open groups
                    // open.
                    if(adapter != null){
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, adapter.getExpanded(), PremadeSpellActivity.this);
                    } else {
                        adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, PremadeSpellActivity.this);
                    }
                    recView.setAdapter(adapter);

                    // Restores each group's open or closed state after the re-sort.
                    for(int i = adapter.getExpanded().size() - 1; i >= 0; i--){
                        if(adapter.getExpanded().get(i) != adapter.isGroupExpanded(adapter.getGroups().get(i))){
                            adapter.toggleGroup(adapter.getGroups().get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PremadeSpellActivity.this, "Something went wrong reading from the database. Try reloading this page.", Toast.LENGTH_SHORT).show();
                } finally {
                    if (db != null) db.close();
                }
            }
            // No selection means no change to the list.
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Prepares the database before the first load below. The listeners set up above run only
        // after onCreate returns, so they too see it prepared.
        myDbHelper.initializeDataBase();

        // First load, run once while the activity is created, with an empty search and the
        // spinners' default positions.
        SQLiteDatabase db = null;
        try {
            db = myDbHelper.getWritableDatabase();

            List<PremadeSpellList> lists = new ArrayList<>();
            // With default spinner positions this takes the class-grouping branch.
            if(groupSpinner.getSelectedItemPosition() == 0){
                lists.add(addSpellsForClass(db, "Bard"));
                lists.add(addSpellsForClass(db, "Cleric"));
                lists.add(addSpellsForClass(db, "Druid"));
                lists.add(addSpellsForClass(db, "Paladin"));
                lists.add(addSpellsForClass(db, "Ranger"));
                lists.add(addSpellsForClass(db, "Sorcerer"));
                lists.add(addSpellsForClass(db, "Warlock"));
                lists.add(addSpellsForClass(db, "Wizard"));
            } else if(groupSpinner.getSelectedItemPosition() == 1){
                lists = getSpellListLevel(db);
            } else {
                lists = getSpellListAlphabetical(db);
            }

            // adapter is still null on a fresh creation, so the second branch normally runs.
            if(adapter != null){
                adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, adapter.getExpanded(), PremadeSpellActivity.this);
            } else {
                adapter = new PremadeSpellAdapter(PremadeSpellActivity.this, lists, PremadeSpellActivity.this);
            }
            recView.setAdapter(adapter);

            // With a fresh adapter this loop only syncs the new adapter's own flags with what it
            // shows.
            for(int i = adapter.getExpanded().size() - 1; i >= 0; i--){
                if(adapter.getExpanded().get(i) != adapter.isGroupExpanded(adapter.getGroups().get(i))){
                    adapter.toggleGroup(adapter.getGroups().get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure here the list stays empty, since no adapter was set.
            Toast.makeText(PremadeSpellActivity.this, "Something went wrong reading from the database. Try reloading this page.", Toast.LENGTH_SHORT).show();
        } finally {
            // Closes this connection even when the load threw.
            if (db != null) db.close();
        }
    }

    /**
     * Builds one group named after the class, holding every spell whose class column is true,
     * labelled with its level.
     */
    private PremadeSpellList addSpellsForClass(SQLiteDatabase db, String className){
        // The group title is the class name as passed, and its items start as an empty list that
        // the loop fills.
        PremadeSpellList list = new PremadeSpellList(className, new ArrayList<ParcelableString>());
        Cursor cursor;

        // An empty search box selects the query without a name filter.
        if(searchView.getQuery().toString().isEmpty()){
            // Tests the column named "is" plus the class name, for example isWizard for "Wizard",
            // as a truth value, and SQLite keeps rows where it is nonzero. Order spinner position
            // 0 sorts by level, any other position by name.
            cursor = db.rawQuery("select name, level from spells where is" + className + " order by " + ((orderSpinner.getSelectedItemPosition() == 0) ? "level" : "name") + " asc", new String[]{});
        } else {
            // The search text is bound as a parameter wrapped in % on both sides, so it matches
            // anywhere in the name. For example "ight" matches "Light". SQLite's LIKE ignores
            // ASCII case by default, and any % or _ the user types acts as a wildcard.
            cursor = db.rawQuery("select name, level from spells where is" + className + " and name like ? order by " + ((orderSpinner.getSelectedItemPosition() == 0) ? "level" : "name") + " asc", new String[]{"%" + searchView.getQuery().toString() + "%"});
        }
        // Column 0 is the name and column 1 the level, matching the select list order.
        while(cursor.moveToNext()){
            int lvl = cursor.getInt(1);
            // Level 0 and any negative level count as cantrips. For example the row ("Shield", 1)
            // becomes "Shield (Level 1)" and ("Light", 0) becomes "Light (Cantrip)".
            if(lvl > 0){
                list.getItems().add(new ParcelableString(cursor.getString(0) + " (Level " + lvl + ")"));
            } else {
                list.getItems().add(new ParcelableString(cursor.getString(0) + " (Cantrip)"));
            }
        }
        // Closed before returning so each of the eight per-class calls frees its cursor.
        cursor.close();

        return list;
    }

    /**
     * Loads spells from every class in one query and sorts them into five fixed letter ranges by
     * the first character of the name.
     */
    private List<PremadeSpellList> getSpellListAlphabetical(SQLiteDatabase db){
        List<PremadeSpellList> list = new ArrayList<>();
        // Indexes 0 to 4 of this list are the buckets the loop below writes to by position, so
        // this order must match the branch order.
        list.add(new PremadeSpellList("A-C", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("D-F", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("G-L", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("M-P", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Q-Z", new ArrayList<ParcelableString>()));

        Cursor cursor;

        // Same rule as the class builder: no search text means no name filter.
        if(searchView.getQuery().toString().isEmpty()) {
            // Rows sorted by level keep that order inside each letter bucket, since the loop only
            // appends.
            cursor = db.rawQuery("select name, level from spells order by " + ((orderSpinner.getSelectedItemPosition() == 0) ? "level" : "name") + " asc", new String[]{});
        } else {
            // Filters by name anywhere in the text, and sorts by level or name as the order
            // spinner says.
            cursor = db.rawQuery("select name, level from spells where name like ? order by " + ((orderSpinner.getSelectedItemPosition() == 0) ? "level" : "name") + " asc", new String[]{"%" + searchView.getQuery().toString() + "%"});
        }
        // Each row is appended to exactly one bucket, or none if its first character fits no
        // range.
        while(cursor.moveToNext()){
            int lvl = cursor.getInt(1);
            // Compares the raw first character by its UTF-16 code. Anything below 'D', including
            // digits and punctuation, lands in A-C. A name starting with a lowercase letter or a
            // character above 'Z' matches no branch and is skipped. For example "Mage Hand" starts
            // with 'M' and goes to index 3, M-P.
            if(cursor.getString(0).charAt(0) <= 'C'){
                if(lvl > 0){
                    list.get(0).getItems().add(new ParcelableString(cursor.getString(0) + " (Level " + lvl + ")"));
                } else {
                    list.get(0).getItems().add(new ParcelableString(cursor.getString(0) + " (Cantrip)"));
                }
            } else if(cursor.getString(0).charAt(0) >= 'D' && cursor.getString(0).charAt(0) <= 'F'){
                if(lvl > 0){
                    list.get(1).getItems().add(new ParcelableString(cursor.getString(0) + " (Level " + lvl + ")"));
                } else {
                    list.get(1).getItems().add(new ParcelableString(cursor.getString(0) + " (Cantrip)"));
                }
            } else if(cursor.getString(0).charAt(0) >= 'G' && cursor.getString(0).charAt(0) <= 'L'){
                if(lvl > 0){
                    list.get(2).getItems().add(new ParcelableString(cursor.getString(0) + " (Level " + lvl + ")"));
                } else {
                    list.get(2).getItems().add(new ParcelableString(cursor.getString(0) + " (Cantrip)"));
                }
            } else if(cursor.getString(0).charAt(0) >= 'M' && cursor.getString(0).charAt(0) <= 'P'){
                if(lvl > 0){
                    list.get(3).getItems().add(new ParcelableString(cursor.getString(0) + " (Level " + lvl + ")"));
                } else {
                    list.get(3).getItems().add(new ParcelableString(cursor.getString(0) + " (Cantrip)"));
                }
            } else if(cursor.getString(0).charAt(0) >= 'Q' && cursor.getString(0).charAt(0) <= 'Z'){
                if(lvl > 0){
                    list.get(4).getItems().add(new ParcelableString(cursor.getString(0) + " (Level " + lvl + ")"));
                } else {
                    list.get(4).getItems().add(new ParcelableString(cursor.getString(0) + " (Cantrip)"));
                }
            }
        }
        // Released once all rows are sorted into buckets.
        cursor.close();

        return list;
    }

    /**
     * Groups every spell by its level into ten fixed groups, using the level value itself as the
     * group index.
     */
    private List<PremadeSpellList> getSpellListLevel(SQLiteDatabase db){
        List<PremadeSpellList> list = new ArrayList<>();
        // Index 0 holds cantrips and index n holds level n, which the loop relies on when it
        // indexes by level.
        list.add(new PremadeSpellList("Cantrips", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 1 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 2 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 3 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 4 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 5 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 6 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 7 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 8 Spells", new ArrayList<ParcelableString>()));
        list.add(new PremadeSpellList("Level 9 Spells", new ArrayList<ParcelableString>()));

        Cursor cursor;

        // An empty search means every spell is loaded.
        if(searchView.getQuery().toString().isEmpty()) {
            // Has no ORDER BY, so rows are appended in whatever order SQLite returns them, and the
            // order spinner plays no part here.
            cursor = db.rawQuery("select name, level from spells", new String[]{});
        } else {
            // Same substring LIKE filter as the other builders.
            cursor = db.rawQuery("select name, level from spells where name like ?", new String[]{"%" + searchView.getQuery().toString() + "%"});
        }
        while(cursor.moveToNext()){
            // Levels must lie between 0 and 9. For example level 4 goes to "Level 4 Spells" at
            // index 4. A negative level or one above 9 makes list.get throw
            // IndexOutOfBoundsException, which ends the rebuild in the caller's catch with its
            // toast.
            int lvl = cursor.getInt(1);
            if(lvl > 0){
                // Labelled "(Level n)" in the group whose index equals n.
                list.get(lvl).getItems().add(new ParcelableString(cursor.getString(0) + " (Level " + lvl + ")"));
            } else {
                // Only a level of 0 reaches this branch without throwing, and it lands in
                // "Cantrips".
                list.get(lvl).getItems().add(new ParcelableString(cursor.getString(0) + " (Cantrip)"));
            }
        }
        // Closed before the grouped lists are handed back.
        cursor.close();

        return list;
    }

    /**
     * Builds four groups of weapon entries in a fixed order: 13 simple melee, 4 simple ranged, 22
     * martial melee and 4 martial ranged. Each ButtonEquation gets a flag, two formula strings,
     * two empty strings, the weapon name and then a run of tag strings.
     */
    private List<ButtonGroup> createEquationList(){
        List<ButtonGroup> list = new ArrayList<>();

        ButtonEquation eq1_0 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d4[rdt] + Str Mod[rdt]", "", "", "Club", "Bludgeoning", "Melee Weapon", "Mundane Weapon", "Simple Weapon", "Light");
        // Finesse weapons put "Finesse Mod" in both formulas where the others use "Str Mod" or
        // "Dex Mod".
        ButtonEquation eq1_1 = new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d4[rdt]+Finesse Mod[rdt]", "", "", "Dagger", "Piercing", "Melee Weapon", "Mundane Weapon", "Simple Weapon", "Finesse", "Light", "Thrown");
        ButtonEquation eq1_2 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Greatclub", "Bludgeoning", "Melee Weapon", "Mundane Weapon", "Simple Weapon", "Two-handed");
        ButtonEquation eq1_3 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Handaxe", "Slashing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Light", "Thrown");
        ButtonEquation eq1_4 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Javelin", "Piercing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown");
        ButtonEquation eq1_5 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d4[rdt] + Str Mod[rdt]", "", "", "Light Hammer", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Light");
        ButtonEquation eq1_6 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Mace", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon");
        // Versatile weapons appear twice, as a one-handed and a two-handed entry whose damage dice
        // differ, here 1d6 against 1d8.
        ButtonEquation eq1_7 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Quarterstaff (One-handed)", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Versatile");
        ButtonEquation eq1_8 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Quarterstaff (Two-handed)",  "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Versatile", "Two-handed");
        ButtonEquation eq1_9 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d4[rdt] + Str Mod[rdt]", "", "", "Sickle", "Slashing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Light");
        ButtonEquation eq1_10 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Spear (One-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Versatile");
        ButtonEquation eq1_11 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Spear (Two-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Simple Weapon",  "Thrown", "Versatile", "Two-handed");
        // Uses the fixed string "1[rdt]" instead of a dice term, as the Blowgun entry does later.
        ButtonEquation eq1_12 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1[rdt]", "", "", "Unarmed Strike", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Light");

        // The group receives the 13 entries above as varargs in this order.
        list.add(new ButtonGroup("Simple Melee Weapons", eq1_0, eq1_1, eq1_2, eq1_3, eq1_4, eq1_5, eq1_6, eq1_7, eq1_8, eq1_9, eq1_10, eq1_11, eq1_12));

        // Ranged entries use "Dex Mod" in both formulas, except the Dart, which uses "Finesse
        // Mod".
        ButtonEquation eq2_0 = new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d8[rdt] + Dex Mod[rdt]", "", "", "Crossbow, light", "Piercing", "Ranged Attack", "Mundane Weapon", "Simple Weapon", "Loading", "Two-handed");
        ButtonEquation eq2_1 = new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d4[rdt] + Finesse Mod[rdt]", "", "", "Dart", "Piercing", "Ranged Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Finesse");
        ButtonEquation eq2_2 = new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d6[rdt] + Dex Mod[rdt]", "", "", "Shortbow", "Piercing", "Ranged Attack", "Mundane Weapon", "Simple Weapon", "Two-handed");
        ButtonEquation eq2_3 = new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d4[rdt] + Dex Mod[rdt]", "", "", "Sling", "Bludgeoning", "Ranged Attack", "Mundane Weapon", "Simple Weapon");

        // Four simple ranged entries.
        list.add(new ButtonGroup("Simple Ranged Weapons", eq2_0, eq2_1, eq2_2, eq2_3));

        // Martial melee entries follow the same argument layout, with "Martial Weapon" in place of
        // "Simple Weapon" among the tags.
        ButtonEquation eq3_0 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Battleaxe (One-handed)", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile");
        ButtonEquation eq3_1 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Battleaxe (Two-handed)", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile", "Two-handed");
        ButtonEquation eq3_2 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Flail", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon");
        ButtonEquation eq3_3 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Glaive", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Reach", "Two-handed");
        ButtonEquation eq3_4 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d12[rdt] + Str Mod[rdt]", "", "", "Greataxe", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed");
        // Greatsword and Maul roll two dice, 2d6, rather than a single die.
        ButtonEquation eq3_5 = new ButtonEquation(true, "1d20 + Str Mod + PB", "2d6[rdt] + Str Mod[rdt]", "", "", "Greatsword", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed");
        ButtonEquation eq3_6 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Halberd", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Reach", "Two-handed");
        ButtonEquation eq3_7 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d12[rdt] + Str Mod[rdt]", "", "", "Lance", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Reach", "Special");
        ButtonEquation eq3_8 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Longsword (One-handed)", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile");
        ButtonEquation eq3_9 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Longsword (Two-handed)", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile", "Two-handed");
        ButtonEquation eq3_10 = new ButtonEquation(true, "1d20 + Str Mod + PB", "2d6[rdt] + Str Mod[rdt]", "", "", "Maul", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed");
        ButtonEquation eq3_11 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Morningstar", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon");
        ButtonEquation eq3_12 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Pike", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Reach", "Two-handed");
        ButtonEquation eq3_13 = new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d8[rdt] + Finesse Mod[rdt]", "", "", "Rapier", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Finesse");
        ButtonEquation eq3_14 = new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d6[rdt] + Finesse Mod[rdt]", "", "", "Scimitar", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Finesse", "Light");
        ButtonEquation eq3_15 = new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d6[rdt] + Finesse Mod[rdt]", "", "", "Shortsword", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Finesse", "Light");
        ButtonEquation eq3_16 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Trident (One-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Thrown", "Versatile");
        ButtonEquation eq3_17 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Trident (Two-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Thrown", "Versatile");
        ButtonEquation eq3_18 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "War Pick", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon");
        ButtonEquation eq3_19 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Warhammer (One-handed)", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile");
        ButtonEquation eq3_20 = new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Warhammer (Two-handed)", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile");
        ButtonEquation eq3_21 = new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d8[rdt] + Finesse Mod[rdt]", "", "", "Whip", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Finesse", "Reach");

        // The 22 martial melee entries, eq3_0 through eq3_21, passed in order.
        list.add(new ButtonGroup("Martial Melee Weapons", eq3_0, eq3_1, eq3_2, eq3_3, eq3_4, eq3_5, eq3_6, eq3_7, eq3_8, eq3_9, eq3_10, eq3_11, eq3_12, eq3_13, eq3_14, eq3_15, eq3_16, eq3_17, eq3_18, eq3_19, eq3_20, eq3_21));

        // Its damage string is the fixed "1[rdt]" plus "Dex Mod[rdt]", with no dice term.
        ButtonEquation eq4_0 = new ButtonEquation(true, "1d20 + Dex Mod + PB", "1[rdt] + Dex Mod[rdt]", "", "", "Blowgun", "Piercing", "Ranged Attack", "Mundane Weapon", "Martial Weapon", "Loading");
        ButtonEquation eq4_1 = new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d6[rdt] + Dex Mod[rdt]", "", "", "Crossbow, hand", "Piercing", "Ranged Attack", "Mundane Weapon", "Martial Weapon", "Loading", "Light");
        ButtonEquation eq4_2 = new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d10[rdt] + Dex Mod[rdt]", "", "", "Crossbow, heavy", "Piercing", "Ranged Attack", "Mundane Weapon", "Martial Weapon", "Loading", "Heavy", "Two-handed");
        ButtonEquation eq4_3 = new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d8[rdt] + Dex Mod[rdt]", "", "", "Longbow", "Piercing", "Ranged Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed");

        // Four martial ranged entries, added last.
        list.add(new ButtonGroup("Martial Ranged Weapons", eq4_0, eq4_1, eq4_2, eq4_3));

        // The caller gets the groups in the order they were added above.
        return list;
    }

    /** Helper method to make List<String> easier to compose in the code */
    private List<String> makeTagStringList(String... args){
        // Copies the varargs in order into a new mutable ArrayList. No arguments give an empty
        // list, and null elements are kept as they are.
        List<String> list = new ArrayList<>();
        for(String s : args){
            list.add(s);
        }
        return list;
    }

    /**
     * When the up arrow of the action bar is pressed, return to the previous activity
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The calling activity's onActivityResult sees RESULT_CANCELED, so leaving through the up
        // arrow reads as backing out without a choice.
        setResult(RESULT_CANCELED);
        // Closes this screen rather than navigating to a parent, so the user returns to whatever
        // started it.
        finish();
        // Returning true tells the framework the up navigation was handled here.
        return true;
    }
}
