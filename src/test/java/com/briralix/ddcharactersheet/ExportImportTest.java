/*
 * Checks that export and import are refused with an error toast and open no screen without the
 * purchase, and with it walks a full round trip: choosing a character, rejecting empty and
 * slash-containing file names and a folder that does not exist, writing the file, then importing
 * it on a second import screen and finding it added as a new current character. File picks go
 * through pick, which calls the picker's selection listener directly instead of touching its
 * views.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.github.angads25.filepicker.controller.DialogSelectionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** J15: exporting and importing characters, behind the in-app purchase. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    @Before
    public void setUp() {
        App.reset();
    }

    /** Picks a path in the file picker shown last, as the user would. */
    private static void pick(String path) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Walks from the dialog's own class up through its superclasses, since the listener field
        // may be declared on any of them, and calls the first field whose type is a
        // DialogSelectionListener with the one path.
        for (Class<?> type = picker.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (DialogSelectionListener.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((DialogSelectionListener) field.get(picker)).onSelectedFilePaths(new String[] {path});
                    App.idle();
                    return;
                }
            }
        }
        throw new AssertionError("No file picker listener");
    }

    @Test
    public void unpaidExportAndImportAskForThePurchase() {
        MainActivity main = App.withCharacter();
        Menu menu = main.menu;
        assertEquals("Export Characters (Requires Purchase)", menu.getItem(1).getTitle().toString());
        assertEquals("Import Characters (Requires Purchase)", menu.getItem(2).getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.action_export);
        App.idle();
        assertEquals("An error has occurred processing your request.", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the import check see its own toast rather than the one export
        // left.
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.action_import);
        App.idle();
        assertEquals("An error has occurred processing your request.", ShadowToast.getTextOfLatestToast());
        // Drains every started intent: only the creation screen opened on a first start may be
        // among them, so neither menu entry opened an export or import screen.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null;
                started = shadowOf(main).getNextStartedActivity()) {
            assertEquals(CreateNewCharacterActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void paidExportWritesAFileThatImportReadsBack() throws Exception {
        PaidStore.buy("import_export_dm");
        // Granted before the app starts, alongside the purchase, so both gates are open for the
        // round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = App.withCharacter();
        assertEquals("Export Characters", main.menu.getItem(1).getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.action_export);
        ExportCharsActivity export = App.follow(main, ExportCharsActivity.class);
        RecyclerView characters = export.findViewById(R.id.exportCharRecyclerView);
        assertEquals("Aldric", ((TextView) App.row(characters, 0).findViewById(R.id.optionalModifierNameTextView)).getText().toString());
        App.row(characters, 0).findViewById(R.id.optionalModLayout).performClick();
        export.findViewById(R.id.exportCharConfirmButton).performClick();
        ExportFilesActivity files = App.follow(export, ExportFilesActivity.class);
        EditText name = files.findViewById(R.id.exportCharEditText);
        files.findViewById(R.id.exportCharConfirmButton).performClick();
        assertEquals("Please enter a filename.", ShadowToast.getTextOfLatestToast());
        name.setText("party/1");
        files.findViewById(R.id.exportCharConfirmButton).performClick();
        assertEquals("File name contains an illegal character.", ShadowToast.getTextOfLatestToast());

        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        name.setText("party");
        files.findViewById(R.id.exportFolderLocationTextview).performClick();
        // A folder that does not exist makes the export fail with a toast and keeps the screen
        // open, so the second pick of the real folder can follow.
        pick(new File(folder, "missing").getPath());
        files.findViewById(R.id.exportCharConfirmButton).performClick();
        assertEquals("The characters could not be exported.", ShadowToast.getTextOfLatestToast());
        assertFalse(files.isFinishing());
        files.findViewById(R.id.exportFolderLocationTextview).performClick();
        pick(folder.getPath());
        files.findViewById(R.id.exportCharConfirmButton).performClick();
        // The files screen's result goes back to the character list screen, which then finishes;
        // the file is named after the typed name plus ".dd".
        App.returnResult(export, files);
        assertTrue(export.isFinishing());
        File exported = new File(folder, "party.dd");
        // The file holds Base64 text, decoded here to the JSON that names the exported character.
        String json = new String(Base64.decode(Files.readAllBytes(exported.toPath()), Base64.DEFAULT));
        assertTrue(json, json.contains("\"playerName\":\"Aldric\""));

        shadowOf(main).clickMenuItem(R.id.action_import);
        ImportCharsActivity left = App.follow(main, ImportCharsActivity.class);
        pick(exported.getPath());
        // The first import screen picks the file and is left with back; the second screen must
        // start with an empty list, so a pick on an abandoned screen carries nothing over.
        left.onBackPressed();
        ImportCharsActivity load = App.follow(main, ImportCharsActivity.class);
        RecyclerView found = load.findViewById(R.id.optionalModRecyclerView);
        assertEquals(0, found.getAdapter().getItemCount());
        pick(exported.getPath());
        assertEquals(1, found.getAdapter().getItemCount());
        App.row(found, 0).findViewById(R.id.optionalModLayout).performClick();
        load.findViewById(R.id.optionalModConfirmButton).performClick();
        App.returnResult(main, load);

        Menu drawer = App.drawer(main).getMenu();
        // Importing Aldric again adds a third drawer entry at index 2 and selects it, and the save
        // file then holds both copies.
        assertEquals(3, drawer.size());
        assertEquals("Aldric", drawer.getItem(2).getTitle().toString());
        assertTrue(drawer.getItem(2).isChecked());
        assertEquals(2, App.saved().size());
    }
}
