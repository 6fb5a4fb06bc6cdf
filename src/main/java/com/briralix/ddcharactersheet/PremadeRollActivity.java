/*
 * Shows a vertical list of preset weapon roll groups and passes back an equation the user chooses.
 * onCreate builds four ButtonGroups from createEquationList and gives them to PremadeRollAdapter,
 * which fills the RecyclerView. Results come back through onActivityResult. When a result arrives
 * with ADD_EQUATIONS_REQUEST_CODE and RESULT_OK, and its location is NB_LOCATION_NEW_BUTTON, the
 * equation and location are repackaged as this activity's own result and the activity finishes.
 * That hands the choice back to whichever activity started this one. Up navigation just finishes
 * without setting a result.
 */
package com.briralix.ddcharactersheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.briralix.ddcharactersheet.premade_rolls_recyclerview.PremadeRollAdapter;

import java.util.ArrayList;
import java.util.List;

public class PremadeRollActivity extends AppCompatActivity
{
    /**
     * List view that displays the groups; it is assigned in onCreate after setContentView, so it
     * is only valid from then on.
     */
    RecyclerView recView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premade_select_activity);

        // Allow return to parent activity
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow in the action bar; pressing it is handled by onSupportNavigateUp
        // below.
        actionBar.setDisplayHomeAsUpEnabled(true);

        recView = findViewById(R.id.premadeRecyclerview);

        // A vertical linear layout stacks the groups top to bottom, in the order
        // createEquationList adds them.
        LinearLayoutManager reclayout = new LinearLayoutManager(this);
        reclayout.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(reclayout);

        List<ButtonGroup> buttonGroups = createEquationList();
        // The activity is passed for both of the adapter's first two parameters, and the groups
        // keep the fixed order built below.
        PremadeRollAdapter premadeRollAdapter = new PremadeRollAdapter(this, this, buttonGroups);

        recView.setAdapter(premadeRollAdapter);
    }


    /**
     * Builds four groups in this order: simple melee, simple ranged, martial melee, martial
     * ranged. Each ButtonEquation gets the same argument pattern: the flag true, an attack
     * expression, a damage expression whose terms carry a "[rdt]" suffix, two empty strings, the
     * weapon name, then a variable run of tag strings. The tags are the damage type, the attack
     * kind, "Mundane Weapon", the weapon category and any weapon properties.
     */
    private List<ButtonGroup> createEquationList(){
        List<ButtonGroup> list = new ArrayList<ButtonGroup>();

        List<ButtonEquation> simpleMelee = new ArrayList<ButtonEquation>();
        // Finesse weapons use "Finesse Mod" in both the attack and damage expressions, where most
        // melee entries use "Str Mod".
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d4[rdt] + Str Mod[rdt]", "", "", "Club", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon","Light"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d4[rdt]+Finesse Mod[rdt]", "", "", "Dagger", "Piercing", "Melee Attack", "Mundane Weapon", "Simple Weapon","Finesse","Light","Thrown"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Greatclub", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon","Two-handed"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Handaxe", "Slashing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Light", "Thrown"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Javelin", "Piercing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d4[rdt] + Str Mod[rdt]", "", "", "Light Hammer", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Light"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Mace", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon"));
        // Versatile weapons appear twice, as one-handed and two-handed entries, and the two-handed
        // one uses the larger die: 1d6 here against 1d8 on the next line.
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Quarterstaff (One-handed)", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Versatile"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Quarterstaff (Two-handed)", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Versatile", "Two-handed"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d4[rdt] + Str Mod[rdt]", "", "", "Sickle", "Slashing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Light"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Spear (One-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Versatile"));
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Spear (Two-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Versatile", "Two-handed"));
        // Unarmed Strike has flat damage "1[rdt]", with no die and no modifier term.
        simpleMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1[rdt]", "", "", "Unarmed Strike", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Light"));

        // ButtonGroup takes its equations as separate arguments, so the get indexes 0 to 12 must
        // match the 13 entries above. A new simpleMelee entry without a matching get call is left
        // out of the group, and a get past the end throws IndexOutOfBoundsException.
        list.add(new ButtonGroup("Simple Melee Weapons", simpleMelee.get(0), simpleMelee.get(1), simpleMelee.get(2), simpleMelee.get(3), simpleMelee.get(4), simpleMelee.get(5), simpleMelee.get(6), simpleMelee.get(7), simpleMelee.get(8), simpleMelee.get(9), simpleMelee.get(10), simpleMelee.get(11), simpleMelee.get(12)));

        List<ButtonEquation> simpleRanged = new ArrayList<ButtonEquation>();
        // Ranged entries use "Dex Mod" and the "Ranged Attack" tag, except Dart, which uses
        // "Finesse Mod".
        simpleRanged.add(new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d8[rdt] + Dex Mod[rdt]", "", "", "Crossbow, light", "Piercing", "Ranged Attack", "Mundane Weapon", "Simple Weapon", "Loading", "Two-handed"));
        simpleRanged.add(new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d4[rdt] + Finesse Mod[rdt]", "", "", "Dart", "Piercing", "Ranged Attack", "Mundane Weapon", "Simple Weapon", "Thrown", "Finesse"));
        simpleRanged.add(new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d6[rdt] + Dex Mod[rdt]", "", "", "Shortbow", "Piercing", "Ranged Attack", "Mundane Weapon", "Simple Weapon", "Two-handed"));
        simpleRanged.add(new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d4[rdt] + Dex Mod[rdt]","", "", "Sling", "Bludgeoning", "Ranged Attack", "Mundane Weapon", "Simple Weapon"));
        // Four ranged entries, indexes 0 to 3.
        list.add(new ButtonGroup("Simple Ranged Weapons", simpleRanged.get(0), simpleRanged.get(1), simpleRanged.get(2), simpleRanged.get(3)));

        List<ButtonEquation> martialMelee = new ArrayList<ButtonEquation>();
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Battleaxe (One-handed)", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Battleaxe (Two-handed)", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile", "Two-handed"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Flail", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Glaive", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Reach", "Two-handed"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d12[rdt] + Str Mod[rdt]", "", "", "Greataxe", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed"));
        // "2d6" rolls two six-sided dice, where the other entries roll a single die.
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "2d6[rdt] + Str Mod[rdt]", "", "", "Greatsword", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Halberd", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Reach", "Two-handed"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d12[rdt] + Str Mod[rdt]", "", "", "Lance", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Reach", "Special"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Longsword (One-handed)", "Slashing", "Melee Attack",  "Mundane Weapon", "Martial Weapon", "Versatile"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Longsword (Two-handed)", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile", "Two-handed"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "2d6[rdt] + Str Mod[rdt]", "", "", "Maul", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Morningstar", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Pike", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Reach", "Two-handed"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d8[rdt] + Finesse Mod[rdt]", "", "", "Rapier", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Finesse"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d6[rdt] + Finesse Mod[rdt]", "", "", "Scimitar", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Finesse", "Light"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d6[rdt] + Finesse Mod[rdt]", "", "", "Shortsword", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Finesse", "Light"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d6[rdt] + Str Mod[rdt]", "", "", "Trident (One-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Thrown", "Versatile"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Trident (Two-handed)", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Thrown", "Versatile"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "War Pick", "Piercing", "Melee Attack", "Mundane Weapon", "Martial Weapon"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d8[rdt] + Str Mod[rdt]", "", "", "Warhammer (One-handed)", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon", "Versatile"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Str Mod + PB", "1d10[rdt] + Str Mod[rdt]", "", "", "Warhammer (Two-handed)", "Bludgeoning", "Melee Attack", "Mundane Weapon", "Martial Weapon","Versatile"));
        martialMelee.add(new ButtonEquation(true, "1d20 + Finesse Mod + PB", "1d8[rdt] + Finesse Mod[rdt]", "", "", "Whip", "Slashing", "Melee Attack", "Mundane Weapon", "Martial Weapon","Finesse", "Reach"));

        // Twenty-two martial melee entries, passed as indexes 0 to 21; the count must be kept in
        // step with the adds above.
        list.add(new ButtonGroup("Martial Melee Weapons", martialMelee.get(0),martialMelee.get(1), martialMelee.get(2), martialMelee.get(3), martialMelee.get(4), martialMelee.get(5), martialMelee.get(6), martialMelee.get(7), martialMelee.get(8), martialMelee.get(9), martialMelee.get(10), martialMelee.get(11), martialMelee.get(12), martialMelee.get(13), martialMelee.get(14), martialMelee.get(15), martialMelee.get(16),martialMelee.get(17), martialMelee.get(18), martialMelee.get(19), martialMelee.get(20), martialMelee.get(21)));

        List<ButtonEquation> martialRanged = new ArrayList<ButtonEquation>();
        // Blowgun damage is a flat 1 plus "Dex Mod", with no die term.
        martialRanged.add(new ButtonEquation(true,"1d20 + Dex Mod + PB", "1[rdt] + Dex Mod[rdt]", "", "", "Blowgun", "Piercing", "Ranged Attack", "Mundane Weapon","Martial Weapon", "Loading"));
        martialRanged.add(new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d6[rdt] + Dex Mod[rdt]", "", "", "Crossbow, hand", "Piercing", "Ranged Attack", "Mundane Weapon", "Martial Weapon", "Loading", "Light"));
        martialRanged.add(new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d10[rdt] + Dex Mod[rdt]", "", "", "Crossbow, heavy", "Piercing", "Ranged Attack", "Mundane Weapon", "Martial Weapon", "Loading", "Heavy", "Two-handed"));
        martialRanged.add(new ButtonEquation(true, "1d20 + Dex Mod + PB", "1d8[rdt] + Dex Mod[rdt]", "", "", "Longbow", "Piercing", "Ranged Attack", "Mundane Weapon", "Martial Weapon", "Heavy", "Two-handed"));
        // Four martial ranged entries, indexes 0 to 3.
        list.add(new ButtonGroup("Martial Ranged Weapons", martialRanged.get(0), martialRanged.get(1), martialRanged.get(2), martialRanged.get(3)));

        return list;
    }


    /**
     * Copies the varargs into a new ArrayList in argument order; called with no arguments, it
     * returns an empty list.
     */
    private List<String> makeTagStringList(String... strings)
    {
        List<String> tempList = new ArrayList<String>();

        for(String s : strings)
        {
            tempList.add(s);
        }

        return tempList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with any other request code are ignored and the activity stays open.
        if(requestCode == MainActivity.ADD_EQUATIONS_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                Bundle extras = data.getExtras();
                ButtonEquation equation = extras.getParcelable(AddEquations.EXTRA_REPLY);

                // Reads back the location under the same "NEW_BUTTON_LOCATION" key written below;
                // getInt returns 0 if the key is absent.
                int loc = extras.getInt("NEW_BUTTON_LOCATION");

                // Only the new-button location is forwarded; for any other location nothing
                // happens and the activity stays open.
                if(loc == AddEquations.NB_LOCATION_NEW_BUTTON)
                {
                    Intent intent = new Intent();
                    // A fresh Bundle carries just the equation and location to the caller, instead
                    // of the whole incoming extras.
                    extras = new Bundle();
                    extras.putParcelable(AddEquations.EXTRA_REPLY, equation);
                    extras.putInt("NEW_BUTTON_LOCATION", loc);

                    intent.putExtras(extras);

                    // setResult must come before finish so the caller's onActivityResult receives
                    // RESULT_OK with this intent.
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED; returning
        // true marks the up press as handled.
        finish();
        return true;
    }
}
