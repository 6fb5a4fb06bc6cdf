/*
 * Declares the Room queries for roll_mod_table, where each modifier row is identified by its name
 * together with a player number.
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
public interface RollModifiersDAO {

    /**
     * The key is name plus player, so inserting a modifier whose name already exists for that
     * player replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RollModifier rollModifier);

    @Update
    void update(RollModifier rollModifier);

    @Query("DELETE FROM roll_mod_table")
    void deleteAll();

    @Query("DELETE FROM roll_mod_table WHERE playerNumber=:playerNumber")
    void deleteAllFromPlayer(int playerNumber);

    @Query("DELETE FROM roll_mod_table WHERE name=:name AND playerNumber=:playerNumber")
    void deleteRoll(String name, int playerNumber);

    @Query("SELECT * from roll_mod_table WHERE playerNumber=:playerNumber ORDER BY name")
    List<RollModifier> getAllMods(int playerNumber);

    /**
     * Returns null when no row has this name for this player.
     */
    @Query("Select * from roll_mod_table WHERE name=:name AND playerNumber=:playerNumber")
    RollModifier getModifier(String name, int playerNumber);
}
