/*
 * Holds one part of a roll: an integer value, an attribute label, a type string (normally
 * CONSTANT, REFERENCE or DIEROLL), a die size and a reference name. The static addValue merges
 * rolls by summing their values. The display methods clamp negative values to zero. A static
 * attribute list is shared by all instances and grows only by appending.
 */
package com.briralix.ddcharactersheet;

import java.io.Serializable;
import java.util.ArrayList;

public class Roll implements Serializable
{
    private int value;
    private String attribute;
    private String type;
    private int dieSize;
    private String refName;

    /**
     * Static, so it is shared by every Roll and is not written when a Roll is serialized; each
     * call to initializeAttrList appends again, so calling it twice lists "Fire" and "Ice" twice.
     */
    private static ArrayList<String> attributeList = new ArrayList<String>();

    public static final String CONSTANT = "constant";

    public static final String REFERENCE = "reference";

    public static final String DIEROLL = "dieroll";

    public static final String WEAPON_DAMAGE_TYPE = "Roll Damage Type";

    Roll()
    {
        value = 0;
        attribute = "";
        type = CONSTANT;
        dieSize = 0;
        refName = "";
    }

    Roll(int value, String attribute, String type)
    {
        this.value = value;
        this.attribute = attribute;
        this.type = type;
        this.dieSize = 0;
        this.refName = "";
    }

    Roll(int value, String attribute, String type, int dieSize)
    {
        this.value = value;
        this.attribute = attribute;
        this.type = type;
        this.dieSize = dieSize;
        // The reference name is derived from the die size, e.g. 20 gives "d20".
        this.refName = "d" + dieSize;
    }

    Roll(int value, String attribute, String type, String refName)
    {
        this.value = value;
        this.attribute = attribute;
        this.type = type;
        // dieSize is not assigned here, so it stays at the field default of 0.
        this.refName = refName;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDieSize() {
        return dieSize;
    }

    public void setDieSize(int dieSize) {
        this.dieSize = dieSize;
    }

    /**
     * Takes the attribute and type from the first roll and sums the values of all rolls, e.g. 3, 5
     * and -2 give 6. dieSize and refName are not carried over, and calling it with no rolls throws
     * ArrayIndexOutOfBoundsException at rolls[0].
     */
    public static Roll addValue(Roll... rolls)
    {
        Roll roll = new Roll(rolls[0].getValue(), rolls[0].getAttribute(), rolls[0].getType());

        for (int i = 1; i < rolls.length; i++)
        {
            roll.setValue(roll.getValue() + rolls[i].getValue());
        }

        return roll;
    }

    @Override
    public String toString()
    {
        // A negative value prints as zero, e.g. attribute "Fire" with value -4 gives "Fire: 0".
        return attribute + ": " + Integer.toString(roundUpNegatives());
    }

    public String toStringValueOnly()
    {
        return Integer.toString(roundUpNegatives());
    }

    public static void initializeAttrList()
    {
        attributeList.add("Fire");
        attributeList.add("Ice");
    }

    private int roundUpNegatives()
    {
        return  (value < 0)?0:value;
    }

    public static ArrayList<String> getAttributeList()
    {
        return attributeList;
    }

    public static void addToAttributeList(String strAttr)
    {
        attributeList.add(strAttr);
    }
}
