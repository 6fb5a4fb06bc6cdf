/*
 * Drives the Spells tab of a freshly created character through Robolectric, using App helpers to
 * tap rows, type into fields, follow launched activities and hand their results back to
 * MainActivity. The first test builds a custom level-1 spell by hand. It attaches a roll, prepares
 * the spell, casts it one level higher, edits the roll and then deletes the spell. The second test
 * adds a spell from the premade list after browsing groups, switching the group spinner and
 * searching. Each test checks what was saved through App.saved() as well as what the lists show.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.IntConsumer;

/** J10: the Spells tab. */
@RunWith(RobolectricTestRunner.class)
public class SpellsTest {

    /**
     * Adapter positions in the Spells tab list: LEVEL_1 is the level-1 header and SPELL is the row
     * directly below it once that header is expanded.
     */
    private static final int LEVEL_1 = 1, SPELL = 2, ADD_ROW = 3;

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void customSpellIsEditedPreparedRolledAndDeleted() throws Exception {
        MainActivity main = App.withCharacter();
        RecyclerView spells = App.tabList(main, 3);
        // Tapping the level-1 header adds exactly one row, so the count goes from 10 to 11.
        assertEquals(10, spells.getAdapter().getItemCount());
        App.row(spells, LEVEL_1).performClick();
        App.idle();
        assertEquals(11, spells.getAdapter().getItemCount());
        // The total is 4 and the remaining count is 3, so the saved level can be checked for max 4
        // and current 3.
        App.type(spells, LEVEL_1, R.id.slotTotalEditText, "4");
        App.type(spells, LEVEL_1, R.id.slotRemainingEditText, "3");

        App.row(spells, SPELL).findViewById(R.id.addEqImageButton).performClick();
        App.choose("Add Custom Spell");
        App.type(spells, SPELL, R.id.spellNameEditText, "Frost Lance");
        ((Spinner) App.row(spells, SPELL).findViewById(R.id.schoolSpinner)).setSelection(4);
        App.row(spells, SPELL);
        App.type(spells, SPELL, R.id.castingEditText, "1 action");
        App.type(spells, SPELL, R.id.rangeEditText, "60 feet");
        App.type(spells, SPELL, R.id.componentEditText, "a shard of ice");
        App.type(spells, SPELL, R.id.durationEditText, "Instantaneous");
        App.type(spells, SPELL, R.id.spellDescriptionEditText, "A spear of ice strikes.");
        // Ticks V, S, M, ritual and concentration, so the single assertion further down must see
        // all five set.
        for (int box : new int[] {R.id.vCheckBox, R.id.sCheckBox, R.id.mCheckBox, R.id.ritualCheckBox, R.id.concentrationCheckBox}) {
            App.tap(App.row(spells, SPELL).findViewById(box));
        }

        RecyclerView rolls = App.row(spells, SPELL).findViewById(R.id.spellButtonRecyclerView);
        // With no rolls yet, the first row of the spell's roll list opens AddEquations, where the
        // spell-bonus field is shown for spell rolls.
        App.row(rolls, 0).performClick();
        AddEquations add = App.follow(main, AddEquations.class);
        assertEquals(View.VISIBLE, add.findViewById(R.id.eqSpellBonusText).getVisibility());
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Lance");
        ((EditText) add.findViewById(R.id.eq1EditText)).setText("1d8[cold]");
        ((EditText) add.findViewById(R.id.eqSpellBonusText)).setText("1d8");
        add.findViewById(R.id.confirmEqButton).performClick();
        App.returnResult(main, add);
        // Preparing the spell adds it to the list on tab 0, taking that list's count to 2.
        App.tap(App.row(spells, SPELL).findViewById(R.id.preparedCheckBox));
        assertEquals(2, App.tabList(main, 0).getAdapter().getItemCount());

        Character saved = App.saved().get(0);
        // Index 1 of the saved spell list holds the level-1 class whose slots were typed above.
        SpellClass level1 = saved.getSpells().get(1);
        assertEquals(4, level1.getMaxSlots());
        assertEquals(3, level1.getCurrentSlots());
        Spell lance = level1.getSpells().get(0);
        assertEquals("Frost Lance", lance.getName());
        assertEquals("Evocation", lance.getSchool());
        assertEquals("1 action", lance.getCastingTime());
        assertEquals("60 feet", lance.getRange());
        assertEquals("a shard of ice", lance.getComponents());
        assertEquals("Instantaneous", lance.getDuration());
        assertEquals("A spear of ice strikes.", lance.getDescription());
        assertTrue(lance.isV() && lance.isS() && lance.isM() && lance.isRitual() && lance.isConcentration());
        assertTrue(lance.isPrepared());
        assertEquals("1d8", lance.getEquations().get(0).getSpellScale());

        // The tab list and the roll list are looked up again before the roll row is tapped.
        spells = App.tabList(main, 3);
        rolls = App.row(spells, SPELL).findViewById(R.id.spellButtonRecyclerView);
        // With a roll now defined, tapping it asks for extra levels before rolling; one extra
        // level is entered so the "1d8" scale applies once.
        App.row(rolls, 0).performClick();
        App.idle();
        OptionalModActivity levels = App.follow(main, OptionalModActivity.class);
        ((EditText) levels.findViewById(R.id.extraLevelsEditText)).setText("1");
        levels.findViewById(R.id.optionalModConfirmButton).performClick();
        App.returnResult(main, levels);
        // The third result line starts with the damage type, which reads "Cold" although the roll
        // was typed as "[cold]".
        assertEquals("Cold", App.rollResult(main)[2].split(":")[0]);

        App.row(rolls, 0).performLongClick();
        App.choose("Edit");
        AddEquations edit = App.follow(main, AddEquations.class);
        // The edit screen opens with the saved spell scale already filled in, and renaming the
        // roll keeps that scale.
        assertEquals("1d8", ((EditText) edit.findViewById(R.id.eqSpellBonusText)).getText().toString());
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("Frost Spear");
        edit.findViewById(R.id.confirmEqButton).performClick();
        App.returnResult(main, edit);
        ButtonEquation edited = App.saved().get(0).getSpells().get(1).getSpells().get(0).getEquations().get(0);
        assertEquals("Frost Spear", edited.getName());
        assertEquals("1d8", edited.getSpellScale());

        spells = App.tabList(main, 3);
        App.row(spells, SPELL).findViewById(R.id.spellDeleteImageButton).performClick();
        App.choose("Delete");
        App.confirm();
        assertEquals(1, App.saved().get(0).getSpells().get(1).getSpells().size());
        // Deleting the prepared spell takes the tab-0 list back from 2 rows to 1.
        assertEquals(1, App.tabList(main, 0).getAdapter().getItemCount());
    }

