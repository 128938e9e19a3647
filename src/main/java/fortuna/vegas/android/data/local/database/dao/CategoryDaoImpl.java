/*
 * Keeps the `category` table in Room and reads it back together with its games. insertTranslations
 * and clearTranslations write and empty the table as suspend calls, each inside one transaction.
 * getTranslationLive gives a LiveData with one category's name. getLanguagesLive and getKeysLive
 * give LiveData lists of CategoryWrapper, where each category row is paired with the games linked
 * to it through the `gamecategory` junction table. Both list queries read the category cursor
 * twice. The first pass collects distinct category ids, loadGamesByCategory fills one game list
 * per id in bounded batches, and the second pass builds the wrappers from those lists.
 */
package fortuna.vegas.android.data.local.database.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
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

import fortuna.vegas.android.banner.CategoryWrapper;
import fortuna.vegas.android.model.Game;
import fortuna.vegas.android.model.GameCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class CategoryDaoImpl implements TranslationDao {
    private final RoomDatabase db;

    /**
     * Built once per DAO and reused for every insert; it binds one GameCollection into the six
     * placeholders of its INSERT OR REPLACE query.
     */
    private final EntityInsertionAdapter<GameCollection> __insertionAdapterOfGameCollection;

    /**
     * One compiled DELETE that every clearTranslations call borrows through acquire and hands back
     * through release.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearTranslations;

    /**
     * All statements are set up against the given database here, so the DAO is ready for any call
     * once constructed.
     */
    public CategoryDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.__insertionAdapterOfGameCollection = new EntityInsertionAdapter<GameCollection>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row whose unique key matches an existing row overwrites it
                // instead of failing, so re-inserting the same categories refreshes them.
                return "INSERT OR REPLACE INTO `category` (`id`,`gameCode`,`name`,`imageUrl`,`gameDemoUrl`,`favourite`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GameCollection value) {
                // Each nullable string is bound as SQL NULL when absent, because bindString is not
                // used for null values.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getGameCode() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getGameCode());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getImageUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getImageUrl());
                }
                if (value.getGameDemoUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getGameDemoUrl());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0; readers turn any nonzero integer back into
                // true.
                _tmp = value.getFavourite() ? 1 : 0;
                statement.bindLong(6, _tmp);
            }
        };
        this.__preparedStmtOfClearTranslations = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from category";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list in one transaction, so a failure on any row rolls back every row of
     * the call; the returned Object is the suspend-function result that the coroutine machinery
     * expects.
     */
    @Override
    public Object insertTranslations(final List<GameCollection> categories,
            final Continuation<? super Unit> $completion) {
        // Passing true asks Room to run the callable as a transactional write off the caller's
        // thread and to resume the continuation when it finishes.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    __insertionAdapterOfGameCollection.insert(categories);
                    // Without this mark, endTransaction rolls the inserts back.
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearTranslations(final Continuation<? super Unit> $completion) {
        // Removes every category row in one transaction; the junction and game tables are not
        // touched here.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquiring before the transaction and releasing in finally keeps the shared
                // statement from staying locked if the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearTranslations.acquire();
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    // Released only after endTransaction, so the statement stays reserved for the
                    // whole transaction.
                    __preparedStmtOfClearTranslations.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Fills the lists in the given map in place: every key is a category id, and every game linked
     * to it in `gamecategory` is appended to that key's list. It returns nothing; callers read the
     * results back from the same map.
     */
    private void loadGamesByCategory(final ArrayMap<String, ArrayList<Game>> _map) {
        Set<String> __mapKeySet = _map.keySet();
        // No ids means no query, and the lists stay as they are.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // One placeholder is needed per key, so a larger map is cut into chunks of at most
        // MAX_BIND_PARAMETER_CNT keys, each loaded by a recursive call. With Room's limit of 999,
        // a map of 2500 keys goes out as 999, 999 and 502.
        if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // split map
            ArrayMap<String, ArrayList<Game>> _tmpInnerMap = new ArrayMap(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // The chunk holds the same ArrayList objects as the outer map, so games added
                // during the recursive call land in the caller's lists.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // When a chunk reaches the limit it is loaded, then a fresh chunk is started.
                if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadGamesByCategory(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap(999);
                    _tmpIndex = 0;
                }
            }
            // Sends the last partial chunk; when the key count is an exact multiple of the limit,
            // this chunk is empty and is skipped.
            if(_tmpIndex > 0) {
                loadGamesByCategory(_tmpInnerMap);
            }
            // The chunks already did all the work, so the single-query path below must not run for
            // the oversized map.
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Joins the junction table to `game` and adds the junction's categoryid as the last
        // column, so every result row says which category it belongs to.
        _stringBuilder.append("SELECT `game`.`id` AS `id`,`game`.`name` AS `name`,`game`.`description` AS `description`,`game`.`verticalThumbnailId` AS `verticalThumbnailId`,`game`.`horizontalPictureId` AS `horizontalPictureId`,`game`.`gameInfoThumbnailId` AS `gameInfoThumbnailId`,`game`.`linkToInstructionsPage` AS `linkToInstructionsPage`,`game`.`gameCode` AS `gameCode`,`game`.`jackpotCode` AS `jackpotCode`,`game`.`urlType` AS `urlType`,`game`.`demoUrl` AS `demoUrl`,`game`.`isFavorite` AS `isFavorite`,`game`.`isHot` AS `isHot`,`game`.`isNewGame` AS `isNewGame`,`game`.`isPopular` AS `isPopular`,_junction.`categoryid` FROM `gamecategory` AS _junction INNER JOIN `game` ON (_junction.`gameid` = `game`.`id`) WHERE _junction.`categoryid` IN (");
        final int _inputSize = __mapKeySet.size();
        // Adds one `?` per key, separated by commas; for 3 keys the clause ends `IN (?,?,?)`.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : __mapKeySet) {
            // A null key is bound as NULL; in SQL, `IN` never matches NULL, so a null id's list
            // stays empty.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Passing false leaves the cursor as the database returns it; it is read only once here.
        final Cursor _cursor = DBUtil.query(db, _stmt, false, null);
        try {
            // The categoryid column is fixed at position 15 because it follows the 15 game columns
            // in the SELECT list, counting from 0.
            final int _itemKeyIndex = 15;
            // getColumnIndex returns -1 for a missing column; each field then falls back to null,
            // or to false for the flags below.
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
            final int _cursorIndexOfVerticalThumbnailId = CursorUtil.getColumnIndex(_cursor, "verticalThumbnailId");
            final int _cursorIndexOfHorizontalPictureId = CursorUtil.getColumnIndex(_cursor, "horizontalPictureId");
            final int _cursorIndexOfGameInfoThumbnailId = CursorUtil.getColumnIndex(_cursor, "gameInfoThumbnailId");
            final int _cursorIndexOfLinkToInstructionsPage = CursorUtil.getColumnIndex(_cursor, "linkToInstructionsPage");
            final int _cursorIndexOfGameCode = CursorUtil.getColumnIndex(_cursor, "gameCode");
            final int _cursorIndexOfJackpotCode = CursorUtil.getColumnIndex(_cursor, "jackpotCode");
            final int _cursorIndexOfUrlType = CursorUtil.getColumnIndex(_cursor, "urlType");
            final int _cursorIndexOfDemoUrl = CursorUtil.getColumnIndex(_cursor, "demoUrl");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndex(_cursor, "isFavorite");
            final int _cursorIndexOfIsHot = CursorUtil.getColumnIndex(_cursor, "isHot");
            final int _cursorIndexOfIsNewGame = CursorUtil.getColumnIndex(_cursor, "isNewGame");
            final int _cursorIndexOfIsPopular = CursorUtil.getColumnIndex(_cursor, "isPopular");
            while (_cursor.moveToNext()) {
                // Each row is routed to its category's list by the categoryid column; rows whose
                // id has no list in the map are skipped.
                final ArrayList<Game> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
                if (_tmpRelation != null) {
                    final Game _item_1;
                    final String _tmpId;
                    if (_cursorIndexOfId == -1) {
                        _tmpId = null;
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                    }
                    final String _tmpName;
                    if (_cursorIndexOfName == -1) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final String _tmpDescription;
                    if (_cursorIndexOfDescription == -1) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    final String _tmpVerticalThumbnailId;
                    if (_cursorIndexOfVerticalThumbnailId == -1) {
                        _tmpVerticalThumbnailId = null;
                    } else {
                        _tmpVerticalThumbnailId = _cursor.getString(_cursorIndexOfVerticalThumbnailId);
                    }
                    final String _tmpHorizontalPictureId;
                    if (_cursorIndexOfHorizontalPictureId == -1) {
                        _tmpHorizontalPictureId = null;
                    } else {
                        _tmpHorizontalPictureId = _cursor.getString(_cursorIndexOfHorizontalPictureId);
                    }
                    final String _tmpGameInfoThumbnailId;
                    if (_cursorIndexOfGameInfoThumbnailId == -1) {
                        _tmpGameInfoThumbnailId = null;
                    } else {
                        _tmpGameInfoThumbnailId = _cursor.getString(_cursorIndexOfGameInfoThumbnailId);
                    }
                    final String _tmpLinkToInstructionsPage;
                    if (_cursorIndexOfLinkToInstructionsPage == -1) {
                        _tmpLinkToInstructionsPage = null;
                    } else {
                        _tmpLinkToInstructionsPage = _cursor.getString(_cursorIndexOfLinkToInstructionsPage);
                    }
                    final String _tmpGameCode;
                    if (_cursorIndexOfGameCode == -1) {
                        _tmpGameCode = null;
                    } else {
                        _tmpGameCode = _cursor.getString(_cursorIndexOfGameCode);
                    }
                    final String _tmpJackpotCode;
                    if (_cursorIndexOfJackpotCode == -1) {
                        _tmpJackpotCode = null;
                    } else {
                        _tmpJackpotCode = _cursor.getString(_cursorIndexOfJackpotCode);
                    }
                    final String _tmpUrlType;
                    if (_cursorIndexOfUrlType == -1) {
                        _tmpUrlType = null;
                    } else {
                        _tmpUrlType = _cursor.getString(_cursorIndexOfUrlType);
                    }
                    final String _tmpDemoUrl;
                    if (_cursorIndexOfDemoUrl == -1) {
                        _tmpDemoUrl = null;
                    } else {
                        _tmpDemoUrl = _cursor.getString(_cursorIndexOfDemoUrl);
                    }
                    final boolean _tmpIsFavorite;
                    if (_cursorIndexOfIsFavorite == -1) {
                        _tmpIsFavorite = false;
                    } else {
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                        // Any nonzero stored value means true; for example, 0 gives false and 1
                        // gives true.
                        _tmpIsFavorite = _tmp != 0;
                    }
                    final boolean _tmpIsHot;
                    if (_cursorIndexOfIsHot == -1) {
                        _tmpIsHot = false;
                    } else {
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHot);
                        _tmpIsHot = _tmp_1 != 0;
                    }
                    final boolean _tmpIsNewGame;
                    if (_cursorIndexOfIsNewGame == -1) {
                        _tmpIsNewGame = false;
                    } else {
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsNewGame);
                        _tmpIsNewGame = _tmp_2 != 0;
                    }
                    final boolean _tmpIsPopular;
                    if (_cursorIndexOfIsPopular == -1) {
                        _tmpIsPopular = false;
                    } else {
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPopular);
                        _tmpIsPopular = _tmp_3 != 0;
                    }
                    // A new Game is made per row, so a game linked to two requested categories
                    // appears as two separate objects, one in each list.
                    _item_1 = new Game(_tmpId,_tmpName,_tmpDescription,_tmpVerticalThumbnailId,_tmpHorizontalPictureId,_tmpGameInfoThumbnailId,_tmpLinkToInstructionsPage,_tmpGameCode,_tmpJackpotCode,_tmpUrlType,_tmpDemoUrl,_tmpIsFavorite,_tmpIsHot,_tmpIsNewGame,_tmpIsPopular);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if building a Game throws.
            _cursor.close();
        }
    }

    /**
     * Looks up the name of the category whose id equals code, as a LiveData that re-runs the query
     * whenever Room reports a change to `category`.
     */
    @Override
    public LiveData<String> getTranslationLive(String code) {
        final String _sql = "SELECT category.name FROM category  WHERE category.id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null code binds NULL, and `id = NULL` matches no row, so the LiveData then emits null.
        if (code == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, code);
        }
        // Only `category` is watched, because the query reads nothing else; false means the query
        // does not run inside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<String>() {
            @Override
            public String call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final String _result;
                    // Only the first matching row is used; when no row matches, the LiveData emits
                    // null.
                    if(_cursor.moveToFirst()) {
                        _result = _cursor.getString(0);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query is acquired once and reused for every refresh, so it is handed back to
            // Room only when the callable is garbage-collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits every category paired with its games, and recomputes the list whenever `category`,
     * `game` or `gamecategory` changes, since the games come from the last two tables.
     */
    @Override
    public LiveData<List<CategoryWrapper>> getLanguagesLive() {
        final String _sql = "SELECT * FROM category";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"gamecategory","game","category"}, false, new Callable<List<CategoryWrapper>>() {
            @Override
            public List<CategoryWrapper> call() throws Exception {
                // This cursor is walked twice, once to collect ids and again to build results,
                // with a rewind between the passes.
                final Cursor _cursor = DBUtil.query(db, _statement, true, null);
                try {
                    // Unlike the lookups in loadGamesByCategory, these throw if a column is
                    // missing, since the rows below need all six.
                    final int columnId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int columnGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
                    final int columnName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int columnImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    final int columnGameDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gameDemoUrl");
                    final int columnFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
                    // Maps each category id to its game list; it is the input and output of
                    // loadGamesByCategory.
                    final ArrayMap<String, ArrayList<Game>> _collectionGame = new ArrayMap<>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(columnId);
                        // Duplicate ids share one list, so each id is queried once.
                        if(_collectionGame.get(_tmpKey) == null) {
                            _collectionGame.put(_tmpKey, new ArrayList<>());
                        }
                    }
                    // Rewinds to before the first row so the second pass starts at row 0.
                    _cursor.moveToPosition(-1);
                    // Must run before the second pass, which expects the lists to be filled.
                    loadGamesByCategory(_collectionGame);
                    // Presized to the row count, because each category row produces exactly one
                    // wrapper.
                    final List<CategoryWrapper> _result = new ArrayList<>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CategoryWrapper _item;
                        GameCollection category = null;
                        // A row whose six columns are all NULL yields a wrapper with a null
                        // category; any row with at least one non-null column gets a full
                        // GameCollection.
                        if (!(_cursor.isNull(columnId) && _cursor.isNull(columnGameCode)
                                && _cursor.isNull(columnName) && _cursor.isNull(columnImageUrl)
                                && _cursor.isNull(columnGameDemoUrl)
                                && _cursor.isNull(columnFavourite))){
                            category = new GameCollection();
                            final String _tmp;
                            _tmp = _cursor.getString(columnId);
                            category.setId(_tmp);
                            final String _tmp_1;
                            _tmp_1 = _cursor.getString(columnGameCode);
                            category.setGameCode(_tmp_1);
                            final String _tmp_2;
                            _tmp_2 = _cursor.getString(columnName);
                            category.setName(_tmp_2);
                            final String _tmp_3;
                            _tmp_3 = _cursor.getString(columnImageUrl);
                            category.setImageUrl(_tmp_3);
                            final String _tmp_4;
                            _tmp_4 = _cursor.getString(columnGameDemoUrl);
                            category.setGameDemoUrl(_tmp_4);
                            final boolean _tmp_5;
                            final int _tmp_6;
                            // getInt returns the stored integer, and nonzero becomes true.
                            _tmp_6 = _cursor.getInt(columnFavourite);
                            _tmp_5 = _tmp_6 != 0;
                            category.setFavourite(_tmp_5);
                        }
                        // Picks up the list filled for this row's id; rows sharing an id share the
                        // same list.
                        ArrayList<Game> collection = _collectionGame.get(_cursor.getString(columnId));
                        // Falls back to an empty list, so a wrapper never holds a null game list.
                        if(collection == null) {
                            collection = new ArrayList<>();
                        }
                        _item = new CategoryWrapper(category, collection);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Runs the same query, watches the same tables and builds the same wrappers as
     * getLanguagesLive; a change to either one leaves them different.
     */
    @Override
    public LiveData<List<CategoryWrapper>> getKeysLive() {
        final String _sql = "SELECT * FROM category";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"gamecategory","game","category"}, false, new Callable<List<CategoryWrapper>>() {
            @Override
            public List<CategoryWrapper> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, true, null);
                try {
                    final int columnId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int columnGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "gameCode");
                    final int columnName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int columnImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    final int columnGameDemoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "gameDemoUrl");
                    final int columnFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
                    final ArrayMap<String, ArrayList<Game>> _collectionGame = new ArrayMap<>();
                    // First pass: one empty list per distinct category id, ready for
                    // loadGamesByCategory.
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(columnId);
                        if(_collectionGame.get(_tmpKey) == null) {
                            _collectionGame.put(_tmpKey, new ArrayList<>());
                        }
                    }
                    // The rewind must come before the second loop, or that loop would start past
                    // the last row and return an empty list.
                    _cursor.moveToPosition(-1);
                    loadGamesByCategory(_collectionGame);
                    final List<CategoryWrapper> _result = new ArrayList<>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CategoryWrapper _item;
                        GameCollection category = null;
                        // Same all-NULL rule as in getLanguagesLive: only a fully null row leaves
                        // category as null.
                        if (!(_cursor.isNull(columnId) && _cursor.isNull(columnGameCode)
                        && _cursor.isNull(columnName) && _cursor.isNull(columnImageUrl)
                        && _cursor.isNull(columnGameDemoUrl)
                        && _cursor.isNull(columnFavourite))){
                            category = new GameCollection();
                            final String _tmp;
                            _tmp = _cursor.getString(columnId);
                            category.setId(_tmp);
                            final String _tmp_1;
                            _tmp_1 = _cursor.getString(columnGameCode);
                            category.setGameCode(_tmp_1);
                            final String _tmp_2;
                            _tmp_2 = _cursor.getString(columnName);
                            category.setName(_tmp_2);
                            final String _tmp_3;
                            _tmp_3 = _cursor.getString(columnImageUrl);
                            category.setImageUrl(_tmp_3);
                            final String _tmp_4;
                            _tmp_4 = _cursor.getString(columnGameDemoUrl);
                            category.setGameDemoUrl(_tmp_4);
                            final boolean _tmp_5;
                            final int _tmp_6;
                            _tmp_6 = _cursor.getInt(columnFavourite);
                            _tmp_5 = _tmp_6 != 0;
                            category.setFavourite(_tmp_5);
                        }
                        // The fallback below keeps the game list non-null even when the id has no
                        // entry.
                        ArrayList<Game> collection = _collectionGame.get(_cursor.getString(columnId));
                        if(collection == null) {
                            collection = new ArrayList<>();
                        }
                        _item = new CategoryWrapper(category, collection);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
