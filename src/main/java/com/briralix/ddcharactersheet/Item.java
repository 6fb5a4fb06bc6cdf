/*
 * Inventory item holding quantity, weight, name, description, an equipped flag, a hasRolls flag
 * and a list of ButtonEquation objects. Jackson serializes it with integer object ids in an "@id"
 * property, so an item referenced several times in a saved graph is written once and later
 * references carry that id. The deletion helpers reach into the buttons of MainActivity's current
 * base player to keep those buttons in step with the item's equations.
 */
package com.briralix.ddcharactersheet;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.ArrayList;
import java.util.List;

@JsonIdentityInfo(
        generator = ObjectIdGenerators.IntSequenceGenerator.class,
        property = "@id")
@JsonIgnoreProperties("stability") // Parcelable.getStability() is framework state, not saved data
public class Item implements Parcelable {

    private double quantity, weight;
    private String name, description;
    private boolean equipped, hasRolls;
    private List<ButtonEquation> equations;

    /**
     * Copy constructor: numbers, flags and strings are copied directly, while each equation is
     * rebuilt with new ButtonEquation(be, this), so the copy gets its own list of new equation
     * objects created with the copy passed in.
     */
    public Item(Item cloneItem){
        quantity = cloneItem.quantity;
        weight = cloneItem.weight;
        name = cloneItem.name;
        description = cloneItem.description;
        equipped = cloneItem.equipped;
        hasRolls = cloneItem.hasRolls;
        equations = new ArrayList<>();
        for(ButtonEquation be : cloneItem.equations){
            equations.add(new ButtonEquation(be, this));
        }
    }

    public Item(String name, double quantity, double weight, String description,
                boolean equipped, boolean hasRolls){
        this.name = name;
        this.quantity = quantity;
        this.weight = weight;
        this.description = description;
        this.equipped = equipped;
        this.hasRolls = hasRolls;
        this.equations = new ArrayList<>();
    }

    public Item(String name, double quantity, double weight, String description,
                boolean equipped, boolean hasRolls, List<ButtonEquation> equationList){
        this.name = name;
        this.quantity = quantity;
        this.weight = weight;
        this.description = description;
        this.equipped = equipped;
        this.hasRolls = hasRolls;
        // The caller's list is stored as is, so later changes through either reference affect
        // both.
        this.equations = equationList;
    }

    public Item(String name, double quantity, double weight, String description){
        this.name = name;
        this.quantity = quantity;
        this.weight = weight;
        this.description = description;
        this.equipped = false;
        this.hasRolls = false;
        this.equations = new ArrayList<>();
    }

    public Item(String name, double quantity, double weight){
        this.name = name;
        this.quantity = quantity;
        this.weight = weight;
        this.description = "";
        this.equipped = false;
        this.hasRolls = false;
        this.equations = new ArrayList<>();
    }

    /**
     * Defaults for a fresh item: one unit weighing 1, named "New Item", unequipped and without
     * rolls.
     */
    public Item(){
        this.name = "New Item";
        this.quantity = 1;
        this.weight = 1;
        this.description = "";
        this.equipped = false;
        this.hasRolls = false;
        this.equations = new ArrayList<>();
    }

    public Item(Parcel in){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * True when quantity has no fractional part: 3.0 - 3.0 is 0, while 2.5 - 2.0 leaves 0.5.
     */
    public boolean checkIsQuantityInteger(){
        return quantity - Math.floor(quantity) == 0;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEquipped() {
        return equipped;
    }

    public void setEquipped(boolean equipped) {
        this.equipped = equipped;
    }

    public List<ButtonEquation> getEquations() {
        return equations;
    }

    public void setEquations(List<ButtonEquation> equations) {
        this.equations = equations;
    }

    public void addEquation(ButtonEquation be) {
        this.equations.add(be);
    }

    public void removeEquation(ButtonEquation be) {
        this.equations.remove(be);
    }

    /**
     * Removes the equation from every button of the current base player as well as from this item.
     * Stepping i back after a removal rechecks the same button, so repeated copies of be in one
     * button are all removed before the loop moves on.
     */
    public void deleteEquation(ButtonEquation be) {
        for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
            if (MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().contains(be)) {
                MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().remove(be);
                i--;
            }
        }
        equations.remove(be);
    }

    public void deleteItem() {
        // In DM mode only the equations are stripped and the buttons stay; in other modes whole
        // buttons are dropped.
        if (MainActivity.isCurrentPlayerDMMode()) {
            //in DM Mode, strip this item's equations from every button
            for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
                MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().removeAll(equations);
            }
        } else {
            for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
                // Compares list identity with ==, so only buttons holding this item's own list
                // object are removed; i-- keeps the button that slides into slot i from being
                // skipped.
                if (MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations() == equations) {
                    MainActivity.getCurrentBasePlayer().getButtons().remove(i);
                    i--;
                }
            }
        }
    }

    public boolean isHasRolls() {
        return hasRolls;
    }

    public void setHasRolls(boolean hasRolls) {
        this.hasRolls = hasRolls;
    }
}
