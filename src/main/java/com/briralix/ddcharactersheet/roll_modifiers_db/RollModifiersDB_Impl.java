/*
 * Supplies the concrete database: it creates the two tables with their key and index rules, checks
 * after a migration that the on-disk schema matches those rules, and hands out one DAO of each
 * kind. createOpenHelper wires a RoomOpenHelper callback into an SQLite open helper. onOpen
 * switches foreign keys on so tag rows cascade with their modifiers. clearAllTables empties both
 * tables, child table first.
 */
package com.briralix.ddcharactersheet.roll_modifiers_db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class RollModifiersDB_Impl extends RollModifiersDB {
  /**
   * volatile lets the unsynchronized first check in rollDAO and tagDAO see a fully built DAO
   * published by another thread.
   */
  private volatile RollModifiersDAO _rollModifiersDAO;

  private volatile TagDAO _tagDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version this helper expects, matching the @Database version; the two
    // strings after the delegate are identity hashes that RoomOpenHelper checks against the stored
    // one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // tag_table's foreign key on (foreignName, foreignPlayer) points at roll_mod_table's
        // composite key with ON DELETE CASCADE, so deleting a modifier deletes its tags once
        // foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tag_table` (`foreignName` TEXT NOT NULL, `foreignPlayer` INTEGER NOT NULL, `tag` TEXT NOT NULL, PRIMARY KEY(`foreignName`, `foreignPlayer`, `tag`), FOREIGN KEY(`foreignName`, `foreignPlayer`) REFERENCES `roll_mod_table`(`name`, `playerNumber`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `roll_mod_table` (`name` TEXT NOT NULL, `modifier` TEXT, `playerNumber` INTEGER NOT NULL, `optional` INTEGER NOT NULL, `attackRoll` INTEGER NOT NULL, PRIMARY KEY(`name`, `playerNumber`))");
        // Non-unique index on name alone; uniqueness of a name per player comes from the primary
        // key.
        _db.execSQL("CREATE  INDEX `index_roll_mod_table_name` ON `roll_mod_table` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema's identity hash in a single fixed row, so a later open can tell
        // whether the stored schema matches.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c86dd1958179d92a98aa1efa7b5f7fde\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tag_table`");
        _db.execSQL("DROP TABLE IF EXISTS `roll_mod_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Rebuilds the expected shape of each table and throws if the schema read from the database
      // differs in columns, keys or indices.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTagTable = new HashMap<String, TableInfo.Column>(3);
        // The last argument is the column's position in the primary key, with 0 meaning it is not
        // part of it; here foreignName is 1, foreignPlayer 2 and tag 3.
        _columnsTagTable.put("foreignName", new TableInfo.Column("foreignName", "TEXT", true, 1));
        _columnsTagTable.put("foreignPlayer", new TableInfo.Column("foreignPlayer", "INTEGER", true, 2));
        _columnsTagTable.put("tag", new TableInfo.Column("tag", "TEXT", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTagTable.add(new TableInfo.ForeignKey("roll_mod_table", "CASCADE", "NO ACTION",Arrays.asList("foreignName", "foreignPlayer"),Arrays.asList("name", "playerNumber")));
        final HashSet<TableInfo.Index> _indicesTagTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTagTable = new TableInfo("tag_table", _columnsTagTable, _foreignKeysTagTable, _indicesTagTable);
        final TableInfo _existingTagTable = TableInfo.read(_db, "tag_table");
        if (! _infoTagTable.equals(_existingTagTable)) {
          throw new IllegalStateException("Migration didn't properly handle tag_table(com.briralix.ddcharactersheet.roll_modifiers_db.Tag).\n"
                  + " Expected:\n" + _infoTagTable + "\n"
                  + " Found:\n" + _existingTagTable);
        }
        final HashMap<String, TableInfo.Column> _columnsRollModTable = new HashMap<String, TableInfo.Column>(5);
        _columnsRollModTable.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsRollModTable.put("modifier", new TableInfo.Column("modifier", "TEXT", false, 0));
        _columnsRollModTable.put("playerNumber", new TableInfo.Column("playerNumber", "INTEGER", true, 2));
        _columnsRollModTable.put("optional", new TableInfo.Column("optional", "INTEGER", true, 0));
        _columnsRollModTable.put("attackRoll", new TableInfo.Column("attackRoll", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRollModTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRollModTable = new HashSet<TableInfo.Index>(1);
        _indicesRollModTable.add(new TableInfo.Index("index_roll_mod_table_name", false, Arrays.asList("name")));
        final TableInfo _infoRollModTable = new TableInfo("roll_mod_table", _columnsRollModTable, _foreignKeysRollModTable, _indicesRollModTable);
        final TableInfo _existingRollModTable = TableInfo.read(_db, "roll_mod_table");
        if (! _infoRollModTable.equals(_existingRollModTable)) {
          throw new IllegalStateException("Migration didn't properly handle roll_mod_table(com.briralix.ddcharactersheet.RollModifier).\n"
                  + " Expected:\n" + _infoRollModTable + "\n"
                  + " Found:\n" + _existingRollModTable);
        }
      }
    }, "c86dd1958179d92a98aa1efa7b5f7fde", "b0c7c79d29aa23936788585a7ee05a96");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "tag_table","roll_mod_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM below do disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Child rows go first, so no tag points at a deleted modifier while checks are active.
      _db.execSQL("DELETE FROM `tag_table`");
      _db.execSQL("DELETE FROM `roll_mod_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint runs, then VACUUM shrinks the file only when no outer transaction is
      // still open, since VACUUM cannot run inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RollModifiersDAO rollDAO() {
    // The first check avoids locking once the DAO exists; the second, under the lock, keeps two
    // threads from building two instances.
    if (_rollModifiersDAO != null) {
      return _rollModifiersDAO;
    } else {
      synchronized(this) {
        if(_rollModifiersDAO == null) {
          _rollModifiersDAO = new RollModifiersDAO_Impl(this);
        }
        return _rollModifiersDAO;
      }
    }
  }

  @Override
  public TagDAO tagDAO() {
    if (_tagDAO != null) {
      return _tagDAO;
    } else {
      synchronized(this) {
        if(_tagDAO == null) {
          _tagDAO = new TagDAO_Impl(this);
        }
        return _tagDAO;
      }
    }
  }
}
