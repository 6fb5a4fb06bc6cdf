/*
 * Drives the Features list (tab 4) and the Backstory list (tab 5) of a newly created character
 * through the App helper. It adds feature rows from the add button, toggles a description open and
 * shut, and types into fixed Backstory rows. It then deletes features through a chooser and a
 * confirmation, resets, launches a new MainActivity and reads every field back from freshly built
 * views.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: the Features/Traits and Backstory tabs. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesAndBackstoryTest {

    /**
     * Fixed row positions in the Backstory list: the background row is 0, row 2 holds two stat
     * fields side by side, and the long text row is 6. Reordering that list breaks these indices.
     */
    private static final int BACKGROUND = 0, AGE_SIZE = 2, PERSONALITY = 6;

    @Before
    public void setUp() {
        App.reset();
    }

    /**
     * Finds the EditText by id in one row and returns its text. A row without that id gives null,
     * so getText() throws and the test fails there rather than comparing.
     */
    private static String text(RecyclerView list, int position, int field) {
        return ((EditText) App.row(list, position).findViewById(field)).getText().toString();
    }

    @Test
    public void featuresAndLoreAreEditedSavedAndReadBack() throws Exception {
        MainActivity main = App.withCharacter();
        RecyclerView features = App.tabList(main, 4);
        // At this point the add button is on row 0. Idling lets posted UI work finish before the
        // row is inspected again.
        App.row(features, 0).findViewById(R.id.addEqImageButton).performClick();
        App.idle();
        assertEquals(View.VISIBLE, App.row(features, 0).findViewById(R.id.featureDescriptionEditText).getVisibility());
        App.type(features, 0, R.id.featureNameEditText, "Darkvision");
        App.type(features, 0, R.id.featureSourceEditText, "Half-Elf");
        App.type(features, 0, R.id.featureDescriptionEditText, "See in dim light within 60 feet.");
        // The expand button toggles: the first click sets the description to GONE and the second
        // makes it VISIBLE again.
        App.row(features, 0).findViewById(R.id.featuresExpandImageButton).performClick();
        assertEquals(View.GONE, App.row(features, 0).findViewById(R.id.featureDescriptionEditText).getVisibility());
        App.row(features, 0).findViewById(R.id.featuresExpandImageButton).performClick();
        assertEquals(View.VISIBLE, App.row(features, 0).findViewById(R.id.featureDescriptionEditText).getVisibility());
        // With one feature present, the add button has moved down to row 1.
        App.row(features, 1).findViewById(R.id.addEqImageButton).performClick();
        App.type(features, 1, R.id.featureNameEditText, "Fey Ancestry");

        RecyclerView lore = App.tabList(main, 5);
        // "Acolyte" is only a hint. The read-back below compares the real text, so a hint alone
        // could not satisfy it.
        assertEquals("Acolyte", ((EditText) App.row(lore, BACKGROUND).findViewById(R.id.name_editText)).getHint().toString());
        App.type(lore, BACKGROUND, R.id.name_editText, "Sage");
        App.type(lore, AGE_SIZE, R.id.dbls_stat_editText, "97");
        App.type(lore, AGE_SIZE, R.id.dbls_stat_editText2, "Medium");
        App.type(lore, PERSONALITY, R.id.multiline_long_editText, "Quiet and curious");

        App.row(features, 2).findViewById(R.id.addEqImageButton).performClick();
        App.type(features, 2, R.id.featureNameEditText, "Trance");
        // Rows are Darkvision, Fey Ancestry, Trance and the add row, so this deletes Fey Ancestry
        // and Trance shifts up to row 1.
        App.row(features, 1).findViewById(R.id.featureDeleteButton).performClick();
        App.choose("Delete");
        App.confirm();
        App.type(features, 1, R.id.featureNameEditText, "Sleepless");
        // Checks that the rename reached the saved character at the same index as the row.
        assertEquals("Sleepless", App.saved().get(0).getFeatures().get(1).getName());
        App.row(features, 1).findViewById(R.id.featureDeleteButton).performClick();
        App.choose("Delete");
        App.confirm();

        // The assertions below read from views built by a new activity, so they pass only if the
        // edits reached storage.
        App.reset();
        MainActivity again = App.launch();
        features = App.tabList(again, 4);
        // Two rows: Darkvision plus the trailing add row, because Fey Ancestry and the renamed
        // Trance were both deleted.
        assertEquals(2, features.getAdapter().getItemCount());
        assertEquals("Darkvision", text(features, 0, R.id.featureNameEditText));
        assertEquals("Half-Elf", text(features, 0, R.id.featureSourceEditText));
        assertEquals("See in dim light within 60 feet.", text(features, 0, R.id.featureDescriptionEditText));
        lore = App.tabList(again, 5);
        assertEquals("Sage", text(lore, BACKGROUND, R.id.name_editText));
        assertEquals("97", text(lore, AGE_SIZE, R.id.dbls_stat_editText));
        assertEquals("Medium", text(lore, AGE_SIZE, R.id.dbls_stat_editText2));
        assertEquals("Quiet and curious", text(lore, PERSONALITY, R.id.multiline_long_editText));
    }
}
