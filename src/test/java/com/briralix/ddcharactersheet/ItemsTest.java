/*
 * Exercises the Items list (tab 2) and the roll buttons on tab 0 that items with rolls produce.
 * addItem clicks the last row's add button and names the new row. addItemRoll clicks the last row
 * of an item's nested roll list, fills AddEquations, confirms, and hands the result back to
 * MainActivity. The first test checks saved fields, adding and removing buttons with the rolls
 * checkbox, renaming a button, and deleting items. The second switches between two characters so
 * their item rows rebind, then checks that each character's button count is unchanged.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J9: the Items tab. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    @Before
    public void setUp() {
        App.reset();
    }

    /** Adds an item on the Items tab; the new row opens expanded. */
    private static View addItem(MainActivity main, String name) {
        RecyclerView items = App.tabList(main, 2);
        // The helper assumes the add row is last, so its index is count minus one. After the click
        // that same index holds the new item.
        int last = items.getAdapter().getItemCount() - 1;
        App.row(items, last).findViewById(R.id.addEqImageButton).performClick();
        App.idle();
        App.type(items, last, R.id.itemNameEditText, name);
        return App.row(items, last);
    }

    /** Adds a roll to an item that has rolls, through its own "+" button. */
    private static void addItemRoll(MainActivity main, View item, String name, String equation) {
        // The item's nested list of rolls; its last row is the one that opens AddEquations.
        RecyclerView rolls = item.findViewById(R.id.itemButtonsRecyclerView);
        App.row(rolls, rolls.getAdapter().getItemCount() - 1).performClick();
        AddEquations add = App.follow(main, AddEquations.class);
        ((EditText) add.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) add.findViewById(R.id.eq1EditText)).setText(equation);
        add.findViewById(R.id.confirmEqButton).performClick();
        // The roll is added only when AddEquations' result is delivered to main here.
        App.returnResult(main, add);
    }

    @Test
    public void itemsAreEditedGivenRollsAndDeleted() throws Exception {
        MainActivity main = App.withCharacter();
        View item = addItem(main, "Longbow");
        // The expanded state is read from the expand image's rotationX, which must be exactly 180.
        assertEquals(180f, item.findViewById(R.id.itemExpandImage).getRotationX(), 0f);
        RecyclerView items = App.tabList(main, 2);
        App.type(items, 0, R.id.itemQtyEditText, "2");
        App.type(items, 0, R.id.itemWeightEditText, "3.5");
        App.type(items, 0, R.id.itemDescriptionEditText, "Ash wood");
        App.row(items, 0).findViewById(R.id.itemEquippedCheckBox).performClick();
        App.row(items, 0).findViewById(R.id.itemRollsCheckBox).performClick();
        // Idling lets the nested roll list appear after ticking the rolls checkbox, before its
        // last row is clicked.
        App.idle();
        addItemRoll(main, App.row(items, 0), "Shot", "1d20 + Dex Mod + PB");

        Item saved = App.saved().get(0).getItems().get(0);
        assertEquals("Longbow", saved.getName());
        assertEquals(2.0, saved.getQuantity(), 0);
        assertEquals(3.5, saved.getWeight(), 0);
        assertEquals("Ash wood", saved.getDescription());
        assertTrue(saved.isEquipped());
        assertTrue(saved.isHasRolls());
        assertEquals("Shot", saved.getEquations().get(0).getName());
        RecyclerView buttons = App.tabList(main, 0);
        // Two buttons: the one already at index 0 plus one for the Longbow item.
        assertEquals(2, buttons.getAdapter().getItemCount());

        addItemRoll(main, App.row(items, 0), "Volley", "2d8 + Dex Mod");
        // The item now has two rolls. Choosing "Roll" runs the first one, Shot, as the expected
        // "Rolling" text shows.
        App.row(App.tabList(main, 0), 1).performClick();
        App.choose("Roll");
        assertEquals("Rolling 1d20 + Dex Mod + PB...", App.passModifiers(main).get(0)[0]);
        App.row(App.tabList(main, 0), 1).performLongClick();
        App.choose("Edit Name");
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Bow");
        App.confirm();
        assertEquals("Bow", App.saved().get(0).getButtons().get(1).getName());

        // Unticking rolls drops the item's button, leaving the single button at index 0, and
        // clears isHasRolls in storage.
        App.row(items, 0).findViewById(R.id.itemRollsCheckBox).performClick();
        App.idle();
        assertEquals(1, App.tabList(main, 0).getAdapter().getItemCount());
        assertFalse(App.saved().get(0).getItems().get(0).isHasRolls());

        addItem(main, "Rope");
        items = App.tabList(main, 2);
        // Rope was added after Longbow, so deleting row 0 removes Longbow and Rope moves up to row
        // 0.
        App.row(items, 0).findViewById(R.id.itemDeleteImageButton).performClick();
        App.choose("Delete");
        App.confirm();
        App.type(items, 0, R.id.itemNameEditText, "Hemp Rope");
        // "-" and "." are partial numbers. The assertion expects the stored quantity and weight to
        // come out summing to 0.0 rather than the entry failing.
        App.type(items, 0, R.id.itemQtyEditText, "-");
        App.type(items, 0, R.id.itemWeightEditText, ".");
        Item rope = App.saved().get(0).getItems().get(0);
        assertEquals("Hemp Rope", rope.getName());
        assertEquals(0.0, rope.getQuantity() + rope.getWeight(), 0);
        App.row(items, 0).findViewById(R.id.itemDeleteImageButton).performClick();
        App.choose("Delete");
        App.confirm();
        // After Rope is deleted, the saved item list is empty.
        assertEquals(0, App.saved().get(0).getItems().size());
    }

    @Test
    public void rebindingRowsForAnotherCharacterLeavesRollButtonsAlone() throws Exception {
        MainActivity main = App.withCharacter();
        View bow = addItem(main, "Longbow");
        // Only the first character's Longbow gets rolls, so that character has 2 buttons and
        // Brenna, whose Rope has none, has 1.
        bow.findViewById(R.id.itemRollsCheckBox).performClick();
        App.idle();
        Menu drawer = App.drawer(main).getMenu();
        drawer.performIdentifierAction(R.id.newCharacter, 0);
        App.createCharacter(main, 0, "Brenna");
        addItem(main, "Rope");

        // Selects a character from the drawer, then builds tab 2 so its item rows bind to that
        // character's items.
        drawer.performIdentifierAction(drawer.getItem(1).getItemId(), 0);
        App.idle();
        App.tabList(main, 2);
        drawer.performIdentifierAction(drawer.getItem(2).getItemId(), 0);
        App.idle();
        App.tabList(main, 2);

        // Rebinding rows in both directions must not add or remove any buttons.
        assertEquals(2, App.saved().get(0).getButtons().size());
        assertEquals(1, App.saved().get(1).getButtons().size());
    }
}
