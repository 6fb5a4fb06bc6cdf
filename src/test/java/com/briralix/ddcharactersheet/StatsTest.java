/*
 * Exercises the Stats tab of a new character: editing the name, a score, the level and the
 * proficiency boxes, then rolling a save, with each change checked both on screen and in
 * App.saved(). The second test sets Fire to resist, applies mixed damage and healing through
 * TakeDamageActivity and checks the saved HP, including that healing stops at the maximum. The row
 * constants index the Stats list, and each activity launched from a row is reached with App.follow
 * and answered with App.returnResult.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4 (the Stats tab) and J5 (damage, healing and resistances). */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /**
     * Positions in the Stats list of the level row, the HP row and the Strength row.
     */
    private static final int LEVEL = 1, HP = 3, STR = 5;

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void editingStatsRecomputesAndSavesAndRolls() throws Exception {
        MainActivity main = App.withCharacter();
        RecyclerView stats = App.tabList(main, 1);

        App.type(stats, 0, R.id.name_editText, "Aldric the Bold");
        // The new name shows at once in the screen title and in drawer item 1.
        assertEquals("Aldric the Bold", App.title(main));
        assertEquals("Aldric the Bold", App.drawer(main).getMenu().getItem(1).getTitle());

        App.type(stats, STR, R.id.stat_editText, "16");
        // A score of 16 shows a modifier of 3, since (16 - 10) / 2 = 3.
        assertEquals("3", ((TextView) App.row(stats, STR).findViewById(R.id.stat_display_textView)).getText().toString());
        App.type(stats, LEVEL, R.id.se_stat_editText, "5");
        // At level 5 the proficiency bonus is 3, which is also saved as the level stat's modifier.
        assertEquals(3, MainActivity.getCurrentPlayer().getStat("pb"));

        View str = App.row(stats, STR);
        CheckBox proficiency = str.findViewById(R.id.proficiencyCheckBox);
        CheckBox expertise = str.findViewById(R.id.expertiseCheckBox);
        // Ticking expertise after proficiency leaves only expertise ticked, so the two boxes act
        // as a pair where one replaces the other.
        proficiency.performClick();
        expertise.performClick();
        App.idle();
        assertTrue(expertise.isChecked());
        assertFalse(proficiency.isChecked());

        Character saved = App.saved().get(0);
        assertEquals("Aldric the Bold", saved.getPlayerName());
        assertEquals(16, saved.getStatMap().get("str").getStatValue());
        assertEquals(3, saved.getStatMap().get("str").getStatMod());
        assertEquals(3, saved.getStatMap().get("level").getStatMod());
        // Skill 0 of Strength is the saving throw whose boxes were just ticked.
        Skill savingThrow = saved.getStatMap().get("str").getSkills().get(0);
        assertTrue(savingThrow.getExpertise());
        assertFalse(savingThrow.getProficiency());

        str.findViewById(R.id.rollStatButton).performClick();
        RollResult roll = App.follow(main, RollResult.class);
        View result = App.row((RecyclerView) roll.findViewById(R.id.rollResultRecyclerview), 0);
        String rolled = ((TextView) result.findViewById(R.id.rollResultTextView)).getText().toString();
        // With expertise the roll formula doubles PB.
        assertTrue(rolled, rolled.contains("1d20 + Str Mod + ( 2 * PB )"));
        String totalText = ((TextView) result.findViewById(R.id.rollResultTextView3)).getText().toString();
        // Strips everything but digits and minus signs from the total label before parsing it.
        int total = Integer.parseInt(totalText.replaceAll("[^0-9-]", ""));
        // A d20 plus the modifier 3 plus 2 × PB 3 gives totals from 1 + 3 + 6 = 10 up to 20 + 3 +
        // 6 = 29.
        assertTrue("total " + total, total >= 1 + 3 + 6 && total <= 20 + 3 + 6);
    }

    @Test
    public void damageUsesResistancesAndHealingIsCapped() throws Exception {
        MainActivity main = App.withCharacter();
        RecyclerView stats = App.tabList(main, 1);

        App.row(stats, HP).findViewById(R.id.mveb_middle_button).performClick();
        ModifyResistancesActivity resistances = App.follow(main, ModifyResistancesActivity.class);
        RecyclerView types = resistances.findViewById(R.id.exportCharRecyclerView);
        assertEquals("Fire", ((TextView) App.row(types, 5).findViewById(R.id.element_set_textView)).getText().toString());
        ((Spinner) App.row(types, 5).findViewById(R.id.element_set_spinner)).setSelection(2);
        App.row(types, 5);
        resistances.findViewById(R.id.exportCharConfirmButton).performClick();
        App.idle();
        assertEquals(Character.ResistWeak.RESIST, App.saved().get(0).getResistances().get(5));

        App.row(stats, HP).findViewById(R.id.mveb_button_1).performClick();
        TakeDamageActivity damage = App.follow(main, TakeDamageActivity.class);
        RecyclerView amounts = damage.findViewById(R.id.exportCharRecyclerView);
        App.type(amounts, 3, R.id.element_damage_editText, "3");
        App.type(amounts, 7, R.id.element_damage_editText, "7");
        App.type(amounts, 1, R.id.element_damage_editText, "1");
        damage.findViewById(R.id.exportCharConfirmButton).performClick();
        App.returnResult(main, damage);
        // Starting from 12 HP, row 3 deals its full 3 and row 7 only 7 / 2 = 3 with integer
        // division, while row 1 heals 1, so HP ends at 12 - 5 = 7.
        assertEquals(12 - (3 + 7 / 2 - 1), App.saved().get(0).getStatMap().get("hp").getStatValue());

        App.row(stats, HP).findViewById(R.id.mveb_button_1).performClick();
        TakeDamageActivity heal = App.follow(main, TakeDamageActivity.class);
        // Healing 50 at row 1 raises HP only back to 12, so healing is capped there.
        App.type((RecyclerView) heal.findViewById(R.id.exportCharRecyclerView), 1, R.id.element_damage_editText, "50");
        heal.findViewById(R.id.exportCharConfirmButton).performClick();
        App.returnResult(main, heal);
        assertEquals(12, App.saved().get(0).getStatMap().get("hp").getStatValue());
    }
}
