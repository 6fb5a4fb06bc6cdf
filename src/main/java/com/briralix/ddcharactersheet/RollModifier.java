/*
 * Holds a named modifier string with a player number and two flags, optional and attackRoll, and
 * can travel in an Intent as a Parcelable. The constructors fill it from separate values, from
 * another RollModifier or from a Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: name, modifier, playerNumber, optional, attackRoll.
 */
package com.briralix.ddcharactersheet;

import android.os.Parcel;
import android.os.Parcelable;

public class RollModifier implements Parcelable
{
    private String name;
    private String modifier;
    private int playerNumber;
    private boolean optional;
    private boolean attackRoll;

    // Copy constructor
    public RollModifier(RollModifier otherObj)
    {
        // Copies field by field; the two Strings are shared references, but Strings are immutable,
        // and setters on one object replace fields without touching the other.
        this.name = otherObj.getName();
        this.modifier = otherObj.getModifier();
        this.playerNumber = otherObj.getPlayerNumber();
        this.optional = otherObj.isOptional();
        this.attackRoll = otherObj.isAttackRoll();
    }

    public RollModifier(String name, String modifier, int playerNumber, boolean optional, boolean attackRoll)
    {
        this.name = name;
        this.modifier = modifier;
        this.playerNumber = playerNumber;
        this.optional = optional;
        this.attackRoll = attackRoll;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isAttackRoll() {
        return attackRoll;
    }

    public void setAttackRoll(boolean attackRoll) {
        this.attackRoll = attackRoll;
    }

    public int getPlayerNumber() {
        return playerNumber;
    }

    public void setPlayerNumber(int playerNumber) {
        this.playerNumber = playerNumber;
    }

    //Parcelable methods:

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator()
    {
        public RollModifier createFromParcel(Parcel in)
        {
            return new RollModifier(in);
        }

        public RollModifier[] newArray(int size)
        {
            return new RollModifier[size];
        }
    };

    public RollModifier(Parcel in)
    {
        // Reads must follow the exact order writeToParcel writes; reordering only one side assigns
        // values to the wrong fields.
        name = in.readString();
        modifier = in.readString();
        playerNumber = in.readInt();
        // Booleans are stored inverted: true is written as 0 and read back as true because 0 maps
        // to true, so a round trip keeps the value. The reader and the writer must change
        // together.
        optional = in.readInt() == 0;
        attackRoll = in.readInt() == 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        out.writeString(name);
        out.writeString(modifier);
        out.writeInt(playerNumber);
        out.writeInt(optional ? 0 : 1);
        out.writeInt(attackRoll ? 0 : 1);
    }
}
