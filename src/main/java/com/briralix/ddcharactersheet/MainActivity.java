/*
 * Runs the main character-sheet screen: a bottom-tabbed view pager of list pages, a navigation
 * drawer listing the characters, and an options menu. All characters sit in the static player
 * list, and currentPlayer indexes it; other classes read both through the static getters here.
 * Child activities report back through onActivityResult, which edits the selected character, saves
 * the whole list with viewModel.update and then refreshes the affected pages, found by their pager
 * tags. Export and import stay locked behind a one-time Play Billing purchase, whose unlocked
 * state is cached in the activity's SharedPreferences.
 */
package com.briralix.ddcharactersheet;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Handles drawer selections for switching characters and receives Play Billing purchase updates
 * for the export/import unlock.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        PurchasesUpdatedListener {

    /**
     * onActivityResult matches the ADD, EDIT, TAKE_DAMAGE and PREMADE_SPELLS codes to tell which
     * child activity is returning.
     */
    public static final int ADD_EQUATIONS_REQUEST_CODE = 1;
    public static final int EDIT_EQUATIONS_REQUEST_CODE = 2;
    public static final int ADD_CHARACTER_REQUEST_CODE = 3;
    public static final int EXPORT_CHARS_REQUEST_CODE = 21;
    public static final int PREMADE_SPELLS_REQUEST_CODE = 25;
    public static final int TAKE_DAMAGE_REQUEST_CODE = 24;
    public static final String rsaPublicKey = "YOUR_RSA_PUBLIC_KEY";

    /**
     * Serves both as the in-app product id queried from Play Billing and as the SharedPreferences
     * key holding the unlocked flag.
     */
    public static final String IAPItem1 = "import_export_dm";
    /**
     * Counts billing service disconnects; a reconnect is attempted for each of the first five, and
     * later disconnects are left alone.
     */
    private int totalConnectionRetries;
    /**
     * Only built in onCreate when the purchase is not yet recorded; the menu code that uses it is
     * guarded by the same purchasedDMMode check.
     */
    private BillingClient billingClient;

    /**
     * Static cache of the unlock; set true from preferences at start or after a confirmed
     * purchase, and it gates the export and import actions.
     */
    public static boolean purchasedDMMode;

    ActionBar actionBar;
    SharedPreferences sharedPreferences;

    CharacterViewModel viewModel;

    TabLayout botTabLayout;
    ViewPager viewPager;

    /**
     * Stays null until onCreateOptionsMenu runs, so billing callbacks that can arrive earlier
     * check it before retitling items.
     */
    Menu menu = null;

    /**
     * Index into player of the selected top-level entry, saved under the current_player
     * preference; its drawer item sits at currentPlayer + 1.
     */
    public static int currentPlayer;
    /**
     * Static so that the static getters and other screens see the same list that this activity
     * edits and saves.
     */
    public static List<Character> player;
    RollModifiersRepository repo;
    /**
     * Static, so it outlives activity recreation and reInitializeLists runs only once per process.
     */
    public static boolean reInitializedLists = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();


        // Activity-private preferences holding both the purchase flag and the selected character
        // index.
        sharedPreferences = getPreferences(MODE_PRIVATE);
        purchasedDMMode = sharedPreferences.getBoolean(IAPItem1, false);

        // Skips the billing connection entirely once the unlock is already stored.
        if(!purchasedDMMode) {
            totalConnectionRetries = 0;

            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Checks the purchases Play already knows about for this product type; a
                        // completed one is persisted and menu items 1 and 2 (export and import)
                        // lose their purchase notice.
                        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        List<Purchase> result = purchaseResult.getPurchasesList();
                        if (hasCompletedPurchase(result)) {
                            sharedPreferences.edit().putBoolean(IAPItem1, true).apply();
                            purchasedDMMode = true;
                            if (menu != null) {
                                menu.getItem(1).setTitle("Export Characters");
                                menu.getItem(2).setTitle("Import Characters");
                            }
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Example: the first disconnect makes the count 1 and reconnects; the sixth
                    // makes it 6 and no reconnect is attempted.
                    totalConnectionRetries++;
                    if (totalConnectionRetries <= 5) {
                        billingClient.startConnection(this);
                    }
                }
            });
        }

        botTabLayout = findViewById(R.id.bottomTabLayout);

        viewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);
        // Reads the LiveData's current value synchronously; it must already be loaded, since
        // size() is called on it a few steps later.
        player = viewModel.getAllChars().getValue();
        currentPlayer = sharedPreferences.getInt(getString(R.string.current_player), 0);
        if(!reInitializedLists)
            reInitializeLists();

        // A lone character carrying this game-version marker means no real character exists yet,
        // so creation is forced with noReturn set.
        if(player.size() == 1 && getCurrentBasePlayer().getGameVersion().equals("THIS IS A DEFAULT CHARACTER. CREATE A NEW ONE.")) {
            Intent firstIntent = new Intent(MainActivity.this, CreateNewCharacterActivity.class);
            firstIntent.putExtra("noReturn", true);
            startActivityForResult(firstIntent, CreateNewCharacterActivity.NEW_CHARACTER_REQUEST_CODE);
        }

        // Clamps a stale saved index, e.g. saved 3 with only 2 characters gives 0.
        if (currentPlayer >= player.size())
            currentPlayer = 0;


        viewPager = findViewById(R.id.mainViewPager);
        // The update methods below find this pager's pages by tags of the form
        // android:switcher:<pager id>:<position>, with positions 0 buttons, 1 stats, 2 items, 3
        // spells, 4 features and 5 lore.
        viewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager()));
        botTabLayout.setupWithViewPager(viewPager);

        // Used when a character is deleted, to shift stored player numbers past the removed one.
        repo = new RollModifiersRepository(getApplication());


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        // Called after the listener is added so the toolbar drawer icon matches the drawer's
        // current open state.
        toggle.syncState();

        if(actionBar != null && player.size() > currentPlayer) {
            actionBar.setTitle(getCurrentBasePlayer().getPlayerName());
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Each character is added with id equal to the menu size and order equal to size - 1; with
        // only the new-character entry present (size 1), the first character gets order 0, the
        // second order 1, so an item's order equals its index in player.
        for(int i = 0; i < player.size(); i++) {
            navigationView.getMenu().add(1, navigationView.getMenu().size(), navigationView.getMenu().size() - 1, player.get(i).getPlayerName());
        }
        //Sets currently selected character to be default checked on menu
        navigationView.getMenu().getItem(currentPlayer + 1).setChecked(true);
        
        // Character items need their delete icons attached after they are added; the new-character
        // entry is skipped.
        setLongClickOnNavigationView(navigationView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Coming back from any child activity, including the purchase flow, refreshes the export
        // and import titles once unlocked.
        if(menu != null && purchasedDMMode) {
            menu.getItem(1).setTitle("Export Characters");
            menu.getItem(2).setTitle("Import Characters");
        }
        // Refreshes only the returned spell level before saving; data must be present here since
        // its extra is read unguarded.
        if(requestCode == PREMADE_SPELLS_REQUEST_CODE && resultCode == RESULT_OK){
            int spellLevel = data.getIntExtra("spellLevel", -1);
            updateSpellList(spellLevel);
            viewModel.update(player);
        }
        else if(requestCode == CreateNewCharacterActivity.NEW_CHARACTER_REQUEST_CODE && resultCode == RESULT_OK){
            final NavigationView navigationView = findViewById(R.id.nav_view);
            resetMenuItems(navigationView);
            viewPager.getAdapter().notifyDataSetChanged();

            for(int i = 0; i < player.size(); i++) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }
            //Adding 1 skips the new character item at index 0
            navigationView.getMenu().getItem(player.size()).setChecked(true);
            currentPlayer = player.size() - 1;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(getString(R.string.current_player), currentPlayer);
            editor.apply();

            if(actionBar != null && player.size() > currentPlayer) {
                actionBar.setTitle(getCurrentBasePlayer().getPlayerName());
            }
            updateButtonList();
            updateNonButtonListsCharChange();
            if(viewModel == null)
                viewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);
            viewModel.update(player);
        }
        else if(requestCode == CreateNewCharacterActivity.NEW_CHARACTER_REQUEST_CODE){
            final NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.getMenu().getItem(currentPlayer + 1).setChecked(true);
            navigationView.getMenu().getItem(0).setChecked(false);
            viewModel.update(player);
        }
        else if(requestCode == ImportCharsActivity.IMPORT_CHARS_REQUEST_CODE && resultCode == RESULT_OK) {
            addNewCharacter();
        }
        else if(requestCode == ImportCharsActivity.IMPORT_CHARS_REQUEST_CODE) {
            // A cancelled import clears the static list ImportCharsActivity keeps between screens.
            ImportCharsActivity.characters = null;
        }
        else if(requestCode == TAKE_DAMAGE_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                int damage = data.getIntExtra(TakeDamageActivity.DAMAGE_TAKEN, 0);
                try {
                    if (data.getBooleanExtra(TakeDamageActivity.TYPE_OF_HP, true)) {
                        if (damage < 0 && getCurrentPlayer().getStatMap().get("hp").getStatValue() - damage > getCurrentPlayer().getStatMap().get("hp").getStatMod())
                            getCurrentPlayer().getStatMap().get("hp").setStatValue(getCurrentPlayer().getStatMap().get("hp").getStatMod());
                        else
                            getCurrentPlayer().getStatMap().get("hp").setStatValue(getCurrentPlayer().getStatMap().get("hp").getStatValue() - damage);
                    } else {
                        // Temporary hp is kept as text in extraString2; blank text is treated as 0
                        // before any arithmetic.
                        if(getCurrentPlayer().getStatMap().get("hp").getExtraString2().trim().isEmpty()) {
                            getCurrentPlayer().getStatMap().get("hp").setExtraString2("0");
                        }
                        // Negative damage grants temporary hp, which replaces the stored amount
                        // only if larger: stored 4 with damage -6 gives 6, stored 7 with damage -6
                        // stays 7.
                        if (damage < 0) {
                            getCurrentPlayer().getStatMap().get("hp").setExtraString2(Integer.parseInt(getCurrentPlayer().getStatMap().get("hp").getExtraString2()) > damage * -1
                                    ? getCurrentPlayer().getStatMap().get("hp").getExtraString2() : Integer.toString(damage * -1));
                        }
                        else {
                            // Positive damage subtracts from temporary hp, e.g. stored 5 with
                            // damage 3 gives 2.
                            getCurrentPlayer().getStatMap().get("hp").setExtraString2(Integer.toString(
                                    Integer.parseInt(getCurrentPlayer().getStatMap().get("hp").getExtraString2()) - damage));
                        }
                    }
                }
                catch(NullPointerException e) {
                    // Reached when the hp stat is missing from the stat map; the lists are still
                    // refreshed and saved afterwards.
                    Toast.makeText(this, "Something went wrong processing your request, sorry",
                            Toast.LENGTH_SHORT)
                            .show();
                }
                catch(NumberFormatException e) {
                    // Reached when extraString2 holds text that is not an integer.
                    Toast.makeText(this, "Your Temp HP value was formatted incorrectly and something went wrong.",
                            Toast.LENGTH_SHORT)
                            .show();
                }
                updateCharacterStatList();
                viewModel.update(player);
            }
        }
        else if(data != null && data.hasExtra("analyzer")) {

            LexicalAnalyzer analyzer = data.getParcelableExtra("analyzer");
            Intent intent = new Intent(this, RollResult.class);

            intent.putExtra("analyzer", analyzer);
            startActivity(intent);
        }
        else {
            // The catch at the end turns missing extras or absent buttons, spells or items into a
            // toast instead of a crash.
            try {

                if (requestCode == ADD_EQUATIONS_REQUEST_CODE && resultCode == RESULT_OK) {
                    //No error should occur since creating new equationButton
                    ButtonEquation equation = data.getExtras().getParcelable(AddEquations.EXTRA_REPLY);
                    int result = data.getExtras().getInt(AddEquations.NEW_BUTTON_LOCATION);

                    // NB_LOCATION_NEW_BUTTON asks for a new button; any other non-error result is
                    // the index of an existing button to append to.
                    if (result == AddEquations.NB_LOCATION_NEW_BUTTON) {
                        int[] spellLocation = data.getExtras().getIntArray("spell");
                        // A spell location whose first entry is negative means the roll belongs to
                        // no spell.
                        if (spellLocation != null && spellLocation[0] >= 0) {
                            equation.setOwnerSpell(getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1]));
                            getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1]).addEquation(equation);
                            // A spell's roll gets its own button only while the spell is prepared;
                            // otherwise it lives only in the spell's equation list.
                            if (getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1]).isPrepared()) {
                                getCurrentBasePlayer().getButtons().add(new MultipleEquations(getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1])));
                            }
                            updateSpellList();
                        } else {
                            getCurrentBasePlayer().getButtons().add(new MultipleEquations(equation));
                        }
                        viewModel.update(player);
                    } else if (result != AddEquations.NB_LOCATION_ERROR && result < getCurrentBasePlayer().getButtons().size()) {
                        int item = data.getExtras().getInt("item", -1);
                        int[] spellLocation = data.getExtras().getIntArray("spell");
                        // An item index of -1, the default, means the roll belongs to no item; in
                        // DM mode the roll is also appended to the button at result.
                        if (item >= 0) {
                            equation.setOwnerItem(getCurrentPlayer().getItemAt(item));
                            getCurrentPlayer().getItemAt(item).addEquation(equation);
                            if (isCurrentPlayerDMMode())
                                getCurrentBasePlayer().getButtons().get(result).addEquation(equation);
                            updateItemList();
                        } else if (spellLocation != null && spellLocation[0] >= 0) {
                            equation.setOwnerSpell(getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1]));
                            getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1]).addEquation(equation);
                            if (isCurrentPlayerDMMode() && getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1]).isPrepared())
                                getCurrentBasePlayer().getButtons().get(result).addEquation(equation);
                            updateSpellList();
                        } else {
                            getCurrentBasePlayer().getButtons().get(result).addEquation(equation);
                        }
                    } else if (result == AddEquations.NB_LOCATION_ERROR)
                        Toast.makeText(MainActivity.this, "Some kind of error has occurred. Roll could not be added.",
                                Toast.LENGTH_SHORT)
                                .show();
                    // Saving and refreshing happen on every add result, including the error case.
                    viewModel.update(player);
                    updateButtonList();
                } else if (requestCode == EDIT_EQUATIONS_REQUEST_CODE && resultCode == RESULT_OK) {
                    //No error should occur since creating new equationButton
                    ButtonEquation equation = data.getExtras().getParcelable(AddEquations.EXTRA_REPLY);
                    int result = data.getExtras().getInt(AddEquations.NEW_BUTTON_LOCATION);

                    // For edits, NB_LOCATION_NEW_BUTTON means overwrite equation 0 of the button
                    // at the "position" extra.
                    if (result == AddEquations.NB_LOCATION_NEW_BUTTON)
                        getCurrentBasePlayer().getButtons().get(data.getExtras().getInt("position")).copyEquationTo(0, equation);
                    else if(result == AddEquations.NB_LOCATION_EDIT_SPELL_UNPREPARED) { //Unprepared spell
                        int[] spellLocation = data.getExtras().getIntArray("spell");
                        if(spellLocation != null) {
                            getCurrentPlayer().getSpellAt(spellLocation[0], spellLocation[1]).getEquations().get(data.getExtras().getInt("UNPREPARED_LOC")).copyEquationToThis(equation);
                        }
                        else {
                            Toast.makeText(this, "Some kind of error has occurred. Roll could not be updated.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (result != AddEquations.NB_LOCATION_ERROR && result < getCurrentBasePlayer().getButtons().get(data.getExtras().getInt("position")).numEquations())
                        getCurrentBasePlayer().getButtons().get(data.getExtras().getInt("position")).copyEquationTo(result, equation);
                    else if (result == AddEquations.NB_LOCATION_ERROR)
                        Toast.makeText(MainActivity.this, "Some kind of error has occurred. Roll could not be updated.",
                                Toast.LENGTH_SHORT)
                                .show();
                    viewModel.update(player);
                    updateButtonList();
                    // Item and spell pages are refreshed too, since edited rolls may be shown
                    // there.
                    updateSpellItemLists();
                }
                else if(requestCode == CreateNewCharacterActivity.DM_MODE_REQUEST_CODE && resultCode == RESULT_OK) {
                    // When the DM entry now holds exactly one character, it is selected, so
                    // getCurrentPlayer resolves to it and the title shows its name.
                    if (getCurrentBasePlayer().getCharacters().size() == 1) {
                        getCurrentBasePlayer().setSelectedChar(0);
                        actionBar.setTitle(getCurrentPlayer().getPlayerName());
                        updateNonButtonListsCharChange();
                    }

                    viewModel.update(player);
                    updateButtonList();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Something went wrong editing or adding the equation, sorry.",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        if(drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so billing callbacks and onActivityResult can retitle the export and import items
        // later.
        this.menu = menu;

        // Items 1 and 2 are the export and import actions; their titles show whether the purchase
        // is still required.
        if(!purchasedDMMode) {
            menu.getItem(1).setTitle("Export Characters (Requires Purchase)");
            menu.getItem(2).setTitle("Import Characters (Requires Purchase)");
        }
        else {
            menu.getItem(1).setTitle("Export Characters");
            menu.getItem(2).setTitle("Import Characters");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings, export, import and tags are handled here; any other id goes to the superclass.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        else if(id == R.id.action_export) {

            // While locked, the product's details are fetched and the purchase flow is launched
            // with the first result; the outcome arrives in onPurchasesUpdated.
            if(!purchasedDMMode) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(Collections.singletonList(IAPItem1)).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // An empty or null detail list means the product could not be loaded, so
                        // the user just sees a toast.
                        if(skuDetailsList == null || skuDetailsList.size() < 1) {
                            Toast.makeText(MainActivity.this, "An error has occurred processing your request.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0)).build();
                            billingClient.launchBillingFlow(MainActivity.this, flowParams);
                        }
                    }
                });
            }
            else {
                // Export needs no result back, unlike import, which is started for a result so the
                // imported character can be selected.
                startActivity(new Intent(this, ExportCharsActivity.class));
            }
            return true;
        }
        else if(id == R.id.action_import) {
            // Same purchase path as export while locked.
            if(!purchasedDMMode) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(Collections.singletonList(IAPItem1)).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if(skuDetailsList == null || skuDetailsList.size() < 1) {
                            Toast.makeText(MainActivity.this, "An error has occurred processing your request.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0)).build();
                            billingClient.launchBillingFlow(MainActivity.this, flowParams);
                        }
                    }
                });
            }
            else {
                // On RESULT_OK, onActivityResult calls addNewCharacter; on cancel it clears the
                // staged import list.
                startActivityForResult(new Intent(this, ImportCharsActivity.class), ImportCharsActivity.IMPORT_CHARS_REQUEST_CODE);

            }

            return true;
        }
        else if(id == R.id.action_tags) {
            startActivity(new Intent(this, ModifierActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects the last character in player after the list has grown, then rebuilds the drawer,
     * saves the index, retitles, refreshes every page and saves the list.
     */
    public void addNewCharacter() {
        final NavigationView navigationView = findViewById(R.id.nav_view);
        resetMenuItems(navigationView);
        for(int i = 0; i < player.size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
        //Adding 1 skips the new character item at index 0
        navigationView.getMenu().getItem(player.size()).setChecked(true);
        currentPlayer = player.size() - 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getString(R.string.current_player), currentPlayer);
        editor.apply();

        if(actionBar != null && player.size() > currentPlayer) {
            actionBar.setTitle(getCurrentBasePlayer().getPlayerName());
        }
        updateButtonList();
        updateNonButtonListsCharChange();
        if(viewModel == null)
            viewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);
        viewModel.update(player);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Set when the new-character entry is tapped, so the selection logic below is skipped and
        // the drawer just closes.
        boolean hasRanCharactAdder = false;
        int id = item.getItemId();

        if(id == R.id.newCharacter){
            Intent intent = new Intent(this, CreateNewCharacterActivity.class);
            // noReturn false here, unlike the forced first-run creation, so the creation screen
            // may be left without making a character.
            intent.putExtra("noReturn", false);
            startActivityForResult(intent, CreateNewCharacterActivity.NEW_CHARACTER_REQUEST_CODE);
            hasRanCharactAdder = true;
        }

        if(!hasRanCharactAdder) {
            final NavigationView navigationView = findViewById(R.id.nav_view);

            // A character item's order is its index in player, given when the drawer items were
            // added.
            currentPlayer = item.getOrder();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(getString(R.string.current_player), currentPlayer);
            editor.apply();

            if(actionBar != null && player.size() > currentPlayer) {
                actionBar.setTitle(getCurrentPlayer().getPlayerName());
            }
            // Pages are refreshed after the index changes so they read the newly selected
            // character.
            viewPager.getAdapter().notifyDataSetChanged();
            updateButtonList();
            updateNonButtonListsCharChange();
            // Unchecks size + 1 items, the new-character entry plus one per character, before
            // checking the selected one.
            for(int i = 0; i <= player.size(); i++) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }
            //Adding 1 skips the new character item at index 0
            navigationView.getMenu().getItem(currentPlayer + 1).setChecked(true);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public Character getPlayer1() {
        return player.get(0);
    }

    public List<Character> getPlayers() {
        // Hands out the shared static list itself, so callers edit the same characters this
        // activity saves.
        return player;
    }

    public Character getPlayer(int id) {
        return player.get(id);
    }

    /**
     * Gives every character item a delete icon; tapping it opens a popup, and choosing Delete asks
     * for confirmation before removing that character.
     */
    private void setLongClickOnNavigationView(final NavigationView navigationView) {
        for(int i = 0; i < navigationView.getMenu().size(); i++) {
            final MenuItem item = navigationView.getMenu().getItem(i);
            if(item.getItemId() != R.id.newCharacter) {
                ImageView img = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                img.setImageResource(R.drawable.ic_delete_black_24dp);
                img.setLayoutParams(layoutParams);
                item.setActionView(img);

                item.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(MainActivity.this, item.getActionView());

                        popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem selectedItem) {

                                // The popup choice is matched by its title, so the entry in
                                // delete_menu must read exactly "Delete".
                                if(selectedItem.getTitle().toString().compareTo("Delete") == 0) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("Are you sure you want to delete this character?");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //If this item is the currently checked item then...
                                            if(currentPlayer == item.getOrder()) {
                                                //Even if currentPlayer was the last player, changing
                                                //to 0 will work since there will always be 1 player.
                                                currentPlayer = 0;
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putInt(getString(R.string.current_player), currentPlayer);
                                                editor.apply();
                                            }
                                            else if(currentPlayer > item.getOrder()) {
                                                currentPlayer--;
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putInt(getString(R.string.current_player), currentPlayer);
                                                editor.apply();
                                            }

                                            // Called before the removal, with the pre-removal
                                            // count, so the stored numbers line up with the
                                            // indices that remain.
                                            repo.shiftPlayerNumbers(item.getOrder(), player.size()); //item.getOrder() = order of deleted item in Menu
                                            player.remove(item.getOrder());


                                            // The list may not be left empty; a blank Character is
                                            // inserted and creation is forced so there is always
                                            // an entry to index.
                                            if(player.size() == 0) {
                                                player.add(new Character());
                                                Intent intent = new Intent(getApplicationContext(), CreateNewCharacterActivity.class);
                                                intent.putExtra("noReturn", true);
                                                startActivityForResult(intent, CreateNewCharacterActivity.NEW_CHARACTER_REQUEST_CODE);
                                            }

                                            // Saved before the drawer is rebuilt and pages
                                            // refreshed, and the title then shows whoever is now
                                            // current.
                                            viewModel.update(player);
                                            resetMenuItems(navigationView);
                                            updateButtonList();
                                            updateNonButtonListsCharChange();
                                            actionBar.setTitle(getCurrentPlayer().getPlayerName());

                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    });

                                    builder.show();
                                    return true;

                                }



                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });
            }
        }
    }

    /**
     * Long-press variant of the delete action on an ImageButton; it removes immediately without a
     * confirmation dialog and only resets currentPlayer when the current character itself is
     * deleted.
     */
    private void setLongClickOnMenuItem(final NavigationView navView, MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.newCharacter)
            return;
        final MenuItem item = menuItem;
        menuItem.setActionView(new ImageButton(this));
        menuItem.getActionView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                PopupMenu popupMenu = new PopupMenu(MainActivity.this, item.getActionView());

                popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                            if(menuItem.getTitle().toString().compareTo("Delete") == 0) {

                                //If this item is the currently checked item then...
                                if(currentPlayer == item.getOrder()) {
                                    //Even if currentPlayer was the last player, changing
                                    //to 0 will work since there will always be 1 player.
                                    currentPlayer = 0;
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt(getString(R.string.current_player), currentPlayer);
                                    editor.apply();
                                }

                                // As in the dialog path, numbers are shifted before removal using
                                // the pre-removal count.
                                repo.shiftPlayerNumbers(item.getOrder(), player.size()); //item.getOrder() = order of deleted item in Menu
                                player.remove(item.getOrder());


                                if(player.size() == 0) {
                                    player.add(new Character());
                                    Intent intent = new Intent(getApplicationContext(), CreateNewCharacterActivity.class);
                                    intent.putExtra("noReturn", true);
                                    startActivityForResult(intent, CreateNewCharacterActivity.NEW_CHARACTER_REQUEST_CODE);
                                }

                                viewModel.update(player);
                                resetMenuItems(navView);
                                return true;
                            }



                        return false;
                    }
                });

                popupMenu.show();
                return true;
            }
        });
    }

    /**
     * Rebuilds the character items, keeping only the new-character entry, then re-checks the
     * current one, reattaches delete icons and refreshes the button, stat and item pages.
     */
    private void resetMenuItems(NavigationView navView) {
        // Walks from the end so removals do not disturb the positions still to be visited.
        for(int i = navView.getMenu().size() - 1; i >= 0; i--)
            if(navView.getMenu().getItem(i).getItemId() != R.id.newCharacter)
                navView.getMenu().removeItem(i);

        for(int i = 0; i < player.size(); i++) {
            // Uses the same id and order numbering as onCreate, so order still equals the index in
            // player after the rebuild.
            navView.getMenu().add(1, navView.getMenu().size(), navView.getMenu().size() - 1, player.get(i).getPlayerName());
        }
        //Sets currently selected character to be default checked on menu
        navView.getMenu().getItem(currentPlayer + 1).setChecked(true);
        // The freshly added items have no action views, so the delete icons must be set again.
        setLongClickOnNavigationView(navView);

        // Each lookup is null when the pager has not created that page yet, and the matching
        // refresh is then skipped.
        ButtonListFragment buttonListFragment = (ButtonListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 0);
        CharacterStatListFragment characterStatListFragment = (CharacterStatListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 1);
        ItemListFragment characterItemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 2);

        if (buttonListFragment != null) {
            buttonListFragment.notifyAdapterDataSetChanged();
        }
        if (characterStatListFragment != null) {
            characterStatListFragment.notifyAdapterDataSetChanged();
        }
        if (characterItemListFragment != null) {
            characterItemListFragment.notifyCharacterChanged();
        }
    }

    /**
     * Removes character items while leaving the new-character entry in place.
     */
    private void deleteAllMenuItems(NavigationView navView) {
        for (int i = 0; i < navView.getMenu().size(); i++) {
            if (navView.getMenu().getItem(i).getItemId() != R.id.newCharacter)
                navView.getMenu().removeItem(i);
        }
    }

    /**
     * Appends one drawer item per character with the same numbering as onCreate, without touching
     * the check state or icons.
     */
    private void addAllMenuItems(NavigationView navView) {
        for(int i = 0; i < player.size(); i++) {
            navView.getMenu().add(1, navView.getMenu().size(), navView.getMenu().size() - 1, player.get(i).getPlayerName());
        }
    }

    /**
     * Each update method looks up one pager page by its tag and does nothing if that page does not
     * exist yet.
     */
    public void updateCharacterStatList(){

        CharacterStatListFragment characterStatListFragment = (CharacterStatListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 1);
        if (characterStatListFragment != null) {
            characterStatListFragment.notifyAdapterDataSetChanged();
        }
    }

    public void updateButtonList(){

        ButtonListFragment buttonListFragment = (ButtonListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 0);
        if (buttonListFragment != null) {
            buttonListFragment.notifyAdapterDataSetChanged();
        }
    }

    public void updateItemList(){

        ItemListFragment characterItemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 2);
        if (characterItemListFragment != null) {
            characterItemListFragment.notifyAdapterDataSetChanged();
        }
    }

    public void updateSpellList(){

        SpellListFragment spellListFragment = (SpellListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 3);
        if (spellListFragment != null) {
            spellListFragment.notifyAdapterDataSetChanged();
        }
    }

    public void updateFeaturesList() {
        FeaturesListFragment featuresListFragment =
                (FeaturesListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 4);
        if (featuresListFragment != null) {
            featuresListFragment.notifyAdapterDataSetChanged();
        }
    }

    /**
     * The CharChange variants call notifyCharacterChanged, used when a different character is
     * selected rather than when its data changed.
     */
    public void updateFeaturesListCharChange() {
        FeaturesListFragment featuresListFragment =
                (FeaturesListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 4);
        if (featuresListFragment != null) {
            featuresListFragment.notifyCharacterChanged();
        }
    }

    public void updateItemListCharChange(){

        ItemListFragment characterItemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 2);
        if (characterItemListFragment != null) {
            characterItemListFragment.notifyCharacterChanged();
        }
    }

    public void updateSpellListCharChange(){

        SpellListFragment spellListFragment = (SpellListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 3);
        if (spellListFragment != null) {
            spellListFragment.notifyCharacterChanged();
        }
    }

    public void updateLoreList() {
        LoreTraitsListFragment loreTraitsListFragment =
                (LoreTraitsListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 5);
        if (loreTraitsListFragment != null) {
            loreTraitsListFragment.notifyAdapterDataSetChanged();
        }
    }

    /**
     * Refreshes every page except the button list after the current character's data changes.
     */
    public void updateNonButtonLists() {
        updateCharacterStatList();
        updateItemList();
        updateSpellList();
        updateFeaturesList();
        updateLoreList();
    }

    public void updateSpellItemLists() {
        updateItemList();
        updateSpellList();
    }

    /**
     * After a character switch; stats and lore have no character-change call, so their plain
     * refresh is used.
     */
    public void updateNonButtonListsCharChange() {
        updateCharacterStatList();
        updateItemListCharChange();
        updateSpellListCharChange();
        updateFeaturesListCharChange();
        updateLoreList();
    }

    /**
     * Tells the button page its selected button changed, without reloading the whole list.
     */
    public void notifySelectedButtonChanged() {
        ButtonListFragment buttonListFragment = (ButtonListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 0);
        if (buttonListFragment != null) {
            buttonListFragment.notifySelectedButtonChanged();
        }
    }

    /**
     * Passes the spell level so the spell page can refresh only that level.
     */
    public void updateSpellList(int spellLevel){

        SpellListFragment spellListFragment = (SpellListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + 3);
        if (spellListFragment != null) {
            spellListFragment.notifyAdapterDataSetChanged(spellLevel);
        }
    }

    /**
     * Resolves the character actually being edited: a plain entry returns itself, while a DM entry
     * returns its selected sub-character, or the DM itself when it has none.
     */
    public static Character getCurrentPlayer() {

        // Writes the clamped index back, so a stale currentPlayer is corrected for later callers
        // too.
        if(player.size() <= currentPlayer)
            currentPlayer = 0;

        if(isCurrentPlayerDMMode()) {
            // A stale sub-character index is reset; e.g. 2 sub-characters with selectedChar 5
            // gives 0, the first one.
            if(player.get(currentPlayer).getCharacters().size() <= player.get(currentPlayer).getSelectedChar())
                player.get(currentPlayer).setSelectedChar(0);

            if(player.get(currentPlayer).getCharacters().size() == 0)
                return player.get(currentPlayer);

            return player.get(currentPlayer).getCharacters().get(player.get(currentPlayer).getSelectedChar());
        }

        return player.get(currentPlayer);
    }

    /**
     * Returns the top-level entry without resolving DM sub-characters, and falls back to the first
     * entry without changing currentPlayer.
     */
    public static Character getCurrentBasePlayer() {
        if(currentPlayer >= player.size())
            return player.get(0);
        return player.get(currentPlayer);
    }

    /**
     * Clamps currentPlayer like getCurrentPlayer; player must hold at least one entry, which
     * deletion guarantees by inserting a blank character.
     */
    public static boolean isCurrentPlayerDMMode()
    {
        if(player.size() <= currentPlayer)
            currentPlayer = 0;

        return player.get(currentPlayer).isDMMode();
    }

    /**
     * Gives every button owned by an item or spell its owner's equation list, with the item taken
     * before the spell; buttons with no owner keep their own equations.
     */
    public static void reInitializeLists() {
        // Set before the loop so a later onCreate in the same process does not run this again.
        reInitializedLists = true;
        for(Character character : player) {
            for(MultipleEquations me : character.getButtons()) {
                if(me.getOwnerItem() != null)
                    me.setEquations(me.getOwnerItem().getEquations());
                else if(me.getOwnerSpell() != null)
                    me.setEquations(me.getOwnerSpell().getEquations());
            }
        }
    }

    /**
     * Returns true if any purchase is in the PURCHASED state; pending ones are skipped, and null
     * gives false.
     */
    private boolean hasCompletedPurchase(@Nullable List<Purchase> purchases) {
        boolean completed = false;
        if(purchases == null)
            return false;
        for(Purchase purchase : purchases) {
            if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            completed = true;
            // Play Billing refunds purchases that are never acknowledged, so each completed but
            // unacknowledged purchase is acknowledged here; the response is ignored.
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        }
        return completed;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a completed purchase falls through into ITEM_ALREADY_OWNED on purpose, so both
        // record the unlock; OK with only pending purchases stops at the break.
        switch(billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if(!hasCompletedPurchase(purchases))
                    break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                sharedPreferences.edit().putBoolean(IAPItem1, true).apply();
                purchasedDMMode = true;
                if(menu != null) {
                    menu.getItem(1).setTitle("Export Characters");
                    menu.getItem(2).setTitle("Import Characters");
                }
                break;
            // Cancellations and errors store false, but only while not already unlocked, so an
            // owned unlock is never cleared.
            default:
                if(!purchasedDMMode)
                    sharedPreferences.edit().putBoolean(IAPItem1, false).apply();
        }
    }
}
