/*
 * Holds the single Room database that stores roll modifiers and their tags, built on first request
 * and reused afterwards.
 */
package com.briralix.ddcharactersheet.roll_modifiers_db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.briralix.ddcharactersheet.RollModifier;

/**
 * If the stored database has another version and no migration exists,
 * fallbackToDestructiveMigration drops and recreates the tables, losing stored rows.
 */
@Database(entities = {Tag.class, RollModifier.class}, version = 6, exportSchema = false)
public abstract class RollModifiersDB extends RoomDatabase {

    public abstract RollModifiersDAO rollDAO();
    public abstract TagDAO tagDAO();

    private static RollModifiersDB INSTANCE;

    public static RollModifiersDB getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (RollModifiersDB.class) {
                if (INSTANCE == null) {
                    // The application context is passed, so the long-lived instance holds no
                    // reference to the caller's own context.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), RollModifiersDB.class, "roll_mod_database")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
