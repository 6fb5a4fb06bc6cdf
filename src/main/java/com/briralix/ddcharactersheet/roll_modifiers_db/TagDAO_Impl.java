/*
 * Implements the TagDAO queries on tag_table. Each Tag row links a tag string to a roll modifier
 * through foreignName and foreignPlayer. Writes use insert or update adapters, or shared delete
 * statements, all built once in the constructor. Each write runs inside a transaction that is
 * ended in a finally block, so a write that throws is not committed. Reads acquire a
 * RoomSQLiteQuery and bind arguments by 1-based index, then map each cursor row to a Tag or
 * RollModifier. The cursor is then closed and the query released. getTaggedModifiers and
 * doesTagExist join tag_table to roll_mod_table on name and player number.
 */
package com.briralix.ddcharactersheet.roll_modifiers_db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.briralix.ddcharactersheet.RollModifier;

import java.util.ArrayList;
import java.util.List;

public class TagDAO_Impl implements TagDAO {
  /**
   * Database that every statement here runs against; it also supplies the transactions around each
   * write.
   */
  private final RoomDatabase __db;
  /**
   * Builds and binds the INSERT statement; this one adapter serves every insert call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTag;
  /**
   * Update adapter whose WHERE clause matches on the same three columns that it sets.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTag;
  /**
   * The two shared delete statements are acquired before each use and released after, so one
   * compiled statement is reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfDeleteName;

  public TagDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTag = new EntityInsertionAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, as the DAO declares: a tag row that is already there is replaced, so
        // inserting the same tag twice keeps one row.
        return "INSERT OR REPLACE INTO `tag_table`(`foreignName`,`foreignPlayer`,`tag`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        if (value.getForeignName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getForeignName());
        }
        if (value.getForeignPlayer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getForeignPlayer());
        }
        if (value.getTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTag());
        }
      }
    };
    this.__updateAdapterOfTag = new EntityDeletionOrUpdateAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        // Slots 1–3 are the new values and slots 4–6 are the WHERE key. The bind below fills both
        // groups from the same Tag, so a row is touched only if it already holds all three values.
        // A Tag with any null field matches no row, because "=" never matches NULL.
        return "UPDATE OR ABORT `tag_table` SET `foreignName` = ?,`foreignPlayer` = ?,`tag` = ? WHERE `foreignName` = ? AND `foreignPlayer` = ? AND `tag` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        if (value.getForeignName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getForeignName());
        }
        if (value.getForeignPlayer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getForeignPlayer());
        }
        if (value.getTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTag());
        }
        // Key slots 4–6 repeat the values bound to slots 1–3.
        if (value.getForeignName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getForeignName());
        }
        if (value.getForeignPlayer() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getForeignPlayer());
        }
        if (value.getTag() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTag());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tag_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every tag of one modifier, keyed by the modifier's name and player.
        final String _query = "DELETE FROM tag_table WHERE foreignName=? AND foreignPlayer=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Tag mods) {
    // If anything throws before setTransactionSuccessful, endTransaction rolls back and the table
    // is left unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTag.insert(mods);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Tag mods) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this single Tag; the row count it yields is not used here.
      __updateAdapterOfTag.handle(mods);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired outside the try and released in finally, so the shared statement
    // is returned even when the delete throws.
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

  @Override
  public void deleteName(String foreignName, Integer foreignPlayer) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteName.acquire();
    __db.beginTransaction();
    try {
      // A null name binds NULL, and "foreignName=?" never matches NULL, so nothing is deleted in
      // that case.
      if (foreignName == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, foreignName);
      }
      if (foreignPlayer == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindLong(2, foreignPlayer);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteName.release(_stmt);
    }
  }

  @Override
  public List<Tag> getAllTags() {
    final String _sql = "SELECT * from tag_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfForeignName = _cursor.getColumnIndexOrThrow("foreignName");
      final int _cursorIndexOfForeignPlayer = _cursor.getColumnIndexOrThrow("foreignPlayer");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      // The list is pre-sized to the cursor's row count.
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tag _item;
        final String _tmpForeignName;
        _tmpForeignName = _cursor.getString(_cursorIndexOfForeignName);
        final Integer _tmpForeignPlayer;
        // Player is read through isNull so that a NULL column becomes a null Integer instead of a
        // number.
        if (_cursor.isNull(_cursorIndexOfForeignPlayer)) {
          _tmpForeignPlayer = null;
        } else {
          _tmpForeignPlayer = _cursor.getInt(_cursorIndexOfForeignPlayer);
        }
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        // The Tag constructor takes player first, then name, then tag, which differs from the
        // column order.
        _item = new Tag(_tmpForeignPlayer,_tmpForeignName,_tmpTag);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Tag> getAllUniqueTags() {
    // GROUP BY tag yields one row per distinct tag string. In each group, foreignName and
    // foreignPlayer come from whichever row SQLite takes for that group, so only the tag value is
    // meaningful.
    final String _sql = "SELECT * from tag_table GROUP BY tag";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfForeignName = _cursor.getColumnIndexOrThrow("foreignName");
      final int _cursorIndexOfForeignPlayer = _cursor.getColumnIndexOrThrow("foreignPlayer");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tag _item;
        final String _tmpForeignName;
        _tmpForeignName = _cursor.getString(_cursorIndexOfForeignName);
        final Integer _tmpForeignPlayer;
        if (_cursor.isNull(_cursorIndexOfForeignPlayer)) {
          _tmpForeignPlayer = null;
        } else {
          _tmpForeignPlayer = _cursor.getInt(_cursorIndexOfForeignPlayer);
        }
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item = new Tag(_tmpForeignPlayer,_tmpForeignName,_tmpTag);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RollModifier> getTaggedModifiers(String[] tags, int playerNumber) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // playerNumber is always bound to slot 1, and the tags fill slots 2 onward. A tag belongs to
    // the modifier with its name and player.
    _stringBuilder.append("Select r.* from roll_mod_table r, tag_table t WHERE r.name = t.foreignName AND r.playerNumber = t.foreignPlayer AND r.playerNumber=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND t.tag IN (");
    final int _inputSize = tags.length;
    // For example, tags {"fire","melee"} give "...r.playerNumber=? AND t.tag IN (?,?) GROUP BY
    // r.name" with three arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // A modifier carrying several of the given tags joins once per tag. Grouping by name (the
    // player being fixed) collapses those joins into one row.
    _stringBuilder.append(") GROUP BY r.name");
    final String _sql = _stringBuilder.toString();
    // One argument for the player number plus one for each tag.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playerNumber);
    _argIndex = 2;
    for (String _item : tags) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfModifier = _cursor.getColumnIndexOrThrow("modifier");
      final int _cursorIndexOfPlayerNumber = _cursor.getColumnIndexOrThrow("playerNumber");
      final int _cursorIndexOfOptional = _cursor.getColumnIndexOrThrow("optional");
      final int _cursorIndexOfAttackRoll = _cursor.getColumnIndexOrThrow("attackRoll");
      final List<RollModifier> _result = new ArrayList<RollModifier>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RollModifier _item_1;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpModifier;
        _tmpModifier = _cursor.getString(_cursorIndexOfModifier);
        final int _tmpPlayerNumber;
        _tmpPlayerNumber = _cursor.getInt(_cursorIndexOfPlayerNumber);
        final boolean _tmpOptional;
        final int _tmp;
        // optional and attackRoll are stored as integers; any nonzero value reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfOptional);
        _tmpOptional = _tmp != 0;
        final boolean _tmpAttackRoll;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAttackRoll);
        _tmpAttackRoll = _tmp_1 != 0;
        _item_1 = new RollModifier(_tmpName,_tmpModifier,_tmpPlayerNumber,_tmpOptional,_tmpAttackRoll);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Tag> getTagsByRollMod(String foreignName, Integer foreignPlayer) {
    // A null name or player binds NULL, which "=" never matches, so the result is then empty.
    final String _sql = "SELECT * FROM tag_table WHERE foreignName=? AND foreignPlayer=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (foreignName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, foreignName);
    }
    _argIndex = 2;
    if (foreignPlayer == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, foreignPlayer);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfForeignName = _cursor.getColumnIndexOrThrow("foreignName");
      final int _cursorIndexOfForeignPlayer = _cursor.getColumnIndexOrThrow("foreignPlayer");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tag _item;
        final String _tmpForeignName;
        _tmpForeignName = _cursor.getString(_cursorIndexOfForeignName);
        final Integer _tmpForeignPlayer;
        if (_cursor.isNull(_cursorIndexOfForeignPlayer)) {
          _tmpForeignPlayer = null;
        } else {
          _tmpForeignPlayer = _cursor.getInt(_cursorIndexOfForeignPlayer);
        }
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item = new Tag(_tmpForeignPlayer,_tmpForeignName,_tmpTag);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int doesTagExist(String name, int playerNumber, String tag) {
    // Counts this tag on this modifier, but only if the modifier row also exists in
    // roll_mod_table. A result of 0 means no such tag.
    final String _sql = "Select Count(*) from tag_table t, roll_mod_table r WHERE t.foreignName = r.name AND t.foreignPlayer = r.playerNumber AND t.tag=? AND r.name=? AND r.playerNumber=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, playerNumber);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) gives one row; the 0 fallback covers a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
