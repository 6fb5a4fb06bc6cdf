/*
 * Checks that SettingsFragment stores its preferences in the default SharedPreferences and that
 * rolls and new characters follow them. Lowering the simultaneous-roll limit collapses a longer
 * dice breakdown to one number. damageResults adds type labels to the breakdown. rand_stat_type
 * changes how new characters' random stats are rolled. change() applies each value the way the
 * preference screen does.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: the settings and what follows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void settingsAreStoredAndFollowedByRollsAndNewCharacters() {
        MainActivity main = App.withCharacter();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = App.follow(main, SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);

        SeekBarPreference maxRolls = (SeekBarPreference) fragment.findPreference("maxNumRolls");
        // The default limit is 50, and the summary reflects the stored value.
        assertEquals("Max Simultaneous Rolls: 50", maxRolls.getSummary().toString());
        change(maxRolls, 3);
        assertEquals("Max Simultaneous Rolls: 3", maxRolls.getSummary().toString());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("maxNumRolls", 50));
        // With the limit at 3, 3d6 still lists three dice. 5d6 exceeds the limit and shows only a
        // single number in braces.
        String few = App.rollResult(App.startRoll(main, "3d6"))[1];
        String many = App.rollResult(App.startRoll(main, "5d6"))[1];
        assertTrue(few, few.matches("\\{ [0-9]+ \\+ [0-9]+ \\+ [0-9]+ \\}"));
        assertTrue(many, many.matches("\\{ [0-9]+ \\}"));

        CheckBoxPreference damageResults = (CheckBoxPreference) fragment.findPreference("damageResults");
        // Without damageResults the breakdown has no type label. After it is ticked, "[Fire]"
        // appears between the dice and "+ 2".
        String untyped = App.rollResult(App.startRoll(main, "1d6[fire] + 2"))[1];
        assertTrue(untyped, untyped.matches("\\{ [0-9]+ \\}\\s+\\+ 2"));
        change(damageResults, true);
        String typed = App.rollResult(App.startRoll(main, "1d6[fire] + 2"))[1];
        assertTrue(typed, typed.matches("\\{ [0-9]+ \\}\\s+\\[Fire\\]\\s+\\+ 2"));

        change((ListPreference) fragment.findPreference("rand_stat_type"), "1d20");
        // A fixed seed makes the rolled stats the same on every run.
        Dice.random.setSeed(7);
        boolean outside4d6 = false;
        for (int i = 0; i < 5; i++) {
            CreateNewCharacterActivity create = Robolectric.buildActivity(CreateNewCharacterActivity.class,
                    new Intent(main, CreateNewCharacterActivity.class)).setup().get();
            App.idle();
            App.pickGame(create, 0, false);
            for (String stat : new String[] {"str", "dex", "con", "int", "wis", "cha"}) {
                int value = CreateNewCharacterActivity.newCharacter.getStatMap().get(stat).getStatValue();
                assertTrue(value >= 1 && value <= 20);
                // With 1d20, all 30 values (five characters, six stats each) must lie between 1
                // and 20. At least one must fall below 3 or above 18.
                outside4d6 |= value < 3 || value > 18;
            }
        }
        assertTrue(outside4d6);
    }

    /** Sets a preference as its screen does: the change listener first, then the stored value. */
    private static void change(Preference preference, Object value) {
        // If the listener rejects the value, nothing is stored. Anything that is not a seek bar or
        // checkbox is cast as a ListPreference.
        if (preference.callChangeListener(value)) {
            if (preference instanceof SeekBarPreference) {
                ((SeekBarPreference) preference).setValue((Integer) value);
            } else if (preference instanceof CheckBoxPreference) {
                ((CheckBoxPreference) preference).setChecked((Boolean) value);
            } else {
                ((ListPreference) preference).setValue((String) value);
            }
        }
    }
}
