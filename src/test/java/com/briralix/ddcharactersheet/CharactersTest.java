/*
 * Drives character management end to end through the App helpers: creating a first character and
 * finding it again after a relaunch, adding, switching and deleting characters from the drawer,
 * and the DM campaign mode, which without the purchase is refused and with it creates a campaign
 * whose first tab lists characters. Each test starts from App.reset so no flag, purchase or
 * singleton leaks between tests, while files written in a test stay for its own relaunch.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import android.view.Menu;

import com.android.billingclient.api.PaidStore;
import com.briralix.ddcharactersheet.spells_recyclerview.SpellGroupAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1, J2, J3: creating, switching and deleting characters, and DM campaigns. */
@RunWith(RobolectricTestRunner.class)
public class CharactersTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void firstStartCreatesSelectsAndSavesACharacter() throws Exception {
        MainActivity main = App.withCharacter();
        String name = "Aldric";

        Menu drawer = App.drawer(main).getMenu();
        // Two entries: one besides the new character, which sits at index 1 and is the checked
        // one.
        assertEquals(2, drawer.size());
        assertEquals(name, drawer.getItem(1).getTitle());
        assertTrue(drawer.getItem(1).isChecked());
        assertEquals(name, App.title(main));
        assertEquals("D&D 5E", MainActivity.getCurrentPlayer().getGameVersion());
        assertTrue(App.savedCharacters().contains("\"playerName\":\"" + name + "\""));

        // Reset clears the static flags and singletons before a second launch, so the name can
        // only come back from what the first launch saved.
        App.reset();
        MainActivity again = App.launch();
        assertEquals(name, App.title(again));
        assertEquals(name, App.drawer(again).getMenu().getItem(1).getTitle());
    }

    @Test
    public void switchingAndDeletingCharactersFollowsTheDrawer() throws Exception {
        MainActivity main = App.withCharacter();
        String first = "Aldric";
        Menu drawer = App.drawer(main).getMenu();
        drawer.performIdentifierAction(R.id.newCharacter, 0);
        String second = "Brenna";
        // Game index 1 picks the spinner's second game; the new character is appended at drawer
        // index 2 and becomes current.
        App.createCharacter(main, 1, second);
        assertEquals(second, App.title(main));
        assertTrue(drawer.getItem(2).isChecked());

        drawer.performIdentifierAction(drawer.getItem(1).getItemId(), 0);
        App.idle();
        assertEquals(first, App.title(main));
        assertTrue(drawer.getItem(1).isChecked());
        assertEquals("D&D 5E", MainActivity.getCurrentPlayer().getGameVersion());

        // The spells list is fetched while Aldric is current, so the identity check after deleting
        // him shows the adapter was given the remaining character's spell groups rather than
        // keeping the deleted ones.
        RecyclerView spells = App.tabList(main, 3);
        drawer.getItem(1).getActionView().performClick();
        App.choose("Delete");
        App.confirm();
        assertSame(MainActivity.getCurrentPlayer().getSpells(), ((SpellGroupAdapter) spells.getAdapter()).getGroups());
        assertEquals(2, drawer.size());
        assertEquals(second, drawer.getItem(1).getTitle());
        assertEquals(second, App.title(main));
        assertFalse(App.savedCharacters().contains("\"playerName\":\"" + first + "\""));

        // Deleting the last character sends the user to creation with noReturn set.
        drawer.getItem(1).getActionView().performClick();
        App.choose("Delete");
        App.confirm();
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(CreateNewCharacterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("noReturn", false));
    }

    @Test
    public void dmModeIsBehindThePurchase() {
        MainActivity main = App.launch();
        CreateNewCharacterActivity create = App.follow(main, CreateNewCharacterActivity.class);
        DialogFragment picker = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("Gamemode Picker");
        CheckBox dmMode = picker.getView().findViewById(R.id.gamemode_checkBox);
        assertEquals("Enable DM Mode (Requires Purchase)", dmMode.getText().toString());

        // Without a bought purchase the click is undone and only an error toast appears.
        dmMode.performClick();
        App.idle();
        assertFalse(dmMode.isChecked());
        assertEquals("An error has occurred processing your request.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidDmCampaignManagesItsCharacters() {
        PaidStore.buy("import_export_dm");
        MainActivity main = App.launch();
        CreateNewCharacterActivity create = App.follow(main, CreateNewCharacterActivity.class);
        App.pickGame(create, 0, true);
        // The first confirm with an empty name is refused with a toast and leaves the name dialog
        // showing, so the name is typed into its view and confirmed again.
        App.confirm();
        assertEquals("Please enter a name for your campaign.", ShadowToast.getTextOfLatestToast());
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Ravenloft");
        App.confirm();
        App.returnResult(main, create);
        assertEquals("Ravenloft", App.title(main));
        assertEquals("Characters", ((TabLayout) main.findViewById(R.id.bottomTabLayout)).getTabAt(0).getText());

        RecyclerView characters = App.tabList(main, 0);
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0")
                .getView().findViewById(R.id.fab).performClick();
        App.choose("Add Character");
        CreateNewCharacterActivity add = App.follow(main, CreateNewCharacterActivity.class);
        RecyclerView sheet = add.findViewById(R.id.newCharacterRecyclerView);
        ((EditText) App.row(sheet, 0).findViewById(R.id.name_editText)).setText("Strahd");
        App.row(sheet, sheet.getAdapter().getItemCount() - 1).findViewById(R.id.buttonInLL).performClick();
        App.returnResult(main, add);

        // The count is 2 and Strahd is at position 1, so one row precedes the added character; the
        // row view itself is the button.
        assertEquals(2, characters.getAdapter().getItemCount());
        Button strahd = (Button) App.row(characters, 1);
        assertEquals("Strahd", strahd.getText().toString());
        strahd.performClick();
        App.idle();
        assertEquals("Strahd", App.title(main));
        assertEquals("Strahd", MainActivity.getCurrentPlayer().getPlayerName());
        // Tab 1's first row shows the chosen character's name, so the sheet tabs follow the tapped
        // character.
        RecyclerView stats = App.tabList(main, 1);
        assertEquals("Strahd", ((EditText) App.row(stats, 0).findViewById(R.id.name_editText)).getText().toString());
    }
}
