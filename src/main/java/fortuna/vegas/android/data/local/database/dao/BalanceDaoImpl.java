/*
 * Writes go through one INSERT OR REPLACE adapter keyed by id, reads take a single row, and
 * clearBalance deletes every row. getBalance reads on the caller's thread, and getBalanceLive
 * re-runs the same query whenever the balance table changes. The suspend writes run inside a
 * transaction on Room's coroutine dispatcher.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.converters.ListJsonConverter;
import fortuna.vegas.android.model.MenuGroup;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO for the `balance` table, which keeps the account menu of the configuration. The menu items
 * are stored as one JSON text through ListJsonConverter.
 */
@SuppressWarnings("unchecked")
public final class BalanceDaoImpl implements BalanceDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<MenuGroup> __insertionAdapterOfMenuGroup;

    /**
     * One converter instance serves both bind and the cursor reader, so menus are read back in the
     * same JSON form they were written.
     */
    private final ListJsonConverter __listJsonConverter = new ListJsonConverter();

    private final SharedSQLiteStatement __preparedStmtOfClearBalance;

    public BalanceDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.__insertionAdapterOfMenuGroup = new EntityInsertionAdapter<MenuGroup>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a MenuGroup whose id is already stored overwrites that row;
                // writing id 1 twice leaves one row.
                return "INSERT OR REPLACE INTO `balance` (`id`,`menu`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MenuGroup value) {
                statement.bindLong(1, value.getId());
                statement.bindString(2, __listJsonConverter.toJson(value.getMenu()));
            }
        };
        this.__preparedStmtOfClearBalance = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes all rows whatever their id.
                return "DELETE from balance";
            }
        };
    }

    @Override
    public MenuGroup getBalance() {
        // LIMIT 1 without ORDER BY returns whichever row SQLite yields first, or null on an empty
        // table.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM balance LIMIT 1", 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? __entityCursorConverter_balance(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<MenuGroup> getBalanceLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM balance LIMIT 1", 0);
        // false marks the query as not needing a transaction. The Callable runs again on each
        // change to balance while the LiveData is observed.
        return db.getInvalidationTracker().createLiveData(new String[]{"balance"}, false, new Callable<MenuGroup>() {
            @Override
            public MenuGroup call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    return _cursor.moveToFirst() ? __entityCursorConverter_balance(_cursor) : null;
                } finally {
                    // Only the cursor is closed per run. The statement is kept for later runs and
                    // released in finalize once the Callable is collected.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object updateBalance(final MenuGroup balance,
            final Continuation<? super Unit> $completion) {
        // true sends the work to Room's transaction dispatcher. A failing insert skips
        // setTransactionSuccessful, so endTransaction rolls it back.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    __insertionAdapterOfMenuGroup.insert(balance);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearBalance(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is reused between calls and is released in finally, after
                // the transaction ends.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearBalance.acquire();
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    __preparedStmtOfClearBalance.release(_stmt);
                }
            }
        }, $completion);
    }

    private MenuGroup __entityCursorConverter_balance(final Cursor _cursor) {
        final MenuGroup _entity = new MenuGroup();
        // getColumnIndexOrThrow throws when the column is absent rather than reading a wrong
        // index.
        _entity.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _entity.setMenu(__listJsonConverter.fromJson(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "menu"))));
        return _entity;
    }
}
