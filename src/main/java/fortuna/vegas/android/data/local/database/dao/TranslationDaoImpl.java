/*
 * Stores and reads translation rows under CategoryDao's method names: insertCategories writes a
 * list in one transaction, getAllCategories returns every row, and getCategory returns one. Reads
 * run on Room's query dispatcher and writes on its transaction dispatcher, and all three map rows
 * through one cursor converter.
 */
package fortuna.vegas.android.data.local.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fortuna.vegas.android.model.TranslationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO for the `translations` table, which CategoryDao describes. Every call suspends and runs
 * through CoroutinesRoom.
 */
@SuppressWarnings("unchecked")
public final class TranslationDaoImpl implements CategoryDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<TranslationEntity> __insertionAdapterOfTranslationEntity;

    public TranslationDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        this.__insertionAdapterOfTranslationEntity = new EntityInsertionAdapter<TranslationEntity>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 is passed as NULL so that SQLite assigns the key. The unique
                // (key, language) index makes a new text replace the stored one.
                return "INSERT OR REPLACE INTO `translations` (`id`,`key`,`translation`,`language`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TranslationEntity value) {
                // Binding 0 is what lets nullif hand SQLite a NULL key. Any other id is kept as
                // given and replaces a row with that id.
                statement.bindLong(1, value.getId());
                statement.bindString(2, value.getKey());
                statement.bindString(3, value.getTranslation());
                statement.bindString(4, value.getLanguage());
            }
        };
    }

    @Override
    public Object insertCategories(final List<TranslationEntity> categories,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // One statement is bound and run for each entity in turn. For example, two
                    // entities with id 0, key "x" and language "en" leave one row holding the
                    // second text, because REPLACE deletes the conflicting row before inserting.
                    // If any insert throws, setTransactionSuccessful is skipped and the whole list
                    // rolls back.
                    __insertionAdapterOfTranslationEntity.insert(categories);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object getAllCategories(final Continuation<? super List<TranslationEntity>> $completion) {
        // Acquired outside the Callable and released in its finally, so each call uses its
        // statement for one run only.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM translations", 0);
        // false keeps this read off the transaction dispatcher.
        return CoroutinesRoom.execute(db, false, new Callable<List<TranslationEntity>>() {
            @Override
            public List<TranslationEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // The list is sized by the row count; an empty table gives an empty list, not
                    // null.
                    final List<TranslationEntity> _result = new ArrayList<TranslationEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_translations(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object getCategory(final Continuation<? super TranslationEntity> $completion) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM translations LIMIT 1", 0);
        return CoroutinesRoom.execute(db, false, new Callable<TranslationEntity>() {
            @Override
            public TranslationEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // An empty table gives null.
                    return _cursor.moveToFirst() ? __entityCursorConverter_translations(_cursor) : null;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    private TranslationEntity __entityCursorConverter_translations(final Cursor _cursor) {
        // Looking columns up by name keeps this working whatever order SELECT * returns; id is
        // read as an int.
        return new TranslationEntity(
                _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "key")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "translation")),
                _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "language")));
    }
}
