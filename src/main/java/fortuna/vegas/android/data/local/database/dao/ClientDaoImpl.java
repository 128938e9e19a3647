/*
 * Stores and removes the single client record in the `client` table through Room. insertClient
 * writes one ClientEntity with INSERT OR REPLACE inside a transaction, and clearClient deletes
 * every row. Both are suspend calls run through CoroutinesRoom.
 */
package fortuna.vegas.android.data.local.database.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.model.ClientEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class ClientDaoImpl implements ClientDao {
    private final RoomDatabase db;

    /**
     * Reused for every insert; it maps the thirteen ClientEntity values onto the `client` columns
     * in the order of its query.
     */
    private final EntityInsertionAdapter<ClientEntity> __insertionAdapterOfClientEntity;

    private final SharedSQLiteStatement __preparedStmtOfClearClient;

    public ClientDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.__insertionAdapterOfClientEntity = new EntityInsertionAdapter<ClientEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a second insert with a matching key overwrite the stored client
                // instead of raising a constraint error.
                return "INSERT OR REPLACE INTO `client` (`clientID`,`nickname`,`clientNumber`,`stateID`,`firstname`,`lastname`,`email`,`currency`,`balance`,`points`,`consentStatus`,`accountBusinessPhase`,`bonus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ClientEntity value) {
                // clientID and stateID are bound as integers with no null check, so they always
                // get a numeric value.
                statement.bindLong(1, value.getClientID());
                // Each nullable text field is bound as SQL NULL when absent.
                if (value.getNickname() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getNickname());
                }
                if (value.getClientNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getClientNumber());
                }
                statement.bindLong(4, value.getStateID());
                if (value.getFirstname() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getFirstname());
                }
                if (value.getLastname() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getLastname());
                }
                if (value.getEmail() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getEmail());
                }
                if (value.getCurrency() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getCurrency());
                }
                // balance, points and bonus are bound as floating-point values with no null
                // branch.
                statement.bindDouble(9, value.getBalance());
                statement.bindDouble(10, value.getPoints());
                if (value.getConsentStatus() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getConsentStatus());
                }
                if (value.getAccountBusinessPhase() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getAccountBusinessPhase());
                }
                statement.bindDouble(13, value.getBonus());
            }
        };
        // One compiled DELETE shared across clearClient calls; each call borrows it with acquire
        // and returns it with release.
        this.__preparedStmtOfClearClient = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE from client";
            }
        };
    }

    /**
     * Writes one client in its own transaction; true selects Room's transactional path, and the
     * Object result is the suspend-function return.
     */
    @Override
    public Object insertClient(final ClientEntity client,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    __insertionAdapterOfClientEntity.insert(client);
                    // Without this mark, endTransaction rolls the insert back.
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearClient(final Continuation<? super Unit> $completion) {
        // Deletes all client rows in one transaction, whether there are none, one or many.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before the transaction and released in finally, so the shared statement
                // is freed even if the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearClient.acquire();
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    // Released after the transaction ends, so the statement stays reserved for the
                    // whole delete.
                    __preparedStmtOfClearClient.release(_stmt);
                }
            }
        }, $completion);
    }
}
