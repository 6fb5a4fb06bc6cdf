/*
 * Declares Room queries over tag_table: attaching and removing tags, listing them, and finding a
 * player's modifiers that carry any of a set of tags.
 */
package com.briralix.ddcharactersheet.roll_modifiers_db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.briralix.ddcharactersheet.RollModifier;

import java.util.List;

@Dao
public interface TagDAO {
    /**
     * Joins each tag to its modifier on both name and player, and the array is expanded into the
     * IN list; a modifier carrying two of the given tags appears once per matching tag.
     */
    @Query("SELECT * FROM (tag_table INNER JOIN roll_mod_table ON tag_table.foreignName=roll_mod_table.name) WHERE roll_mod_table.playerNumber=tag_table.foreignPlayer AND roll_mod_table.playerNumber = :playerNumber AND tag_table.tag IN (:tags) ORDER BY roll_mod_table.name")
    List<RollModifier> getTaggedModifiers(String[] tags, int playerNumber);

    @Query("SELECT DISTINCT tag FROM tag_table ORDER BY tag")
    List<Tag> getAllUniqueTags();

    @Query("SELECT * FROM tag_table WHERE foreignName=:name AND foreignPlayer=:playerNumber ORDER BY tag")
    List<Tag> getTagsByRollMod(String name, Integer playerNumber);

    /**
     * Removes every tag of one modifier and leaves the modifier row in place.
     */
    @Query("DELETE FROM tag_table WHERE foreignName=:name AND foreignPlayer=:foreignPlayer")
    void deleteName(String name, Integer foreignPlayer);

    @Query("SELECT * FROM tag_table")
    List<Tag> getAllTags();

    @Query("SELECT tag FROM tag_table WHERE foreignName=:foreignName AND foreignPlayer=:foreignPlayer AND tag=:tag")
    int doesTagExist(String foreignName, int foreignPlayer, String tag);

    /**
     * Inserting a tag that already exists for the modifier replaces the identical row rather than
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Tag tag);

    @Update
    void update(Tag tag);

    @Query("DELETE FROM tag_table")
    void deleteAll();

}
