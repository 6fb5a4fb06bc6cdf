/*
 * Tests rolling from MainActivity's floating menu, roll buttons built in AddEquations, premade
 * weapon rolls, and the equation rules enforced by LexicalAnalyzer. App helpers return roll
 * results as string arrays: index 0 is the "Rolling ..." header, index 1 the dice breakdown and
 * index 2 the labelled totals. total() extracts one labelled number from those totals. Random
 * rolls are checked only by range. The arithmetic and reference tests use 1-sided dice and fixed
 * stats so their totals are exact. The last test calls checkValidityFakeEfficient directly and
 * compares error codes.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J6 (quick and custom rolls), J7 (roll buttons) and the equation rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RollsTest {

    @Before
    public void setUp() {
        App.reset();
    }

    /**
     * The label becomes part of a regex and the number may be negative. For "Fire: 5 ... Total: 7"
     * with "Total" it returns 7. A missing label fails with the whole totals text as the message.
     */
    private static int total(String totals, String type) {
        Matcher m = Pattern.compile(type + ": (-?[0-9]+)").matcher(totals);
        assertTrue(totals, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void quickAndCustomRolls() {
        MainActivity main = App.withCharacter();

        App.fabMenu(main, "1d20");
        String[] d20 = App.rollResult(main);
        assertEquals("Rolling 1d20...", d20[0]);
        assertTrue(d20[2], total(d20[2], "Total") >= 1 && total(d20[2], "Total") <= 20);

        App.fabMenu(main, "Custom Roll");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK with an empty field shows a toast. An unbalanced parenthesis shows the
        // LexicalAnalyzer message, and the dialog stays open so the user can correct it.
        ok.performClick();
        assertEquals("Enter an equation to run", ShadowToast.getTextOfLatestToast());
        input.setText("2d6 + (3");
        ok.performClick();
        assertEquals(LexicalAnalyzer.returnStringFromErrorCode(LexicalAnalyzer.DIFFERENT_NUM_PARENTHESIS),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The bracket types the die, so the totals split into Fire (1 to 8) and an untyped None of
        // 2. For example, Fire 5 and None 2 give Total 7.
        input.setText("1d8[fire] + 2");
        ok.performClick();
        App.idle();
        String totals = App.rollResult(main)[2];
        int fire = total(totals, "Fire");
        assertTrue(totals, fire >= 1 && fire <= 8);
        assertEquals(2, total(totals, "None"));
        assertEquals(fire + 2, total(totals, "Total"));
    }

    @Test
    public void rollButtonIsAddedRolledEditedAndDeleted() throws Exception {
        MainActivity main = App.withCharacter();
        App.fabMenu(main, "New Roll");
        AddEquations add = App.follow(main, AddEquations.class);
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Longsword");
        EditText eq1 = add.findViewById(R.id.eq1EditText);
        eq1.setText("1d20");
        // With no equation field focused, choosing "xd6" opens no new dialog, so the latest dialog
        // is still the one recorded before.
        Dialog shown = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.fab).performClick();
        App.choose("xd6");
        assertSame(shown, ShadowDialog.getLatestDialog());
        // With eq1 focused, the picked attribute is appended to it, joined with " + ", giving
        // "1d20 + Str Mod".
        eq1.requestFocus();
        shadowOf(add).setCurrentFocus(eq1);
        add.findViewById(R.id.fab).performClick();
        App.choose("Str Mod");
        DialogFragment picker = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("Attribute Picker");
        picker.getView().findViewById(R.id.attribute_result_button).performClick();
        App.idle();
        assertEquals("1d20 + Str Mod", eq1.getText().toString());
        ((CheckBox) add.findViewById(R.id.firstEqAttackRollCheckBox)).setChecked(true);
        ((EditText) add.findViewById(R.id.eq2EditText)).setText("1d8[slashing] + Str Mod");
        ((EditText) add.findViewById(R.id.tagAutoCompTextView)).setText("Melee Attack");
        add.findViewById(R.id.confirmEqButton).performClick();
        App.returnResult(main, add);

        RecyclerView buttons = App.tabList(main, 0);
        // Two buttons: the one already at index 0 and the new Longsword.
        assertEquals(2, buttons.getAdapter().getItemCount());
        Button longsword = (Button) App.row(buttons, 1);
        assertEquals("Longsword", longsword.getText().toString());
        ButtonEquation saved = App.saved().get(0).getButtons().get(1).getEquationAt(0);
        assertEquals("1d8[slashing] + Str Mod", saved.getEquation2());
        assertEquals("Melee Attack", saved.getTags().get(0));

        longsword.performClick();
        App.idle();
        OptionalModActivity mods = App.follow(main, OptionalModActivity.class);
        // The optional-modifier screen is returned without picking anything, and the result screen
        // follows.
        App.returnResult(main, mods);
        RollResult roll = App.follow(main, RollResult.class);
        RecyclerView rows = roll.findViewById(R.id.rollResultRecyclerview);
        // The row count rises from 2 + 1 to 4 + 1 when row 0 switches from no bonuses to bonuses.
        assertEquals(2 + 1, rows.getAdapter().getItemCount());
        App.row(rows, 0).findViewById(R.id.noBonusesButton).performClick();
        App.row(rows, 0).findViewById(R.id.bonusesButton).performClick();
        assertEquals(4 + 1, rows.getAdapter().getItemCount());

        // Fetches the button's view again after the activities in between, rather than reusing the
        // old reference.
        longsword = (Button) App.row(buttons, 1);
        longsword.performLongClick();
        App.choose("Edit");
        AddEquations edit = App.follow(main, AddEquations.class);
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("Greatsword");
        ((EditText) edit.findViewById(R.id.eq2EditText)).setText("2d6[slashing] + Str Mod");
        edit.findViewById(R.id.confirmEqButton).performClick();
        App.returnResult(main, edit);
        assertEquals("Greatsword", ((Button) App.row(buttons, 1)).getText().toString());
        // The edit replaces button 1 in place, changing its name and second equation.
        assertEquals("2d6[slashing] + Str Mod", App.saved().get(0).getButtons().get(1).getEquationAt(0).getEquation2());

        App.row(buttons, 1).performLongClick();
        App.choose("Delete");
        App.confirm();
        assertEquals(1, buttons.getAdapter().getItemCount());
        assertEquals(1, App.saved().get(0).getButtons().size());
    }

    @Test
    public void premadeWeaponBecomesASavedRollButton() throws Exception {
        MainActivity main = App.withCharacter();
        App.fabMenu(main, "Premade Weapon Roll");
        PremadeRollActivity premade = App.follow(main, PremadeRollActivity.class);
        RecyclerView weapons = premade.findViewById(R.id.premadeRecyclerview);
        // Row 0 is clicked before row 1's text is clicked; the test expects that sequence to open
        // AddEquations prefilled with "Club".
        App.row(weapons, 0).performClick();
        App.row(weapons, 1).findViewById(R.id.premadeTextView).performClick();
        AddEquations add = App.follow(premade, AddEquations.class);
        assertEquals("Club", ((EditText) add.findViewById(R.id.nameEditText)).getText().toString());
        add.findViewById(R.id.confirmEqButton).performClick();
        // Results go back in nesting order: AddEquations to the premade screen, then the premade
        // screen to main.
        App.returnResult(premade, add);
        App.returnResult(main, premade);

        RecyclerView buttons = App.tabList(main, 0);
        Button club = (Button) App.row(buttons, 1);
        assertEquals("Club", club.getText().toString());
        ButtonEquation saved = App.saved().get(0).getButtons().get(1).getEquationAt(0);
        assertEquals("1d4[rdt] + Str Mod[rdt]", saved.getEquation2());
        assertEquals("Melee Attack", saved.getTags().get(0));

        club.performClick();
        // The premade weapon's attack roll runs with Str Mod and PB.
        assertEquals("Rolling 1d20 + Str Mod + PB...", App.passModifiers(main).get(0)[0]);
    }

    @Test
    public void operatorsFollowPrecedenceAndSpacing() {
        MainActivity main = App.withCharacter();
        // Integer results, evaluated left to right: 3*5/2 is 15/2 = 7, and 2*3/4 is 6/4 = 1, not
        // 2*(3/4) = 0.
        assertEquals(7, total(App.rollTotals(main, "3*5/2"), "Total"));
        assertEquals(1, total(App.rollTotals(main, "2*3/4"), "Total"));
        // Multiplication binds tighter: 2+3*4 = 14. Subtraction is left-associative: 10-2-3 = 5,
        // not 11.
        assertEquals(14, total(App.rollTotals(main, "2+3*4"), "Total"));
        assertEquals(5, total(App.rollTotals(main, "10-2-3"), "Total"));
        // Leading spaces are ignored, a minus inside parentheses negates, and a number directly
        // before "(" multiplies: 2(3+1) = 8.
        assertEquals(8, total(App.rollTotals(main, " 5+3"), "Total"));
        assertEquals(2, total(App.rollTotals(main, "(-3)+5"), "Total"));
        assertEquals(8, total(App.rollTotals(main, "2(3+1)"), "Total"));
    }

    @Test
    public void diceReferencesAndDamageTypesAddUp() {
        MainActivity main = App.withCharacter();
        Character hero = MainActivity.getCurrentPlayer();
        // Fixed Str 16 (mod 3) and Dex 12 (mod 1) make the reference results below exact.
        hero.getStatMap().get("str").setStatValue(16);
        hero.getStatMap().get("str").setStatMod(3);
        hero.getStatMap().get("dex").setStatValue(12);
        hero.getStatMap().get("dex").setStatMod(1);

        // A 1-sided die always rolls 1, so 3d1 gives Fire 3. Adding Cold 2 and the untyped 4 gives
        // Total 9.
        String totals = App.rollTotals(main, "3d1[fire] + 2[cold] + 4");
        assertEquals(3, total(totals, "Fire"));
        assertEquals(2, total(totals, "Cold"));
        assertEquals(9, total(totals, "Total"));
        // A bracket after a parenthesis types the whole group. The type text is trimmed, its inner
        // spaces collapsed and each word capitalised, giving "Fire Damage". Nothing is left
        // untyped, so there is no None line.
        totals = App.rollTotals(main, "(2 + 1d1)[ fire  damage]");
        assertEquals(3, total(totals, "Fire Damage"));
        assertFalse(totals, totals.contains("None"));

        int dice = total(App.rollTotals(main, "4d6"), "Total");
        assertTrue(dice >= 4 && dice <= 24);

        // The expected value is Str Mod 3 plus a PB of 2. Finesse Val and Finesse Mod follow Str
        // here, since 16 beats Dex's 12.
        assertEquals(3 + 2, total(App.rollTotals(main, "Str Mod + PB"), "Total"));
        assertEquals(16, total(App.rollTotals(main, "Finesse Val"), "Total"));
        assertEquals(3, total(App.rollTotals(main, "Finesse Mod"), "Total"));
        assertEquals(12, total(App.rollTotals(main, "Dex Val"), "Total"));
    }

    @Test
    public void aRollThatFailsShowsItsMessage() {
        // A spell's scaling is not checked when it is saved, so its extra levels can bring an
        // invalid term into a roll; RollResult then shows the error instead of rows.
        MainActivity main = App.withCharacter();
        RollResult roll = App.follow(App.startRoll(main, "8d6 + Foo"), RollResult.class);
        // The message is the LexicalAnalyzer text followed by a fixed request to edit the roll.
        assertEquals(LexicalAnalyzer.returnStringFromErrorCode(LexicalAnalyzer.REFERENCED_VARIABLE_NOT_FOUND)
                + " Please edit the roll and try again.", ((TextView) roll.findViewById(R.id.textView2)).getText().toString());
        assertEquals(1, ((RecyclerView) roll.findViewById(R.id.rollResultRecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void invalidEquationsGiveTheirErrorCodes() {
        App.withCharacter();
        // Each case pairs an equation with its expected code as text. "0" means valid. The
        // equation is used as the assertion message, so a failure names its case.
        String[][] cases = {
                {"1d6 + [fire", "" + LexicalAnalyzer.DIFFERENT_NUM_BRACKETS},
                {"(1d6 + 2", "" + LexicalAnalyzer.DIFFERENT_NUM_PARENTHESIS},
                {"1d6) + (2", "" + LexicalAnalyzer.CLOSED_PAREN_WITH_NO_OPEN_PAREN},
                {"1d6 | 2", "" + LexicalAnalyzer.CONTAINS_PIPES},
                {"1d6 + {2}", "" + LexicalAnalyzer.CONTAINS_BRACES},
                {"2^3", "" + LexicalAnalyzer.CONTAINS_CARET},
                {"[fire] + 2", "" + LexicalAnalyzer.DAMAGE_TYPE_WITHOUT_NUMBER},
                {"1d6[f[i]re]", "" + LexicalAnalyzer.CONTAINS_NESTED_BRACKETS},
                {"Foo Mod + 2", "" + LexicalAnalyzer.REFERENCED_VARIABLE_NOT_FOUND},
                {"2[str]", "" + LexicalAnalyzer.REFERENCE_VARIABLE_IN_ATTRIBUTE},
                {"99999999999d6", "" + LexicalAnalyzer.INPUTTED_NUMBER_TOO_BIG},
                {"2[fire]3", "" + LexicalAnalyzer.MISSING_OPERATOR},
                {"1d20 + Str Mod + PB", "0"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]),
                    new LexicalAnalyzer(new ButtonEquation(c[0])).checkValidityFakeEfficient());
        }
    }
}
