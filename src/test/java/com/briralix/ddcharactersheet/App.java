package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.briralix.ddcharactersheet.roll_modifiers_db.RollModifiersDB;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

/**
 * Drives the app as a user would, for the job tests: MainActivity is started by a fresh launch
 * each time, and every screen is reached through the intents the app itself starts.
 */
final class App {

    private App() { }

    /**
     * Clears what a previous test left in static state: one test's application must not reach the
     * next through the app's flags, the view model factory or the modifier database singletons.
     */
    static void reset() {
        MainActivity.reInitializedLists = false;
        MainActivity.purchasedDMMode = false;
        ImportCharsActivity.characters = null;
        PaidStore.clear();
        clearStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        clearStatic(RollModifiersDB.class, "INSTANCE");
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Runs what the main thread has queued and waits for the app's background tasks. */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            try {
                drained.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished child's result back to the activity that started it. */
    static void returnResult(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** The view of an adapter row, scrolled into place. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Shows the list one short row high at each position from {@code first} to {@code last} in
     * turn, as a small screen scrolled row by row does, so that rows leaving it are recycled for
     * the rows that come; {@code check} looks at each position as it shows.
     */
    static void rowByRow(RecyclerView list, int first, int last, IntConsumer check) {
        int step = first <= last ? 1 : -1;
        for (int position = first; position != last + step; position += step) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 40);
            check.accept(position);
        }
    }

    /** In character creation: picks a game in the game picker and confirms. */
    static void pickGame(CreateNewCharacterActivity create, int game, boolean dmMode) {
        DialogFragment picker = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("Gamemode Picker");
        View view = picker.getView();
        ((Spinner) view.findViewById(R.id.gamemode_spinner)).setSelection(game);
        if (dmMode) {
            view.findViewById(R.id.gamemode_checkBox).performClick();
        }
        view.findViewById(R.id.gamemode_result_button).performClick();
        idle();
    }

    /** Creates a character the way a user does from MainActivity's pending creation screen. */
    static void createCharacter(MainActivity main, int game, String name) {
        CreateNewCharacterActivity create = follow(main, CreateNewCharacterActivity.class);
        pickGame(create, game, false);
        RecyclerView list = create.findViewById(R.id.newCharacterRecyclerView);
        ((EditText) row(list, 0).findViewById(R.id.name_editText)).setText(name);
        ((Button) row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.buttonInLL)).performClick();
        returnResult(main, create);
    }

    /** Picks the entry with this title in the popup menu shown last (or its submenus). */
    static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = find(popup.getMenu(), title);
        if (item == null) {
            throw new AssertionError("No menu entry " + title);
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                return item;
            }
            if (item.hasSubMenu() && find(item.getSubMenu(), title) != null) {
                return find(item.getSubMenu(), title);
            }
        }
        return null;
    }

    /** Opens a main tab's "+" menu (the floating button) and picks an entry. */
    static void fabMenu(MainActivity main, String title) {
        showTab(main, 0);
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0")
                .getView().findViewById(R.id.fab).performClick();
        choose(title);
    }

    /**
     * After a roll button was tapped: the modifier step (with no modifiers to offer, it passes the
     * roll straight on) hands the roll back to MainActivity, which opens RollResult.
     */
    static List<String[]> passModifiers(MainActivity main) {
        idle();
        returnResult(main, follow(main, OptionalModActivity.class));
        return rollResults(main);
    }

    /** The roll shown first by a RollResult that {@code from} started: its equation, its roll and totals. */
    static String[] rollResult(Activity from) {
        return rollResults(from).get(0);
    }

    /** Every roll shown by a RollResult that {@code from} started. */
    static List<String[]> rollResults(Activity from) {
        RollResult roll = follow(from, RollResult.class);
        RecyclerView rows = roll.findViewById(R.id.rollResultRecyclerview);
        List<String[]> results = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount() - 1; i++) {
            View row = row(rows, i);
            results.add(new String[] {
                    ((TextView) row.findViewById(R.id.rollResultTextView)).getText().toString(),
                    ((TextView) row.findViewById(R.id.rollResultTextView2)).getText().toString(),
                    ((TextView) row.findViewById(R.id.rollResultTextView3)).getText().toString()});
        }
        return results;
    }

    /** Starts RollResult for an equation as the quick and custom rolls do. */
    static MainActivity startRoll(MainActivity main, String equation) {
        Intent intent = new Intent(main, RollResult.class);
        intent.putExtra("analyzer", new LexicalAnalyzer(new ButtonEquation(equation)));
        main.startActivity(intent);
        return main;
    }

    /** Rolls an equation as the quick and custom rolls do and returns the totals text. */
    static String rollTotals(MainActivity main, String equation) {
        return rollResult(startRoll(main, equation))[2];
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** The list of a main tab's fragment (tab 0: abilities or characters, 1 to 5: the others). */
    static RecyclerView tabList(MainActivity main, int tab) {
        showTab(main, tab);
        View view = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + tab).getView();
        return view.findViewById(tab == 0 ? R.id.recyclerView : R.id.recyclerViewStat);
    }

    static NavigationView drawer(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    static void showTab(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(tab);
        idle();
    }

    /** The saved file, once the saves still running have ended. */
    static String savedCharacters() throws Exception {
        idle();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "characters.json");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The characters as saved in characters.json, read back as the app reads them. */
    static List<Character> saved() throws Exception {
        return new ObjectMapper().readValue(savedCharacters(), new TypeReference<List<Character>>() { });
    }

    /** Types into an edit field of an adapter row. */
    static void type(RecyclerView list, int position, int field, String text) {
        ((EditText) row(list, position).findViewById(field)).setText(text);
        idle();
    }

    /** A tap on a check box, which (unlike a plain performClick) leaves it pressed meanwhile. */
    static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    /** Launches the app and creates a D&D 5E character named Aldric. */
    static MainActivity withCharacter() {
        MainActivity main = launch();
        createCharacter(main, 0, "Aldric");
        return main;
    }

    static CharSequence title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }
}
