/*
 * Writes and clears the `gamecategory` junction rows that pair a category id with a game id. These
 * are the rows that CategoryDaoImpl joins on to load games per category. Both calls are suspend
 * functions run through CoroutinesRoom, each in its own transaction.
 */
package fortuna.vegas.android.data.local.database.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.model.CategoryGameLink;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class GameCategoryDaoImpl implements ExtraDao {
    private final RoomDatabase db;

    /**
     * Maps each CategoryGameLink onto id, categoryid and gameid in the order of its query.
     */
    private final EntityInsertionAdapter<CategoryGameLink> __insertionAdapterOfCategoryGame;

    private final SharedSQLiteStatement __preparedStmtOfClearExtras;

    public GameCategoryDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.__insertionAdapterOfCategoryGame = new EntityInsertionAdapter<CategoryGameLink>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 is turned into NULL by nullif, which lets SQLite assign an id when
                // the key is an integer primary key. OR REPLACE lets a repeated key overwrite its
                // row.
                return "INSERT OR REPLACE INTO `gamecategory` (`id`,`categoryid`,`gameid`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CategoryGameLink value) {
                statement.bindLong(1, value.getId());
                // Null ids are bound as SQL NULL; such a link can never match a category in an
                // `IN` lookup.
                if (value.getCategoryid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getCategoryid());
                }
                if (value.getGameid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getGameid());
                }
            }
        };
        this.__preparedStmtOfClearExtras = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE from gamecategory";
            }
        };
    }

    /**
     * Inserts every link in one transaction, so a failure partway through leaves none of them
     * stored.
     */
    @Override
    public Object insertExtras(final List<CategoryGameLink> links,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    __insertionAdapterOfCategoryGame.insert(links);
                    // Marking success before endTransaction is what commits the inserts.
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Empties the junction table only, leaving categories and games in place; afterwards the
     * category queries find no linked games.
     */
    @Override
    public Object clearExtras(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Borrowed before the transaction and returned in finally, so the shared DELETE is
                // reusable even after a failure.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearExtras.acquire();
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    __preparedStmtOfClearExtras.release(_stmt);
                }
            }
        }, $completion);
    }
}
