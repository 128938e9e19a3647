/*
 * Stores and reads Game rows through Room. Writes go through one insertion adapter, four shared
 * single-statement updates and one statement built per call for a variable list of ids, and each
 * write runs between beginTransaction and endTransaction. Reads bind their arguments into a pooled
 * RoomSQLiteQuery and turn each cursor row into a Game with the same fifteen-column mapping.
 * One-shot reads release the query in finally, while LiveData reads keep it bound for re-runs and
 * release it only in finalize. The favorite flag lives in the isFavorite column: setFavorite,
 * unsetFavorite, setFavorites and clearFavorites change it, and insertGames overwrites it with the
 * entity's own value.
 */
package fortuna.vegas.android.data.local.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.model.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the game table and its joins with gamecategory, category and favoriteorder. Suspend
 * methods hand their result back through the Continuation. LiveData methods re-run their query
 * whenever one of the tables they list changes. getJackpotGames and findGameById block the
 * calling thread.
 */
public final class GameDaoImpl implements GameDao {
  /**
   * The database every statement, query and transaction here runs against; its invalidation
   * tracker also decides when the LiveData queries re-run.
   */
  private final RoomDatabase database;

  /**
   * Supplies the INSERT OR REPLACE text and the per-entity binding used by insertGames. When a new
   * row clashes with an existing row on a unique key, the old row is replaced, including its
   * isFavorite value.
   */
  private final EntityInsertionAdapter<Game> insertionAdapter;

  /**
   * Each shared statement holds one compiled statement that acquire hands out and release returns.
   * Every caller below follows the same order: acquire, bind, execute inside a transaction, then
   * release in finally.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement clearFavoritesStatement;

  /**
   * Takes one bound id; an id that matches no row changes nothing and raises no error.
   */
  private final SharedSQLiteStatement setFavoriteStatement;

  private final SharedSQLiteStatement unsetFavoriteStatement;