    /**
     * Returns the text shown in a premade-list row's label, which reads "Name (Level n)" or "Name
     * (Cantrip)".
     */
    private static String entry(RecyclerView list, int position) {
        return ((TextView) App.row(list, position).findViewById(R.id.premadeTextView)).getText().toString();
    }

    @Test
    public void premadeSpellsAreBrowsedSearchedAndAdded() throws Exception {
        MainActivity main = App.withCharacter();
        RecyclerView spells = App.tabList(main, 3);
        // Expands the header at position 3 so its add button appears on row 4, and the premade
        // spell is then saved under level index 3.
        App.row(spells, 3).performClick();
        App.row(spells, 4).findViewById(R.id.addEqImageButton).performClick();
        App.choose("Add Premade Spell");
        PremadeSpellActivity premade = App.follow(main, PremadeSpellActivity.class);
        RecyclerView list = premade.findViewById(R.id.premadeRecyclerview);

        // Only the 8 group rows show at first; expanding group 7 puts its spells right after it,
        // from position 8 on.
        assertEquals(8, list.getAdapter().getItemCount());
        App.row(list, 7).performClick();
        assertEquals("Ember Dart (Cantrip)", entry(list, 8));
        assertEquals("Sunburst Orb (Level 3)", entry(list, 13));
        final RecyclerView groups = list;
        // Rows with no group arrow are spell entries, and row 7 is the one expanded group; every
        // other group's arrow must have rotationX 0.
        IntConsumer collapsedArrowsFlat = position -> {
            View arrow = groups.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.premadeGroupImageView);
            assertTrue(arrow == null || position == 7 || arrow.getRotationX() == 0);
        };
        int last = list.getAdapter().getItemCount() - 1;
        // Runs the arrow check over every position going down, then up, then down again.
        App.rowByRow(list, 0, last, collapsedArrowsFlat);
        App.rowByRow(list, last, 0, collapsedArrowsFlat);
        App.rowByRow(list, 0, last, collapsedArrowsFlat);

        ((Spinner) premade.findViewById(R.id.premadeGroupSpinner)).setSelection(1);
        App.idle();
        // With group spinner position 1, the list has 10 rows, and expanding group 2 shows two
        // level-2 spells at positions 3 and 4.
        assertEquals(10, list.getAdapter().getItemCount());
        App.row(list, 2).performClick();
        assertEquals("Thunder Ring (Level 2)", entry(list, 3));
        assertEquals("Veil of Mist (Level 2)", entry(list, 4));

        ((Spinner) premade.findViewById(R.id.premadeGroupSpinner)).setSelection(2);
        App.idle();
        ((SearchView) premade.findViewById(R.id.searchView)).setQuery("orb", true);
        App.idle();
        // The "orb" search under spinner position 2 leaves 5 rows; expanding row 4 adds its single
        // match at row 5, which is tapped to add it.
        assertEquals(5, list.getAdapter().getItemCount());
        App.row(list, 4).performClick();
        assertEquals(6, list.getAdapter().getItemCount());
        App.row(list, 5).findViewById(R.id.premadeEntryConstraint).performClick();
        App.returnResult(main, premade);

        App.row(App.tabList(main, 3), 4);
        // The spell was labelled "(Level 3)", so it is saved under index 3 of the character's
        // spell list.
        Spell orb = App.saved().get(0).getSpells().get(3).getSpells().get(0);
        assertEquals("Sunburst Orb", orb.getName());
        assertEquals("1 action", orb.getCastingTime());
        assertEquals("150 feet", orb.getRange());
        assertEquals("a bead of amber", orb.getComponents());
        assertEquals("Instantaneous", orb.getDuration());
        // The markdown emphasis in the description is stored as is.
        assertEquals("An orb of **flame** erupts in a 20-foot sphere.", orb.getDescription());
        assertEquals("Evocation", orb.getSchool());
        assertEquals(8, orb.getSchools().size());
        assertTrue(orb.isV() && orb.isS() && orb.isM());
        assertFalse(orb.isRitual() || orb.isConcentration());
        // The premade roll brings its dice with a bracketed damage type, a per-level scale and the
        // damage type as its own field.
        assertEquals("8d6[Fire]", orb.getEquations().get(0).getEquation1());
        assertEquals("1d6", orb.getEquations().get(0).getSpellScale());
        assertEquals("Fire", orb.getEquations().get(0).getRolldamagetype());
    }
}
