/*
 * Writes and clears rows of the `configuration` table through Room suspend calls. insertConsent
 * stores an AppConfig by its id alone, and clearConsent deletes every row. Each call runs in its
 * own transaction.
 */
package fortuna.vegas.android.data.local.database.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.c.b.v.response.AppConfig;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class ConfigurationDaoImpl implements ConsentDao {
    private final RoomDatabase __db;

    /**
     * Binds only the AppConfig id; no other field of AppConfig is written.
     */
    private final EntityInsertionAdapter<AppConfig> __insertionAdapterOfAppConfig;

    private final SharedSQLiteStatement __preparedStmtOfClearConsent;

    public ConfigurationDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppConfig = new EntityInsertionAdapter<AppConfig>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so with an integer primary key SQLite assigns
                // the next rowid instead of storing 0. OR REPLACE overwrites a row whose id
                // already exists.
                return "INSERT OR REPLACE INTO `configuration` (`id`) VALUES (nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppConfig value) {
                // Bound as an integer with no null branch; 0 here takes the nullif path above.
                statement.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfClearConsent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from configuration";
                return _query;
            }
        };
    }

    /**
     * Inserts one AppConfig in a transaction; true selects Room's transactional path for the
     * suspending call.
     */
    @Override
    public Object insertConsent(final AppConfig config,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfAppConfig.insert(config);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearConsent(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before the transaction and released in finally, so the shared DELETE is
                // freed even when it throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearConsent.acquire();
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran; otherwise the
                    // delete is undone.
                    __db.endTransaction();
                    __preparedStmtOfClearConsent.release(_stmt);
                }
            }
        }, $completion);
    }
}
