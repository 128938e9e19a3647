/*
 * Builds Room's open helper for the app database: a RoomOpenHelper delegate at version 6 creates
 * every table on a new file and drops them on a destructive migration. After a migration it
 * compares each table with the expected TableInfo before the file is used. The TABLES list ties
 * dropping, invalidation tracking and clearAllTables to the same nine tables. DAO getters create
 * their implementation lazily under the database lock and return that object afterwards, while
 * callbacks in mCallbacks hear of create, open and destructive migration after Room's own work.
 */
package fortuna.vegas.android.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import fortuna.vegas.android.data.local.database.dao.BalanceDao;
import fortuna.vegas.android.data.local.database.dao.BalanceDaoImpl;
import fortuna.vegas.android.data.local.database.dao.CategoryDao;
import fortuna.vegas.android.data.local.database.dao.CategoryDaoImpl;
import fortuna.vegas.android.data.local.database.dao.ClientDao;
import fortuna.vegas.android.data.local.database.dao.ClientDaoImpl;
import fortuna.vegas.android.data.local.database.dao.ConfigurationDaoImpl;
import fortuna.vegas.android.data.local.database.dao.ConsentDao;
import fortuna.vegas.android.data.local.database.dao.ExtraDao;
import fortuna.vegas.android.data.local.database.dao.FavoriteOrderDao;
import fortuna.vegas.android.data.local.database.dao.FavoriteOrderDaoImpl;
import fortuna.vegas.android.data.local.database.dao.GameCategoryDaoImpl;
import fortuna.vegas.android.data.local.database.dao.GameDao;
import fortuna.vegas.android.data.local.database.dao.GameDaoImpl;
import fortuna.vegas.android.data.local.database.dao.ProfileDao;
import fortuna.vegas.android.data.local.database.dao.ProfileDaoImpl;
import fortuna.vegas.android.data.local.database.dao.TranslationDao;
import fortuna.vegas.android.data.local.database.dao.TranslationDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The AppDatabase that Room.databaseBuilder finds by its name. It creates the version 6 schema
 * that DatabaseMigrations reaches, checks an opened or migrated file against it, and hands out the
 * DAO implementations, each created once.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // createAllTables stores this value in room_master_table, and RoomOpenHelper compares the
    // stored value with it on every open, so a file written for another schema description is
    // caught before use.
    private static final String IDENTITY_HASH = "6c1f0b7e2a9d4c3b8e5f1a0d9c7b6e42";

    // volatile lets the double-checked getters below read a fully built DAO without taking the
    // lock once the field is set.
    private volatile GameDao _gameDao;

    private volatile ProfileDao _profileDao;

    private volatile BalanceDao _balanceDao;

    private volatile CategoryDao _categoryDao;

    private volatile TranslationDao _translationDao;

    private volatile ClientDao _clientDao;

    private volatile ConsentDao _consentDao;

    private volatile FavoriteOrderDao _favoriteOrderDao;

    private volatile ExtraDao _extraDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // Version 6 is compared with the file's own version. A new file goes through
        // createAllTables and then onCreate, and an older one goes through the configured
        // migrations and then onValidateSchema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // game mirrors MIGRATION_5_6, so a migrated file and a new one hold the same table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `game` (`id` TEXT NOT NULL, `name` TEXT, `description` TEXT, `verticalThumbnailId` TEXT, `horizontalPictureId` TEXT, `gameInfoThumbnailId` TEXT, `linkToInstructionsPage` TEXT, `gameCode` TEXT, `jackpotCode` TEXT, `urlType` TEXT, `demoUrl` TEXT, `isFavorite` INTEGER NOT NULL, `isNewGame` INTEGER NOT NULL DEFAULT 0, `isHot` INTEGER NOT NULL DEFAULT 0, `isPopular` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `translations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT NOT NULL, `translation` TEXT NOT NULL, `language` TEXT NOT NULL)");
                // Each (key, language) pair can occur only once, which is what lets
                // TranslationDaoImpl's INSERT OR REPLACE swap a stored text for a new one.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_translations_key_language` ON `translations` (`key`, `language`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`id` INTEGER NOT NULL, `conditionsUrl` TEXT NOT NULL, `agreementUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `client` (`clientID` INTEGER NOT NULL, `nickname` TEXT NOT NULL, `clientNumber` TEXT NOT NULL, `stateID` INTEGER NOT NULL, `firstname` TEXT NOT NULL, `lastname` TEXT NOT NULL, `email` TEXT NOT NULL, `currency` TEXT NOT NULL, `balance` REAL NOT NULL, `points` REAL NOT NULL, `consentStatus` TEXT, `accountBusinessPhase` TEXT NOT NULL, `bonus` REAL NOT NULL, PRIMARY KEY(`clientID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `balance` (`id` INTEGER NOT NULL, `menu` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `favoriteorder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gameId` TEXT)");
                // Each gameId can appear only once; gameId is nullable, and SQLite's unique index
                // still lets several rows hold NULL.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_favoriteorder_gameId` ON `favoriteorder` (`gameId`)");
                // No index or key covers (categoryid, gameid), so nothing in the schema stops the
                // same pair from being stored twice.
                db.execSQL("CREATE TABLE IF NOT EXISTS `gamecategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryid` TEXT NOT NULL, `gameid` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` TEXT NOT NULL, `gameCode` TEXT, `name` TEXT, `imageUrl` TEXT, `gameDemoUrl` TEXT, `favourite` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // room_master_table is not in TABLES, and INSERT OR REPLACE on row 42 rewrites the
                // hash rather than adding a row when tables are recreated after a destructive
                // drop.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Indices go with their tables. room_master_table survives, because it is not
                // listed in TABLES.
                for (String _table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
                }
                // mCallbacks is null when the builder registered none; callbacks run only after
                // every table is gone.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                // Runs only for a new file, after createAllTables has built the schema.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase is set before the invalidation tracker and the callbacks run, so both
                // work on this connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Clears Room's FTS sync triggers before migrations alter the tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            /**
             * Compares each table with what the DAOs expect: column names, type affinities,
             * nullability, primary keys, the defaults of game's flags and the unique indices.
             */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Capacity 15 is one key column, ten nullable text columns and four flags.
                final HashMap<String, TableInfo.Column> _columnsGame = new HashMap<String, TableInfo.Column>(15);
                _columnsGame.put("id", column("id", "TEXT", true, 1, null));
                // The ten nullable TEXT columns share every attribute, so one loop builds them
                // all.
                for (String _name : Arrays.asList("name", "description", "verticalThumbnailId", "horizontalPictureId", "gameInfoThumbnailId", "linkToInstructionsPage", "gameCode", "jackpotCode", "urlType", "demoUrl")) {
                    _columnsGame.put(_name, column(_name, "TEXT", false, 0, null));
                }
                _columnsGame.put("isFavorite", column("isFavorite", "INTEGER", true, 0, null));
                _columnsGame.put("isNewGame", column("isNewGame", "INTEGER", true, 0, "0"));
                _columnsGame.put("isHot", column("isHot", "INTEGER", true, 0, "0"));
                _columnsGame.put("isPopular", column("isPopular", "INTEGER", true, 0, "0"));
                // Name, uniqueness and column order must match the CREATE INDEX statements
                // exactly, or the comparison below fails.
                TableInfo.Index _indexTranslations = new TableInfo.Index("index_translations_key_language", true, Arrays.asList("key", "language"), Arrays.asList("ASC", "ASC"));
                TableInfo.Index _indexFavoriteOrder = new TableInfo.Index("index_favoriteorder_gameId", true, Arrays.asList("gameId"), Arrays.asList("ASC"));
                // Every entry must match its CREATE TABLE above. A column added to one side only
                // makes validation fail for that table.
                final TableInfo[] _expected = {
                        table("game", _columnsGame, null),
                        table("translations", columns(column("id", "INTEGER", true, 1, null), column("key", "TEXT", true, 0, null), column("translation", "TEXT", true, 0, null), column("language", "TEXT", true, 0, null)), _indexTranslations),
                        table("profile", columns(column("id", "INTEGER", true, 1, null), column("conditionsUrl", "TEXT", true, 0, null), column("agreementUrl", "TEXT", true, 0, null)), null),
                        table("client", columns(column("clientID", "INTEGER", true, 1, null), column("nickname", "TEXT", true, 0, null), column("clientNumber", "TEXT", true, 0, null), column("stateID", "INTEGER", true, 0, null), column("firstname", "TEXT", true, 0, null), column("lastname", "TEXT", true, 0, null), column("email", "TEXT", true, 0, null), column("currency", "TEXT", true, 0, null), column("balance", "REAL", true, 0, null), column("points", "REAL", true, 0, null), column("consentStatus", "TEXT", false, 0, null), column("accountBusinessPhase", "TEXT", true, 0, null), column("bonus", "REAL", true, 0, null)), null),
                        table("balance", columns(column("id", "INTEGER", true, 1, null), column("menu", "TEXT", true, 0, null)), null),
                        table("configuration", columns(column("id", "INTEGER", true, 1, null)), null),
                        table("favoriteorder", columns(column("id", "INTEGER", true, 1, null), column("gameId", "TEXT", false, 0, null)), _indexFavoriteOrder),
                        table("gamecategory", columns(column("id", "INTEGER", true, 1, null), column("categoryid", "TEXT", true, 0, null), column("gameid", "TEXT", true, 0, null)), null),
                        table("category", columns(column("id", "TEXT", true, 1, null), column("gameCode", "TEXT", false, 0, null), column("name", "TEXT", false, 0, null), column("imageUrl", "TEXT", false, 0, null), column("gameDemoUrl", "TEXT", false, 0, null), column("favourite", "INTEGER", true, 0, null)), null)
                };
                for (TableInfo _info : _expected) {
                    // TableInfo.read queries the live table; a missing table reads back with no
                    // columns and so never equals the expectation.
                    final TableInfo _existing = TableInfo.read(db, _info.name);
                    if (!_info.equals(_existing)) {
                        // The first mismatching table ends the check. RoomOpenHelper turns a false
                        // result into an IllegalStateException carrying this text, for example
                        // "game." followed by the expected and found descriptions.
                        return new RoomOpenHelper.ValidationResult(false, _info.name + ".\n Expected:\n" + _info + "\n Found:\n" + _existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // A null config.name opens an in-memory database instead of a file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    // Shared by dropAllTables, the invalidation tracker and clearAllTables; a table created above
    // but missing here is never dropped, observed or cleared.
    private static final String[] TABLES = {"game", "translations", "profile", "client", "balance", "configuration", "favoriteorder", "gamecategory", "category"};

    // primaryKeyPosition is the 1-based place in the key, and 0 means the column is outside it.
    // Every table here has a one-column key.
    private static TableInfo.Column column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue) {
        return new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, TableInfo.CREATED_FROM_ENTITY);
    }

    // Keyed by column name, as TableInfo.read is, so equals compares columns by name and not by
    // declaration order. A repeated name keeps the last column.
    private static Map<String, TableInfo.Column> columns(TableInfo.Column... columns) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
        for (TableInfo.Column _column : columns) {
            _columns.put(_column.name, _column);
        }
        return _columns;
    }

    // No table expects foreign keys. index is null when a table has no index of its own.
    private static TableInfo table(String name, Map<String, TableInfo.Column> columns, TableInfo.Index index) {
        final Set<TableInfo.Index> _indices = new HashSet<TableInfo.Index>();
        if (index != null) {
            _indices.add(index);
        }
        return new TableInfo(name, columns, Collections.<TableInfo.ForeignKey>emptySet(), _indices);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views, so only the names in TABLES can be
        // observed, as getBalanceLive observes balance.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All nine deletes share one transaction, so a failure rolls every table back to its
            // former rows.
            super.beginTransaction();
            // room_master_table is not cleared, so the identity hash stays and the file still
            // opens afterwards.
            for (String _table : TABLES) {
                _db.execSQL("DELETE FROM `" + _table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run even when a delete failed. VACUUM is skipped while
            // this connection is still inside an enclosing transaction, since SQLite refuses
            // VACUUM there.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public GameDao gameDao() {
        // The first check avoids the lock once the DAO exists. The second check, inside the lock,
        // makes two racing threads create only one instance.
        if (_gameDao == null) {
            // The lock is the database object itself, shared by every getter here, so concurrent
            // first calls to different getters wait on each other.
            synchronized (this) {
                if (_gameDao == null) {
                    _gameDao = new GameDaoImpl(this);
                }
            }
        }
        return _gameDao;
    }

    @Override
    public ProfileDao profileDao() {
        if (_profileDao == null) {
            synchronized (this) {
                if (_profileDao == null) {
                    _profileDao = new ProfileDaoImpl(this);
                }
            }
        }
        return _profileDao;
    }

    @Override
    public BalanceDao balanceDao() {
        if (_balanceDao == null) {
            synchronized (this) {
                if (_balanceDao == null) {
                    _balanceDao = new BalanceDaoImpl(this);
                }
            }
        }
        return _balanceDao;
    }

    /**
     * The translations DAO (table `translations`).
     */
    @Override
    public CategoryDao categoryDao() {
        if (_categoryDao == null) {
            synchronized (this) {
                if (_categoryDao == null) {
                    _categoryDao = new TranslationDaoImpl(this);
                }
            }
        }
        return _categoryDao;
    }

    /**
     * The category DAO (table `category`, with the games linked through `gamecategory`).
     */
    @Override
    public TranslationDao translationDao() {
        if (_translationDao == null) {
            synchronized (this) {
                if (_translationDao == null) {
                    _translationDao = new CategoryDaoImpl(this);
                }
            }
        }
        return _translationDao;
    }

    @Override
    public ClientDao clientDao() {
        if (_clientDao == null) {
            synchronized (this) {
                if (_clientDao == null) {
                    _clientDao = new ClientDaoImpl(this);
                }
            }
        }
        return _clientDao;
    }

    /**
     * Table `configuration`.
     */
    @Override
    public ConsentDao consentDao() {
        if (_consentDao == null) {
            synchronized (this) {
                if (_consentDao == null) {
                    _consentDao = new ConfigurationDaoImpl(this);
                }
            }
        }
        return _consentDao;
    }

    @Override
    public FavoriteOrderDao favoriteOrderDao() {
        // Same lazy pattern: created on the first call and returned unchanged for the rest of this
        // database object's life.
        if (_favoriteOrderDao == null) {
            synchronized (this) {
                if (_favoriteOrderDao == null) {
                    _favoriteOrderDao = new FavoriteOrderDaoImpl(this);
                }
            }
        }
        return _favoriteOrderDao;
    }

    /**
     * Table `gamecategory`.
     */
    @Override
    public ExtraDao extraDao() {
        if (_extraDao == null) {
            synchronized (this) {
                if (_extraDao == null) {
                    _extraDao = new GameCategoryDaoImpl(this);
                }
            }
        }
        return _extraDao;
    }
}