  /**
   * The anonymous subclasses only provide SQL text and, for the adapter, how to bind a Game. The
   * statements themselves are compiled by the Room base classes when they are first used, not
   * here.
   */
  public GameDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Game>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions: bind must put id at 1 and
        // isPopular at 15. Adding a column means changing this list and bind together, or values
        // land in the wrong columns.
        return "INSERT OR REPLACE INTO `game` (`id`,`name`,`description`,`verticalThumbnailId`,`horizontalPictureId`,`gameInfoThumbnailId`,`linkToInstructionsPage`,`gameCode`,`jackpotCode`,`urlType`,`demoUrl`,`isFavorite`,`isHot`,`isNewGame`,`isPopular`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Game entity) {
        // Each nullable string is bound as SQL NULL instead of going to bindString, one position
        // per column in createQuery's list.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        if (entity.getVerticalThumbnailId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getVerticalThumbnailId());
        }
        // getHorizontalThumbnailId fills position 5, which the column list names
        // horizontalPictureId; every reader below maps that same column back into the matching
        // constructor slot.
        if (entity.getHorizontalThumbnailId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getHorizontalThumbnailId());
        }
        if (entity.getGameInfoThumbnailId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getGameInfoThumbnailId());
        }
        if (entity.getLinkToInstructionsPage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLinkToInstructionsPage());
        }
        if (entity.getGameCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGameCode());
        }
        if (entity.getJackpotCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getJackpotCode());
        }
        if (entity.getUrlType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getUrlType());
        }
        if (entity.getDemoUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDemoUrl());
        }
        // The four flags are stored as integers, true as 1 and false as 0. Readers treat any
        // nonzero value as true, so a row holding 2 would also read back as set.
        final int _tmp;
        _tmp = entity.isFavorite() ? 1 : 0;
        statement.bindLong(12, _tmp);
        final int _tmp_2;
        _tmp_2 = entity.getHot() ? 1 : 0;
        statement.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.getNewGame() ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.getPopular() ? 1 : 0;
        statement.bindLong(15, _tmp_4);
      }
    };
    // Removes every row of the game table, since the SQL has no WHERE; the statement itself names
    // only the game table.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from game";
        return _query;
      }
    };
    this.clearFavoritesStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Resets the flag on every row, whatever its current value, so a later setFavorites call
        // can rebuild the full favorite set from a list.
        final String _query = "UPDATE game SET isFavorite = 0";
        return _query;
      }
    };
    this.setFavoriteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With a null id the bound value is NULL, and id = NULL is never true in SQL, so no row
        // changes.
        final String _query = "UPDATE game SET isFavorite = 1 WHERE id = ?";
        return _query;
      }
    };
    this.unsetFavoriteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE game SET isFavorite = 0 WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list in one transaction. If any row fails, endTransaction runs without a
   * successful mark and the rows already written from this list are rolled back too. An empty list
   * commits with nothing written.
   */
  @Override
  public Object insertGames(final List<Game> games, final Continuation<? super Unit> it) {
    // The true flag makes Room run the callable on its transaction executor; the suspend call
    // resumes with Unit, or with the exception the callable throws.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(games);
          // The success mark must follow the write and come before endTransaction; only a
          // transaction marked this way is committed when it ends.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure alike, so a thrown insert still closes the transaction
          // instead of leaving it open on this connection.
          database.endTransaction();
        }
      }
    }, it);
  }

  @Override
  public Object deleteAllGames(final Continuation<? super Unit> it) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction starts and released only after it ends, both inside the
        // same callable, so the shared statement is back in the pool even if the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // Hands the compiled statement back so later calls can reuse it.
          deleteAllStatement.release(_stmt);
        }
      }
    }, it);
  }

  @Override
  public Object setFavorite(final String gameId, final Continuation<? super Unit> it) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Binding happens after acquire and before the transaction starts; position 1 is the only
        // placeholder in the shared SQL.
        final SupportSQLiteStatement _stmt = setFavoriteStatement.acquire();
        if (gameId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, gameId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          setFavoriteStatement.release(_stmt);
        }
      }
    }, it);
  }

  /**
   * Binds nothing, and unlike setFavorite and unsetFavorite it touches every row at once.
   */
  @Override
  public Object clearFavorites(final Continuation<? super Unit> it) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = clearFavoritesStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          clearFavoritesStatement.release(_stmt);
        }
      }
    }, it);
  }

  /**
   * Mirrors setFavorite, differing only in the value written, 0 here. Calling it for a game that
   * is not a favorite leaves the row as it was.
   */
  @Override
  public Object unsetFavorite(final String gameId, final Continuation<? super Unit> it) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = unsetFavoriteStatement.acquire();
        if (gameId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, gameId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          unsetFavoriteStatement.release(_stmt);
        }
      }
    }, it);
  }

  /**
   * Only raises flags to 1; ids missing from the list keep their current value, so replacing the
   * whole favorite set takes a clearFavorites call first. A duplicate id in the list matches the
   * same row again and does no harm.
   */
  @Override
  public Object setFavorites(final List<String> ids, final Continuation<? super Unit> it) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is rebuilt on every call because the number of placeholders depends on the list
        // size; for three ids it reads UPDATE game SET isFavorite = 1 WHERE id in (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE game SET isFavorite = 1 WHERE id in (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled directly from the text instead of taken from a shared statement, since the text
        // changes with the list size.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        // Placeholders are numbered from 1 in list order; a null element binds NULL, which matches
        // no row.
        int _argIndex = 1;
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, it);
  }

  /**
   * Returns at once; the query runs when the LiveData becomes active and again after writes to
   * game or gamecategory. Rows come out in gamecategory.id order, so the link rows' id values set
   * the order of the list.
   */
  @Override
  public LiveData<List<Game>> getGamesByCategoryLive(final String categoryId) {
    // The WHERE tests a gamecategory column, so a game with no link row, whose joined columns are
    // NULL, is dropped and only linked games remain. A game linked twice to the same category
    // appears twice. Selecting game.* keeps the link table's own id out of the cursor, so the
    // names looked up below resolve to the game columns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT game.* FROM game LEFT JOIN gamecategory ON game.id=gamecategory.gameid    WHERE gamecategory.categoryid =? ORDER BY gamecategory.id", 1);
    int _argIndex = 1;
    // A null categoryId binds NULL, and categoryid = NULL is never true, so every emission is an
    // empty list.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    // The false flag runs each read outside a transaction, unlike getFavoriteGamesLive.
    return database.getInvalidationTracker().createLiveData(new String[]{"game",
        "gamecategory"}, false, new Callable<List<Game>>() {
      @Override
      public List<Game> call() throws Exception {
        // A new cursor is opened on each run and closed in finally, while the bound query itself
        // is reused from run to run.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; a missing column, such as
          // horizontalPictureId, throws here before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalThumbnailId");
          final int _cursorIndexOfHorizontalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalPictureId");
          final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameInfoThumbnailId");
          final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndexOrThrow(_cursor, "linkToInstructionsPage");
          final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
          final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndexOrThrow(_cursor, "jackpotCode");
          final int _cursorIndexOfUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
          final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "demoUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
          final int _cursorIndexOfNewGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewGame");
          final int _cursorIndexOfPopular = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopular");
          // Sized to the row count; an empty result yields an empty list, not null.
          final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext reads each row, the first
          // included, exactly once.
          while (_cursor.moveToNext()) {
            final Game _item;
            final String _tmpId;
            // A NULL column comes back from getString as null, so nullable strings round-trip
            // through insert and read.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpVerticalThumbnailId;
            _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
            final String _tmpHorizontalThumbnailId;
            _tmpHorizontalThumbnailId = _cursor.getString(_cursorIndexOfHorizontalThumbnailId);
            final String _tmpGameInfoThumbnailId;
            _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
            final String _tmpLinkToInstructionsPage;
            _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
            final String _tmpGameCode;
            _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
            final String _tmpJackpotCode;
            _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
            final String _tmpUrlType;
            _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
            final String _tmpDemoUrl;
            _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
            final boolean _tmpIsFavorite;
            final int _tmp;
            // getInt reads a NULL flag as 0, so a missing value maps to false.
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpHot;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHot);
            _tmpHot = _tmp_2 != 0;
            final boolean _tmpNewGame;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNewGame);
            _tmpNewGame = _tmp_3 != 0;
            final boolean _tmpPopular;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPopular);
            _tmpPopular = _tmp_4 != 0;
            // The constructor takes its values in the same order as the INSERT column list, so a
            // new column must be added at the same place in both.
            _item = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalThumbnailId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpHot,_tmpNewGame,_tmpPopular);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The LiveData may re-run the callable many times, so the query can't be released after one
      // run; it goes back to the pool only when this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same query and mapping as getGamesByCategoryLive, read once and handed to the Continuation.
   * SQLite matches column names without regard to case, so categoryId here and categoryid there
   * name the same column.
   */
  @Override
  public Object getGamesByCategory(final String categoryId, final Continuation<? super List<Game>> it) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT game.* from game LEFT JOIN gamecategory ON game.id=gamecategory.gameid  WHERE gamecategory.categoryId =? ORDER BY gamecategory.id", 1);
    int _argIndex = 1;
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    // The false flag marks a plain read; the argument is already bound on the calling thread
    // before the callable is handed to Room.
    return CoroutinesRoom.execute(database, false, new Callable<List<Game>>() {
      @Override
      public List<Game> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalThumbnailId");
          final int _cursorIndexOfHorizontalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalPictureId");
          final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameInfoThumbnailId");
          final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndexOrThrow(_cursor, "linkToInstructionsPage");
          final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
          final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndexOrThrow(_cursor, "jackpotCode");
          final int _cursorIndexOfUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
          final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "demoUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
          final int _cursorIndexOfNewGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewGame");
          final int _cursorIndexOfPopular = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopular");
          final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Game _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpVerticalThumbnailId;
            _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
            final String _tmpHorizontalThumbnailId;
            _tmpHorizontalThumbnailId = _cursor.getString(_cursorIndexOfHorizontalThumbnailId);
            final String _tmpGameInfoThumbnailId;
            _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
            final String _tmpLinkToInstructionsPage;
            _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
            final String _tmpGameCode;
            _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
            final String _tmpJackpotCode;
            _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
            final String _tmpUrlType;
            _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
            final String _tmpDemoUrl;
            _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpHot;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHot);
            _tmpHot = _tmp_2 != 0;
            final boolean _tmpNewGame;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNewGame);
            _tmpNewGame = _tmp_3 != 0;
            final boolean _tmpPopular;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPopular);
            _tmpPopular = _tmp_4 != 0;
            _item = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalThumbnailId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpHot,_tmpNewGame,_tmpPopular);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released once, in finally, after the cursor is closed, whether the read succeeded or
          // threw, since this query runs only once.
          _statement.release();
        }
      }
    }, it);
  }

  /**
   * Resumes with the Game, or with null when no game has this id.
   */
  @Override
  public Object loadGameById(final String gameId, final Continuation<? super Game> it) {
    // The LEFT JOINs fan one game out to one row per category, and GROUP BY with the aggregate
    // folds them back together. The bare game columns come from one of those rows, and all of
    // them carry the same game values. When no game has this id, no group and so no row comes back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT game.*, GROUP_CONCAT(category.name,', ') categorynames from game LEFT JOIN gamecategory ON game.id=gamecategory.gameid   LEFT JOIN category ON category.id=gamecategory.categoryid   WHERE game.id = ? GROUP BY game.id", 1);
    int _argIndex = 1;
    if (gameId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gameId);
    }
    return CoroutinesRoom.execute(database, false, new Callable<Game>() {
      @Override
      public Game call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalThumbnailId");
          final int _cursorIndexOfHorizontalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalPictureId");
          final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameInfoThumbnailId");
          final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndexOrThrow(_cursor, "linkToInstructionsPage");
          final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
          final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndexOrThrow(_cursor, "jackpotCode");
          final int _cursorIndexOfUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
          final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "demoUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
          final int _cursorIndexOfNewGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewGame");
          final int _cursorIndexOfPopular = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopular");
          final Game _result;
          // moveToFirst is false for an empty cursor, the unknown-id case. The WHERE fixes a
          // single id and GROUP BY game.id makes one group per id value, so at most one row can
          // come back.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpVerticalThumbnailId;
            _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
            final String _tmpHorizontalThumbnailId;
            _tmpHorizontalThumbnailId = _cursor.getString(_cursorIndexOfHorizontalThumbnailId);
            final String _tmpGameInfoThumbnailId;
            _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
            final String _tmpLinkToInstructionsPage;
            _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
            final String _tmpGameCode;
            _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
            final String _tmpJackpotCode;
            _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
            final String _tmpUrlType;
            _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
            final String _tmpDemoUrl;
            _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpHot;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHot);
            _tmpHot = _tmp_2 != 0;
            final boolean _tmpNewGame;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNewGame);
            _tmpNewGame = _tmp_3 != 0;
            final boolean _tmpPopular;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPopular);
            _tmpPopular = _tmp_4 != 0;
            _result = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalThumbnailId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpHot,_tmpNewGame,_tmpPopular);
          } else {
            // The null reaches the caller as the result, so callers must handle a missing game.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, it);
  }

  /**
   * Blocks the calling thread for the whole read. The SQL has no ORDER BY, so the list follows
   * whatever order SQLite scans the table in.
   */
  @Override
  public List<Game> getJackpotGames() {
    // Takes no bound arguments. A NULL jackpotCode makes the comparison NULL rather than true, so
    // such rows are left out as well.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM game WHERE jackpotCode !='' ", 0);
    // Throws when called from inside a suspending Room transaction, where blocking access to the
    // database is not allowed.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalThumbnailId");
      final int _cursorIndexOfHorizontalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalPictureId");
      final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameInfoThumbnailId");
      final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndexOrThrow(_cursor, "linkToInstructionsPage");
      final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
      final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndexOrThrow(_cursor, "jackpotCode");
      final int _cursorIndexOfUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
      final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "demoUrl");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
      final int _cursorIndexOfNewGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewGame");
      final int _cursorIndexOfPopular = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopular");
      final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Game _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpVerticalThumbnailId;
        _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
        final String _tmpHorizontalThumbnailId;
        _tmpHorizontalThumbnailId = _cursor.getString(_cursorIndexOfHorizontalThumbnailId);
        final String _tmpGameInfoThumbnailId;
        _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
        final String _tmpLinkToInstructionsPage;
        _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
        final String _tmpGameCode;
        _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
        final String _tmpJackpotCode;
        _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
        final String _tmpUrlType;
        _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
        final String _tmpDemoUrl;
        _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp != 0;
        final boolean _tmpHot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHot);
        _tmpHot = _tmp_2 != 0;
        final boolean _tmpNewGame;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNewGame);
        _tmpNewGame = _tmp_3 != 0;
        final boolean _tmpPopular;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPopular);
        _tmpPopular = _tmp_4 != 0;
        _item = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalThumbnailId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpHot,_tmpNewGame,_tmpPopular);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closed and released in finally, so a failed column lookup still returns the query to the
      // pool.
      _statement.release();
    }
  }

  /**
   * Lists only games that have a favoriteorder row, ordered by favoriteorder.id ascending. The
   * isFavorite column plays no part in the filter, so a game flagged by setFavorite but without an
   * order row is not listed, and a game with two order rows appears twice.
   */
  @Override
  public LiveData<List<Game>> getFavoriteGamesLive() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT game.* from game inner JOIN favoriteorder ON game.id=favoriteorder.gameid  ORDER BY favoriteorder.id ASC", 0);
    // Watches favoriteorder as well as game, so changing only the order table still re-emits; the
    // true flag goes with the transaction that call opens itself.
    return database.getInvalidationTracker().createLiveData(new String[]{"game","favoriteorder"}, true, new Callable<List<Game>>() {
      @Override
      public List<Game> call() throws Exception {
        // The join is read inside a transaction.
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalThumbnailId");
            final int _cursorIndexOfHorizontalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalPictureId");
            final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameInfoThumbnailId");
            final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndexOrThrow(_cursor, "linkToInstructionsPage");
            final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
            final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndexOrThrow(_cursor, "jackpotCode");
            final int _cursorIndexOfUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
            final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "demoUrl");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
            final int _cursorIndexOfNewGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewGame");
            final int _cursorIndexOfPopular = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopular");
            final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Game _item;
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              final String _tmpVerticalThumbnailId;
              _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
              final String _tmpHorizontalThumbnailId;
              _tmpHorizontalThumbnailId = _cursor.getString(_cursorIndexOfHorizontalThumbnailId);
              final String _tmpGameInfoThumbnailId;
              _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
              final String _tmpLinkToInstructionsPage;
              _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
              final String _tmpGameCode;
              _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
              final String _tmpJackpotCode;
              _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
              final String _tmpUrlType;
              _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
              final String _tmpDemoUrl;
              _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
              final boolean _tmpIsFavorite;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
              _tmpIsFavorite = _tmp != 0;
              final boolean _tmpHot;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfHot);
              _tmpHot = _tmp_2 != 0;
              final boolean _tmpNewGame;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfNewGame);
              _tmpNewGame = _tmp_3 != 0;
              final boolean _tmpPopular;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfPopular);
              _tmpPopular = _tmp_4 != 0;
              _item = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalThumbnailId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpHot,_tmpNewGame,_tmpPopular);
              _result.add(_item);
            }
            // Marked successful only after every row has been read. The query only reads, so
            // ending the transaction just closes it.
            database.setTransactionSuccessful();
            return _result;
          } finally {
            // The inner finally closes the cursor before the outer one ends the transaction, so
            // the cursor never outlives the transaction it was read in.
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Deferred release, for the same reason as in getGamesByCategoryLive: the query must stay
        // bound for later runs.
        _statement.release();
      }
    });
  }

  /**
   * Blocking counterpart of loadGameById: returns the Game, or null for an unknown id, on the
   * calling thread.
   */
  @Override
  public Game findGameById(final String gameId) {
    // Same grouped query as loadGameById. An unknown id yields no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT game.*, GROUP_CONCAT(category.name,', ') categorynames from game LEFT JOIN gamecategory ON game.id=gamecategory.gameid   LEFT JOIN category ON category.id=gamecategory.categoryid   WHERE game.id = ? GROUP BY game.id", 1);
    int _argIndex = 1;
    if (gameId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gameId);
    }
    // Checked after binding and before the query runs, so a call from the wrong context fails
    // without touching the database.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalThumbnailId");
      final int _cursorIndexOfHorizontalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalPictureId");
      final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameInfoThumbnailId");
      final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndexOrThrow(_cursor, "linkToInstructionsPage");
      final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
      final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndexOrThrow(_cursor, "jackpotCode");
      final int _cursorIndexOfUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
      final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "demoUrl");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
      final int _cursorIndexOfNewGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewGame");
      final int _cursorIndexOfPopular = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopular");
      final Game _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpVerticalThumbnailId;
        _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
        final String _tmpHorizontalThumbnailId;
        _tmpHorizontalThumbnailId = _cursor.getString(_cursorIndexOfHorizontalThumbnailId);
        final String _tmpGameInfoThumbnailId;
        _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
        final String _tmpLinkToInstructionsPage;
        _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
        final String _tmpGameCode;
        _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
        final String _tmpJackpotCode;
        _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
        final String _tmpUrlType;
        _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
        final String _tmpDemoUrl;
        _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp != 0;
        final boolean _tmpHot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHot);
        _tmpHot = _tmp_2 != 0;
        final boolean _tmpNewGame;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNewGame);
        _tmpNewGame = _tmp_3 != 0;
        final boolean _tmpPopular;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPopular);
        _tmpPopular = _tmp_4 != 0;
        _result = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalThumbnailId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpHot,_tmpNewGame,_tmpPopular);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally, as in the other one-shot reads.
      _statement.release();
    }
  }

  /**
   * Emits null while the id is unknown and a Game once a matching row exists, because each change
   * to a listed table re-runs the query.
   */
  @Override
  public LiveData<Game> getGameLive(final String gameId) {
    // Same grouped query as loadGameById, bound once for the whole life of the
    // LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT game.*, GROUP_CONCAT(category.name,', ') categorynames from game LEFT JOIN gamecategory ON game.id=gamecategory.gameid   LEFT JOIN category ON category.id=gamecategory.categoryid   WHERE game.id = ? GROUP BY game.id", 1);
    int _argIndex = 1;
    if (gameId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gameId);
    }
    // Lists all three joined tables, so a change to a category name or a category link also
    // re-emits. An unknown id yields no row and emits null.
    return database.getInvalidationTracker().createLiveData(new String[]{"game","gamecategory","category"}, false, new Callable<Game>() {
      @Override
      public Game call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalThumbnailId");
          final int _cursorIndexOfHorizontalThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalPictureId");
          final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameInfoThumbnailId");
          final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndexOrThrow(_cursor, "linkToInstructionsPage");
          final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
          final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndexOrThrow(_cursor, "jackpotCode");
          final int _cursorIndexOfUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
          final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "demoUrl");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHot");
          final int _cursorIndexOfNewGame = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewGame");
          final int _cursorIndexOfPopular = CursorUtil.getColumnIndexOrThrow(_cursor, "isPopular");
          final Game _result;
          // At most one row can match, for the same reasons as in loadGameById, so reading only
          // the first row loses nothing.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpVerticalThumbnailId;
            _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
            final String _tmpHorizontalThumbnailId;
            _tmpHorizontalThumbnailId = _cursor.getString(_cursorIndexOfHorizontalThumbnailId);
            final String _tmpGameInfoThumbnailId;
            _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
            final String _tmpLinkToInstructionsPage;
            _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
            final String _tmpGameCode;
            _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
            final String _tmpJackpotCode;
            _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
            final String _tmpUrlType;
            _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
            final String _tmpDemoUrl;
            _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpHot;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHot);
            _tmpHot = _tmp_2 != 0;
            final boolean _tmpNewGame;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNewGame);
            _tmpNewGame = _tmp_3 != 0;
            final boolean _tmpPopular;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPopular);
            _tmpPopular = _tmp_4 != 0;
            _result = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalThumbnailId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpHot,_tmpNewGame,_tmpPopular);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after each run, while the bound query stays open for the next
          // one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returned to the pool only once the LiveData's callable is collected, as with the other
        // live queries.
        _statement.release();
      }
    });
  }
}
