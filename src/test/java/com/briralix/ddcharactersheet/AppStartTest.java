/*
 * Starts whichever activity the manifest's launcher intent names, after clearing static state left
 * by other tests, prints its toolbar title, tab titles and drawer entries, and checks that on a
 * first start the first activity it starts is CreateNewCharacterActivity.
 */
package com.briralix.ddcharactersheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would and prints its first screen; on a first start (no saved
 * characters) MainActivity sends the user to character creation.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void firstStartOpensCharacterCreation() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.briralix.ddcharactersheet");
        // The launcher class is loaded by the name in the intent, so the test does not hard-code
        // which activity the manifest marks as launcher.
        @SuppressWarnings("unchecked")
        Class<? extends AppCompatActivity> launcher =
                (Class<? extends AppCompatActivity>) Class.forName(launch.getComponent().getClassName());
        AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started: " + activity.getClass().getSimpleName());
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.bottomTabLayout);
        StringBuilder tabTitles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The separator goes before every title but the first, so tabs A, B and C print as "A,
            // B, C".
            tabTitles.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + tabTitles);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer entry: " + drawer.getItem(i).getTitle()
                    + (drawer.getItem(i).isChecked() ? " (checked)" : ""));
        }
        // Takes the intent the activity started during setup; if it started none this is null and
        // the next line throws rather than failing an assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Opens: " + next.getComponent().getShortClassName());

        assertEquals(CreateNewCharacterActivity.class.getName(), next.getComponent().getClassName());
    }
}
