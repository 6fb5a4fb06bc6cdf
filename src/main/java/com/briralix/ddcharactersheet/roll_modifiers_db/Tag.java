/*
 * Represents one label attached to a roll modifier, stored in tag_table and linked to its modifier
 * by the modifier's name and player number.
 */
package com.briralix.ddcharactersheet.roll_modifiers_db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.support.annotation.NonNull;

import com.briralix.ddcharactersheet.RollModifier;

import static android.arch.persistence.room.ForeignKey.CASCADE;

/**
 * All three columns form the key, so a given tag appears at most once per modifier, and ON DELETE
 * CASCADE removes a modifier's tags when it is deleted.
 */
@Entity(tableName = "tag_table", primaryKeys = {"foreignName", "foreignPlayer", "tag"},
        foreignKeys = {@ForeignKey(entity = RollModifier.class, parentColumns = {"name", "playerNumber"}, childColumns = {"foreignName", "foreignPlayer"}, onDelete = CASCADE)})
public class Tag {
    @NonNull private String foreignName;
    @NonNull private Integer foreignPlayer;
    @NonNull private String tag;

    // Takes the player number first and the name second, the reverse of the field order, so
    // arguments must be passed as (player, name, tag).
    public Tag(Integer foreignPlayer, String foreignName, String tag) {
        this.foreignPlayer = foreignPlayer;
        this.foreignName = foreignName;
        this.tag = tag;
    }

    public String getForeignName() {
        return foreignName;
    }

    public void setForeignName(String foreignName) {
        this.foreignName = foreignName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getForeignPlayer() {
        return foreignPlayer;
    }

    public void setForeignPlayer(Integer foreignPlayer) {
        this.foreignPlayer = foreignPlayer;
    }
}
