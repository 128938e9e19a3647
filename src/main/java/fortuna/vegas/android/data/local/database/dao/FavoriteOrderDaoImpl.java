/*
 * Keeps the `favoriteorder` table of game references with blocking Room calls. Rows are inserted
 * one at a time or as a list with INSERT OR REPLACE, deleted by gameId, or cleared all at once.
 * Every method checks first that it is not inside a suspending transaction, then does its write in
 * its own transaction.
 */
package fortuna.vegas.android.data.local.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.model.GameReference;

import java.util.List;

@SuppressWarnings("unchecked")
public final class FavoriteOrderDaoImpl implements FavoriteOrderDao {
    private final RoomDatabase db;

    /**
     * Shared by insertFavorites and insertFavorite, so both use the same column binding.
     */
    private final EntityInsertionAdapter<GameReference> insertionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteByGameIdStatement;

    public FavoriteOrderDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<GameReference>(__db) {
            @Override
            public String createQuery() {
                // A 0 id becomes NULL through nullif, so a new reference with id 0 gets an id
                // assigned by the database if the key is an integer primary key; a nonzero
                // existing id is overwritten.
                return "INSERT OR REPLACE INTO `favoriteorder` (`id`,`gameId`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GameReference value) {
                statement.bindLong(1, value.getId());
                if (value.getGameId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getGameId());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from favoriteorder";
                return _query;
            }
        };
        this.deleteByGameIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from favoriteorder WHERE gameId = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list in one transaction, so either every reference is stored or none is.
     */
    @Override
    public void insertFavorites(final List<GameReference> favorites) {
        // Room throws here if the caller is inside a suspending transaction, because this blocking
        // call would otherwise run outside that transaction's thread.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapter.insert(favorites);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insertFavorite(final GameReference favorite) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapter.insert(favorite);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The gameId is bound before the transaction starts; a null gameId binds NULL, and `gameId =
     * NULL` matches no row, so nothing is deleted.
     */
    @Override
    public void deleteFavorite(final String gameId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByGameIdStatement.acquire();
        int _argIndex = 1;
        if (gameId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, gameId);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The borrowed statement goes back after endTransaction, even when the delete throws.
            deleteByGameIdStatement.release(_stmt);
        }
    }

    /**
     * Empties the table; calling it on an empty table deletes nothing and does not fail.
     */
    @Override
    public void clear() {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }
}
