/*
 * Child row of the premade-spells list that shows one spell name and, when tapped, loads that
 * spell from the SQLite database and adds it to the current character. The click reads the spell's
 * row by name and its linked equation rows by id, builds ButtonEquation objects and a Spell, links
 * each equation back to the spell, adds the spell to MainActivity's current player, then sets an
 * OK result with the spell level and finishes the activity. Any exception along the way shows a
 * toast instead, and the finally block closes the cursors and the database in both cases.
 */
package com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briralix.ddcharactersheet.ButtonEquation;
import com.briralix.ddcharactersheet.DatabaseHelper;
import com.briralix.ddcharactersheet.MainActivity;
import com.briralix.ddcharactersheet.R;
import com.briralix.ddcharactersheet.Spell;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PremadeSpellNameViewHolder extends ChildViewHolder {

    private TextView spellNameView;
    private ConstraintLayout button;
    private Context context;
    private Activity activity;

    public PremadeSpellNameViewHolder(View itemView, Context context, Activity activity) {
        super(itemView);
        spellNameView = itemView.findViewById(R.id.premadeTextView);
        button = itemView.findViewById(R.id.premadeEntryConstraint);
        this.context = context;
        this.activity = activity;
    }

    /**
     * The listener is replaced on every bind, because holders are recycled between different
     * spells.
     */
    public void bind(final String spellName, final int position) {
        spellNameView.setText(spellName);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new helper is created on each tap, and initializeDataBase runs before a
                // database is opened.
                DatabaseHelper helper = new DatabaseHelper(context);
                helper.initializeDataBase();
                SQLiteDatabase db = null;
                Cursor c = null;
                Cursor ce = null;
                try {
                    String spellName = "";
                    String spellSchool = "";
                    boolean spellRitual = false;
                    boolean spellV = false;
                    boolean spellS = false;
                    boolean spellM = false;
                    boolean spellC = false;
                    boolean spellBox = false;
                    String spellMaterials = "";
                    String spellRange = "";
                    String spellCast = "";
                    String spellDuration = "";
                    String spellSource = "";
                    int spellLevel = 0;
                    List<Integer> equationIds = new ArrayList<>();
                    db = helper.getWritableDatabase();

                    // Anything from the first parenthesis on is dropped before the lookup, so a
                    // shown name like "Abc (1st)" is searched as "Abc".
                    c = db.rawQuery("select * from spells where name = ?", new String[] {spellNameView.getText().toString().split("\\(")[0].trim()});
                    // If no row matches, the reads below throw and the catch block shows the
                    // toast.
                    c.moveToNext();
                    // Columns are read by position, so this code depends on the spells table's
                    // column order: 1 name, 2 school code, 3 to 8 flags stored as integers, 9 to
                    // 13 text, and 30 level.
                    spellName = c.getString(1);
                    spellSchool = intToSchool(c.getInt(2));
                    spellRitual = c.getInt(3) != 0;
                    spellV = c.getInt(4) != 0;
                    spellS = c.getInt(5) != 0;
                    spellM = c.getInt(6) != 0;
                    spellC = c.getInt(7) != 0;
                    spellBox = c.getInt(8) != 0;
                    spellMaterials = c.getString(9);
                    spellRange = c.getString(10);
                    // A stored range of ": Self" is shown as plain "Self".
                    if (spellRange.equals(": Self")) {
                        spellRange = "Self";
                    }
                    spellCast = c.getString(11);

                    // Capitalize first character of cast string
                    if (spellCast.length() > 1) {
                        spellCast = Character.toUpperCase(spellCast.charAt(0)) + spellCast.substring(1);
                    }
                    spellDuration = c.getString(12);
                    spellSource = c.getString(13);
                    spellLevel = c.getInt(30);
                    // Columns 14 to 21 hold up to eight equation ids; null columns are skipped, so
                    // a spell with two linked equations yields two ids.
                    for (int col = 14; col < 22; col++) {
                        if (!c.isNull(col)) {
                            equationIds.add(c.getInt(col));
                        }
                    }

                    // The cursor is closed before the equation queries start; the finally block
                    // closes it again only if it is reached first.
                    c.close();

                    List<ButtonEquation> eqs = new ArrayList<>();

                    for (int i = 0; i < equationIds.size(); i++) {
                        // Each id comes from an integer column, so it is concatenated into the
                        // query as a number, and the ce cursor is reopened for every id.
                        ce = db.rawQuery("select * from equations where id = " + equationIds.get(i), new String[] {});
                        ce.moveToNext();
                        // Column 7 holds comma-separated highlight terms, and each is trimmed: "a,
                        // b" becomes ["a", "b"].
                        String[] highlightString = ce.getString(7).split(",");
                        for (int j = 0; j < highlightString.length; j++) {
                            highlightString[j] = highlightString[j].trim();
                        }
                        ArrayList<String> highlights = new ArrayList<String>(Arrays.asList(highlightString));

                        // Arguments come from columns 2 (as a boolean), 3, 4 and 5, an empty
                        // string, then columns 1, 6 and 8, followed by the highlights.
                        ButtonEquation eq = new ButtonEquation(ce.getInt(2) != 0, ce.getString(3), ce.getString(4),
                                ce.getString(5), "", ce.getString(1), ce.getString(6), ce.getString(8), highlights);
                        eqs.add(eq);

                        ce.close();
                    }

                    Spell spell = new Spell(spellLevel, eqs, spellName, spellSource, spellRange, spellMaterials, spellSchool,
                            "", spellDuration, spellCast, spellV, spellS, spellM, spellBox, spellRitual, spellC);
                    // The school list is filled after construction, before the spell is handed to
                    // the character.
                    spell.initializeSchoolsList();

                    // Set the owner spell for the equations
                    for (int i = 0; i < eqs.size(); i++) {
                        eqs.get(i).setOwnerSpell(spell);
                    }

                    com.briralix.ddcharactersheet.Character current = MainActivity.getCurrentPlayer();
                    // The spell is filed under its own level on the character MainActivity returns
                    // as current.
                    current.addSpell(spell, spell.getLevel());
                    Intent data = new Intent();
                    data.putExtra("spellLevel", spell.getLevel());
                    // The caller receives the level under spellLevel, and finish closes this
                    // picker so that result is delivered.
                    activity.setResult(MainActivity.RESULT_OK, data);
                    activity.finish();
                }
                catch(Exception exception) {
                    // On failure no result is set and the activity stays open, so the user can try
                    // again.
                    exception.printStackTrace();
                    Toast.makeText(context, "Something went wrong reading from the database. Try reloading this page.", Toast.LENGTH_SHORT).show();
                }
                finally {
                    if(c != null) {
                        c.close();
                    }

                    if(ce != null) {
                        ce.close();
                    }

                    if(db != null) {
                        db.close();
                    }
                }
            }
        });
    }

    /**
     * Maps a stored school code to its name; 4 and any code not listed, such as 9, fall to the
     * default and give Evocation.
     */
    private String intToSchool(int i) {
        switch(i) {
            case 0:
                return "Abjuration";
            case 1:
                return "Conjuration";
            case 2:
                return "Divination";
            case 3:
                return "Enchantment";
            case 5:
                return "Illusion";
            case 6:
                return "Necromancy";
            case 7:
                return "Transmutation";
            default:
                return "Evocation";
        }
    }
}
