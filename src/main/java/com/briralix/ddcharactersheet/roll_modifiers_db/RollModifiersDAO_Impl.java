/*
 * Implements RollModifiersDAO against a RoomDatabase by turning each RollModifier into SQL
 * parameters and each result row back into a RollModifier. The constructor builds one adapter or
 * reusable statement per write method. Each write method then runs its statement inside its own
 * transaction. The two reads bind arguments into a pooled RoomSQLiteQuery and map the cursor.
 * Boolean fields travel as 1 and 0 in both directions.
 */
package com.briralix.ddcharactersheet.roll_modifiers_db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.briralix.ddcharactersheet.RollModifier;

import java.util.ArrayList;
import java.util.List;

public class RollModifiersDAO_Impl implements RollModifiersDAO {
  /**
   * Database that supplies transactions and queries, and that every adapter and statement below is
   * bound to.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRollModifier;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRollModifier;

  /**
   * Shared statements are compiled once and handed out through acquire; each delete method returns
   * its statement with release so later calls can reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFromPlayer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRoll;

  public RollModifiersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRollModifier = new EntityInsertionAdapter<RollModifier>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter positions used in bind: 1 name, 2 modifier, 3
        // playerNumber, 4 optional, 5 attackRoll.
        return "INSERT OR REPLACE INTO `roll_mod_table`(`name`,`modifier`,`playerNumber`,`optional`,`attackRoll`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RollModifier value) {
        // Null strings are bound as SQL NULL; for name, the NOT NULL column then rejects the row.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getModifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModifier());
        }
        stmt.bindLong(3, value.getPlayerNumber());
        // Booleans are stored as integers, for example optional true is written as 1 and false as
        // 0.
        final int _tmp;
        _tmp = value.isOptional() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAttackRoll() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__updateAdapterOfRollModifier = new EntityDeletionOrUpdateAdapter<RollModifier>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause finds the row by the same name and playerNumber that the SET part
        // writes, so an update can change modifier, optional and attackRoll but never moves a row
        // to another key. An object whose name matches no row for its player changes nothing.
        return "UPDATE OR ABORT `roll_mod_table` SET `name` = ?,`modifier` = ?,`playerNumber` = ?,`optional` = ?,`attackRoll` = ? WHERE `name` = ? AND `playerNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RollModifier value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getModifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getModifier());
        }
        stmt.bindLong(3, value.getPlayerNumber());
        final int _tmp;
        _tmp = value.isOptional() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAttackRoll() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // Positions 6 and 7 repeat the object's name and player number to pick the row to rewrite.
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        stmt.bindLong(7, value.getPlayerNumber());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM roll_mod_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllFromPlayer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM roll_mod_table WHERE playerNumber=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRoll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM roll_mod_table WHERE name=? AND playerNumber=?";
        return _query;
      }
    };
  }

  /**
   * setTransactionSuccessful is reached only if the insert did not throw, so endTransaction
   * commits in that case and rolls back otherwise.
   */
  @Override
  public void insert(final RollModifier rollModifier) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRollModifier.insert(rollModifier);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle applies the UPDATE to the single object; a missing row is not an error and leaves the
   * table unchanged.
   */
  @Override
  public void update(final RollModifier rollModifier) {
    __db.beginTransaction();
    try {
      __updateAdapterOfRollModifier.handle(rollModifier);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released only after it ends, so
    // it is held for the whole delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Removes every modifier of one player; with foreign keys switched on when the database opens,
   * the cascade on tag_table also removes those modifiers' tags.
   */
  @Override
  public void deleteAllFromPlayer(int playerNumber) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFromPlayer.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, playerNumber);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFromPlayer.release(_stmt);
    }
  }

  @Override
  public void deleteRoll(String name, int playerNumber) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoll.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name binds NULL, and name=NULL is never true in SQL, so no row is deleted in that
      // case.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, playerNumber);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRoll.release(_stmt);
    }
  }

  @Override
  public List<RollModifier> getAllMods(int playerNumber) {
    // The 1 is the number of arguments the pooled query must hold, matching its single
    // placeholder.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * from roll_mod_table WHERE playerNumber=? ORDER BY name", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, playerNumber);
    final Cursor _cursor = __db.query(_sql);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow fails
      // early if the table lacks a column.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfModifier = _cursor.getColumnIndexOrThrow("modifier");
      final int _cursorIndexOfPlayerNumber = _cursor.getColumnIndexOrThrow("playerNumber");
      final int _cursorIndexOfOptional = _cursor.getColumnIndexOrThrow("optional");
      final int _cursorIndexOfAttackRoll = _cursor.getColumnIndexOrThrow("attackRoll");
      // The list is sized to the row count; when the player has no modifiers the loop never runs
      // and an empty list is returned, not null.
      final List<RollModifier> _result = new ArrayList<RollModifier>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RollModifier _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpModifier;
        _tmpModifier = _cursor.getString(_cursorIndexOfModifier);
        final int _tmpPlayerNumber;
        _tmpPlayerNumber = _cursor.getInt(_cursorIndexOfPlayerNumber);
        final boolean _tmpOptional;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOptional);
        // Any non-zero stored value reads back as true, so 1 gives true and 0 gives false.
        _tmpOptional = _tmp != 0;
        final boolean _tmpAttackRoll;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAttackRoll);
        _tmpAttackRoll = _tmp_1 != 0;
        _item = new RollModifier(_tmpName,_tmpModifier,_tmpPlayerNumber,_tmpOptional,_tmpAttackRoll);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled query even when
      // mapping a row throws.
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public RollModifier getModifier(String name, int playerNumber) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("Select * from roll_mod_table WHERE name=? AND playerNumber=?", 2);
    int _argIndex = 1;
    if (name == null) {
      _sql.bindNull(_argIndex);
    } else {
      _sql.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _sql.bindLong(_argIndex, playerNumber);
    final Cursor _cursor = __db.query(_sql);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfModifier = _cursor.getColumnIndexOrThrow("modifier");
      final int _cursorIndexOfPlayerNumber = _cursor.getColumnIndexOrThrow("playerNumber");
      final int _cursorIndexOfOptional = _cursor.getColumnIndexOrThrow("optional");
      final int _cursorIndexOfAttackRoll = _cursor.getColumnIndexOrThrow("attackRoll");
      final RollModifier _result;
      // Name plus playerNumber is the primary key, so at most one row can match and only the first
      // row is read; with no match the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpModifier;
        _tmpModifier = _cursor.getString(_cursorIndexOfModifier);
        final int _tmpPlayerNumber;
        _tmpPlayerNumber = _cursor.getInt(_cursorIndexOfPlayerNumber);
        final boolean _tmpOptional;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOptional);
        _tmpOptional = _tmp != 0;
        final boolean _tmpAttackRoll;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAttackRoll);
        _tmpAttackRoll = _tmp_1 != 0;
        _result = new RollModifier(_tmpName,_tmpModifier,_tmpPlayerNumber,_tmpOptional,_tmpAttackRoll);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }
}
