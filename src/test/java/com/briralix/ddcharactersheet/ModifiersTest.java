/*
 * Covers ModifierActivity, opened from the tags menu item, where roll modifiers are added,
 * validated, edited and deleted. Each modifier has a name, an equation, tags, an optional flag and
 * an attack or damage flag. It also covers how a tagged roll button on tab 0 then takes those
 * modifiers up. addModifier clicks the trailing add row and passes that row to save, which fills
 * every field, presses save and returns the latest toast. Tests can therefore assert the
 * validation message, or null when a save showed none. stored() reads back through
 * RollModifiersRepository to check what reached the database.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briralix.ddcharactersheet.roll_modifiers_db.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J13: roll modifiers and tags, and how rolls take them up. */
@RunWith(RobolectricTestRunner.class)
public class ModifiersTest {

    @Before
    public void setUp() {
        App.reset();
    }

    private static ModifierActivity openModifiers(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_tags);
        return App.follow(main, ModifierActivity.class);
    }

    /** Adds a modifier through the "+" row and saves it; returns the toast shown, if any. */
    private static String addModifier(RecyclerView list, String name, String equation, String tags,
                                      boolean optional, boolean attack) {
        // The add row is last. After its click, the same index holds the new editable modifier.
        int add = list.getAdapter().getItemCount() - 1;
        App.row(list, add).findViewById(R.id.addEqImageButton).performClick();
        App.idle();
        return save(list, add, name, equation, tags, optional, attack);
    }

    private static String save(RecyclerView list, int row, String name, String equation, String tags,
                               boolean optional, boolean attack) {
        // Clearing earlier toasts makes a save that shows no toast return null instead of an older
        // message.
        ShadowToast.reset();
        ((EditText) App.row(list, row).findViewById(R.id.modifier_name_editText)).setText(name);
        ((EditText) App.row(list, row).findViewById(R.id.modifier_equation_editText)).setText(equation);
        ((EditText) App.row(list, row).findViewById(R.id.modifier_tags_editText)).setText(tags);
        ((RadioButton) App.row(list, row).findViewById(optional ? R.id.yesRadioButton : R.id.noRadioButton)).setChecked(true);
        ((RadioButton) App.row(list, row).findViewById(attack ? R.id.attackRollRadioButton : R.id.damageRollRadioButton)).setChecked(true);
        App.row(list, row).findViewById(R.id.mod_save_button).performClick();
        App.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<RollModifier> stored() {
        return new RollModifiersRepository(RuntimeEnvironment.getApplication()).getAllMods();
    }

    @Test
    public void modifiersAreKeptAndJoinTaggedRolls() {
        MainActivity main = App.withCharacter();
        ModifierActivity modifiers = openModifiers(main);
        RecyclerView list = modifiers.findViewById(R.id.recyclerViewModifier);

        // The list holds only the add row, so the new row is 0. Failed saves leave it editable,
        // and the next calls reuse row 0.
        assertEquals("You must enter a unique name.", addModifier(list, "", "2", "", false, false));
        // Checks run in order: first an empty name, then an empty equation, then an equation
        // naming an unknown variable, and finally a valid save that shows no toast.
        assertEquals("You must enter a modifier equation", save(list, 0, "Rage", "", "", false, false));
        assertEquals(LexicalAnalyzer.returnStringFromErrorCode(LexicalAnalyzer.REFERENCED_VARIABLE_NOT_FOUND),
                save(list, 0, "Rage", "Fury Mod", "", false, false));
        assertEquals(null, save(list, 0, "Rage", "2", "Melee Attack", false, false));
        // The tag "Melee Attack" is given twice. getTagsByModifierName later returns 2 tags, so
        // the duplicate is stored once.
        assertEquals(null, addModifier(list, "Bless", "1d4", "Melee Attack, Melee Attack, Spell", true, true));
        assertEquals("You must enter a unique name.", addModifier(list, "Rage", "5", "", false, false));
        // Rows are Rage, Bless, the unsaved second Rage and the add row. Deleting row 2 leaves 3.
        App.row(list, 2).findViewById(R.id.mod_delete_button).performClick();
        App.idle();
        assertEquals(3, list.getAdapter().getItemCount());

        App.row(list, 0).findViewById(R.id.mod_dropdown_imageButton).performClick();
        App.choose("Edit");
        assertEquals(null, save(list, 0, "Rage", "3", "Melee Attack", false, false));
        // After an edit the row shows its tags as "Tags: " followed by the list.
        assertEquals("Tags: Melee Attack", ((TextView) App.row(list, 0).findViewById(R.id.mod_tags_textView)).getText().toString());

        List<RollModifier> mods = stored();
        // Only 2 are stored: the rejected duplicate Rage never reached the database, and the
        // repository returns Bless before Rage.
        assertEquals(2, mods.size());
        assertEquals("Bless", mods.get(0).getName());
        assertTrue(mods.get(0).isOptional() && mods.get(0).isAttackRoll());
        assertEquals("3", mods.get(1).getModifier());
        assertFalse(mods.get(1).isOptional() || mods.get(1).isAttackRoll());
        List<Tag> blessTags = new RollModifiersRepository(RuntimeEnvironment.getApplication()).getTagsByModifierName("Bless");
        assertEquals(2, blessTags.size());
        modifiers.finish();

        Button attack = (Button) App.row(App.tabList(main, 0), 0);
        attack.performClick();
        App.idle();
        OptionalModActivity offered = App.follow(main, OptionalModActivity.class);
        RecyclerView choices = offered.findViewById(R.id.optionalModRecyclerView);
        // Rage is not optional but is still listed, at row 0. Only Bless at row 1 is picked here.
        assertEquals("Rage", ((TextView) App.row(choices, 0).findViewById(R.id.optionalModifierNameTextView)).getText().toString());
        assertEquals("Bless", ((TextView) App.row(choices, 1).findViewById(R.id.optionalModifierNameTextView)).getText().toString());
        App.row(choices, 1).findViewById(R.id.optionalModLayout).performClick();
        offered.findViewById(R.id.optionalModConfirmButton).performClick();
        App.returnResult(main, offered);
        List<String[]> rolls = App.rollResults(main);
        // Roll 0 is the attack roll and takes the picked Bless (1d4). Roll 1 is the damage roll
        // and takes the non-optional Rage (3), which adds 3 to the untyped "None" total.
        assertTrue(rolls.get(0)[0], rolls.get(0)[0].contains("+ 1d4"));
        assertTrue(rolls.get(1)[0], rolls.get(1)[0].contains("+ 3"));
        assertTrue(rolls.get(1)[2], rolls.get(1)[2].contains("None: 3"));

        modifiers = openModifiers(main);
        list = modifiers.findViewById(R.id.recyclerViewModifier);
        // Rows are Rage, Bless and the add row, so this opens a new unsaved row at index 2.
        App.row(list, 2).findViewById(R.id.addEqImageButton).performClick();
        App.idle();
        App.row(list, 0).findViewById(R.id.mod_dropdown_imageButton).performClick();
        App.choose("Delete");
        App.idle();
        // Deleting the first row leaves one stored modifier. The unsaved row, now at index 1, must
        // still show its name field.
        assertEquals(1, stored().size());
        assertTrue(App.row(list, 1).findViewById(R.id.modifier_name_editText) != null);
    }

    @Test
    public void offeredModifiersKeepTheirOwnCheckBoxesWhenRowsAreRecycled() {
        MainActivity main = App.withCharacter();
        ModifierActivity modifiers = openModifiers(main);
        RecyclerView list = modifiers.findViewById(R.id.recyclerViewModifier);
        addModifier(list, "Rage", "2", "Melee Attack", false, false);
        for (String name : new String[] {"Bless", "Hex", "Hunter", "Smite"}) {
            addModifier(list, name, "1d4", "Melee Attack", true, false);
        }
        modifiers.finish();

        App.row(App.tabList(main, 0), 0).performClick();
        App.idle();
        final RecyclerView choices = App.follow(main, OptionalModActivity.class).findViewById(R.id.optionalModRecyclerView);
        // Row 0 is Rage, which is not optional, so its check box must be disabled while the four
        // optional ones stay enabled. Each row is checked at its own position so a recycled view
        // cannot carry another row's state.
        App.rowByRow(choices, 0, 4, position -> assertEquals(position > 0, choices.findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.optionalModifierEnableCheckBox).isEnabled()));
    }

    @Test
    public void modifiersFollowTheirCharacterWhenAnEarlierOneIsDeleted() {
        MainActivity main = App.withCharacter();
        Menu drawer = App.drawer(main).getMenu();
        drawer.performIdentifierAction(R.id.newCharacter, 0);
        App.createCharacter(main, 0, "Brenna");
        ModifierActivity modifiers = openModifiers(main);
        // Brenna, the character just created, gets a Rage modifier tagged for melee attacks.
        addModifier((RecyclerView) modifiers.findViewById(R.id.recyclerViewModifier), "Rage", "2", "Melee Attack", false, false);
        modifiers.finish();
        drawer.performIdentifierAction(drawer.getItem(1).getItemId(), 0);
        App.idle();
        modifiers = openModifiers(main);
        // The character at drawer item 1 gets its own untagged Rage, so modifier names only need
        // to be unique within one character.
        addModifier((RecyclerView) modifiers.findViewById(R.id.recyclerViewModifier), "Rage", "5", "", false, false);
        modifiers.finish();
        App.row(App.tabList(main, 0), 0).performClick();
        String damage = App.passModifiers(main).get(1)[0];
        // The untagged Rage of 5 must not join the damage roll.
        assertFalse(damage, damage.contains("+ 5"));

        drawer.getItem(1).getActionView().performClick();
        App.choose("Delete");
        App.confirm();
        // Deleting drawer item 1's character leaves currentPlayer at 0. The surviving modifier is
        // Brenna's tagged Rage, with its one tag.
        assertEquals(0, MainActivity.currentPlayer);
        List<RollModifier> mods = stored();
        assertEquals(1, mods.size());
        assertEquals("Rage", mods.get(0).getName());
        assertEquals(1, new RollModifiersRepository(RuntimeEnvironment.getApplication()).getTagsByModifierName("Rage").size());
    }
}
