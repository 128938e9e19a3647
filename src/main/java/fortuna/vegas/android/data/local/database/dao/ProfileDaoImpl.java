/*
 * Offers only writes: insertProfile stores one TermsAgreement by id, and clearProfile deletes
 * every row. Each suspends and runs in its own transaction through CoroutinesRoom, and no method
 * here reads the table.
 */
package fortuna.vegas.android.data.local.database.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.model.TermsAgreement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO for the `profile` table, which keeps the GDPR terms links of the configuration.
 */
@SuppressWarnings("unchecked")
public final class ProfileDaoImpl implements ProfileDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<TermsAgreement> __insertionAdapterOfTermsAgreement;

    private final SharedSQLiteStatement __preparedStmtOfClearProfile;

    public ProfileDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.__insertionAdapterOfTermsAgreement = new EntityInsertionAdapter<TermsAgreement>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a row with the same id, so storing the agreement again
                // with id 1 leaves a single row.
                return "INSERT OR REPLACE INTO `profile` (`id`,`conditionsUrl`,`agreementUrl`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TermsAgreement value) {
                statement.bindLong(1, value.getId());
                // Both URLs go into NOT NULL columns of profile.
                statement.bindString(2, value.getConditionsUrl());
                statement.bindString(3, value.getAgreementUrl());
            }
        };
        this.__preparedStmtOfClearProfile = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes all rows, not one id.
                return "DELETE from profile";
            }
        };
    }

    @Override
    public Object insertProfile(final TermsAgreement profile,
            final Continuation<? super Unit> $completion) {
        // true picks Room's transaction dispatcher for the write.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The transaction rolls back when insert throws, since setTransactionSuccessful is
                // then skipped.
                db.beginTransaction();
                try {
                    __insertionAdapterOfTermsAgreement.insert(profile);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearProfile(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before the transaction and released in finally, so the shared statement
                // is returned even when the delete fails.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearProfile.acquire();
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    __preparedStmtOfClearProfile.release(_stmt);
                }
            }
        }, $completion);
    }
}
