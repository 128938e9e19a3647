/*
 * Exercises the app's Room database and the repositories built on it against a real SQLite file
 * under Robolectric. Each test deletes the file first, opens the database with the app's migration
 * chain, and every opened instance is closed afterwards. DAO calls run in runBlocking on the IO
 * dispatcher, because Room refuses queries on the main thread, while LiveData results are drained
 * on the main looper by await(). The migration test writes a version 1 or 2 file by hand before
 * Room opens it.
 */
package fortuna.vegas.android.data.local.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.c.b.v.response.AppConfig
import fortuna.vegas.android.cache.repository.DatabaseAccountRepository
import fortuna.vegas.android.model.CategoryGameLink
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.model.GameCollection
import fortuna.vegas.android.model.MenuGroup
import fortuna.vegas.android.model.MenuItem
import fortuna.vegas.android.model.TermsAgreement
import fortuna.vegas.android.model.TranslationEntity
import fortuna.vegas.android.repositories.games.GamesRepoImpl
import fortuna.vegas.android.repository.client.ClientRepoImpl
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.locale.DefaultLocaleProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every instance that open() returns, closed after each test so the file is released for the
     * next delete.
     */
    private val opened = mutableListOf<AppDatabase>()

    @Before
    fun deleteFile() {
        // Deletes the file and its journal, so no rows or schema version carry over from an
        // earlier test.
        context.deleteDatabase(NAME)
    }

    @After
    fun close() = opened.forEach { it.close() }

    /** The database as di/ModulesKt builds it. */
    private fun open(): AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, NAME)
        .addMigrations(
            DatabaseMigrations.MIGRATION_1_2,
            DatabaseMigrations.MIGRATION_2_3,
            DatabaseMigrations.MIGRATION_3_4,
            DatabaseMigrations.MIGRATION_4_5,
            DatabaseMigrations.MIGRATION_5_6
        )
        .build().also { opened += it }

    /**
     * Only id, name and game code are set, e.g. game("a") has name "Game a" and gameCode "code-a";
     * the four booleans are false.
     */
    private fun game(id: String) =
        Game(id, "Game $id", null, null, null, null, null, "code-$id", null, null, null, false, false, false, false)

    /**
     * Returns the first column of the first row as text, or null when the query returns no rows;
     * use closes the cursor.
     */
    private fun AppDatabase.string(sql: String): String? =
        query(sql, null).use { if (it.moveToFirst()) it.getString(0) else null }

    /** The first value the LiveData delivers on the main thread. */
    private fun <T> LiveData<T>.await(): T? {
        val seen = mutableListOf<T?>()
        val observer = Observer<T> { seen += it }
        observeForever(observer)
        try {
            // Polls up to 500 times, idling the main looper and sleeping 10 ms each time, so it
            // gives up with an AssertionError after about 5 s.
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                // A delivered null counts as a value and is returned.
                if (seen.isNotEmpty()) return seen.first()
                Thread.sleep(10)
            }
            throw AssertionError("no value")
        } finally {
            removeObserver(observer)
        }
    }

    @Test
    fun catalogueIsStoredAndReadByCategory() {
        val db = open()
        val repo = GamesRepoImpl(db)
        runBlocking(Dispatchers.IO) {
            // The links are inserted c before a; the read below must keep that order.
            db.gameDao().insertGames(listOf(game("a"), game("b"), game("c")))
            db.translationDao().insertTranslations(listOf(GameCollection("slots", null, "Slots", null, null, false, listOf())))
            db.extraDao().insertExtras(listOf(CategoryGameLink("slots", "c"), CategoryGameLink("slots", "a")))
            assertEquals("Game a", repo.loadGame("a")?.name)
            assertNull(repo.findGame("unknown"))
        }
        // Category games come back in link insertion order, not in id order.
        assertEquals(listOf("c", "a"), repo.getGamesByCategory("slots").await()!!.map { it.id })
        val category = repo.getCategories().await()!!.single()
        assertEquals("Slots", category.category.name)
        // The relation's games are compared as a set, so their order is not checked here.
        assertEquals(setOf("a", "c"), category.games.map { it.id }.toSet())
        assertEquals("Slots", repo.getCategoryName("slots").await())
        assertNull(repo.getFavourite("unknown").await())
    }

    @Test
    fun favouritesKeepTheUsersOrder() {
        val db = open()
        val repo = GamesRepoImpl(db)
        runBlocking(Dispatchers.IO) {
            db.gameDao().insertGames(listOf(game("a"), game("b"), game("c")))
            // setFavoriteGames stores the order b, a; adding c appends it and removing b leaves a,
            // c.
            repo.setFavoriteGames(listOf("b", "a"))
            repo.addFavourite("c")
            repo.removeFavourite("b")
        }
        assertEquals(listOf("a", "c"), repo.getFavourites().await()!!.map { it.id })
        // getFavourite gives the game with its flag: true for a, and false for b after its
        // removal.
        assertEquals(listOf(true, false), listOf("a", "b").map { repo.getFavourite(it).await()!!.isFavorite })
        runBlocking(Dispatchers.IO) {
            repo.clearAllFavoriteGames()
            // Clearing resets the flag on the game rows too, not only the order list.
            assertFalse(repo.findGame("a")!!.isFavorite)
        }
        assertEquals(emptyList<Game>(), repo.getFavourites().await())
    }

    @Test
    fun translationsAreReplacedPerKeyAndLanguage() = runBlocking(Dispatchers.IO) {
        val dao = open().categoryDao()
        assertNull(dao.getCategory())
        // The second insert replaces only the row with the same key and language: home/en becomes
        // Start while home/cs stays Domu.
        dao.insertCategories(listOf(TranslationEntity("home", "Home", "en"), TranslationEntity("home", "Domu", "cs")))
        dao.insertCategories(listOf(TranslationEntity("home", "Start", "en")))
        assertEquals(mapOf("en" to "Start", "cs" to "Domu"), dao.getAllCategories().associate { it.language to it.translation })
    }

    @Test
    fun clientIsStoredAndClearedOnLogout() = runBlocking(Dispatchers.IO) {
        val db = open()
        // The logged-in flag is set first, so clearClient can be seen turning it off.
        val prefs = UserDataStore(context, DefaultLocaleProvider()).apply { setLoggedPrefs(true) }
        val repo = ClientRepoImpl(db, prefs)
        db.gameDao().insertGames(listOf(game("a")))
        db.gameDao().setFavorite("a")
        // A null client is accepted without throwing.
        repo.saveClient(null)
        repo.saveClient(ClientEntity(7, "nick", "C-7", 1, "Ann", "Lee", "ann@example.org", "EUR", 12.5, 3f, null, "ACTIVE", 0f))
        // Joins three columns into one text, e.g. nick, EUR and 12.5 give "nick EUR 12.5".
        assertEquals("nick EUR 12.5", db.string("SELECT nickname || ' ' || currency || ' ' || balance FROM client"))
        // Clearing removes the client row, resets the logged-in flag and clears the favourite
        // flags of the games.
        repo.clearClient()
        assertNull(db.string("SELECT nickname FROM client"))
        assertFalse(prefs.isLoggedPrefs())
        assertFalse(db.gameDao().findGameById("a")!!.isFavorite)
    }

    @Test
    fun configurationAccountMenuAndGdprLinksAreStored() {
        val db = open()
        val account = DatabaseAccountRepository(db)
        runBlocking(Dispatchers.IO) {
            // A default AppConfig becomes one row in configuration, which the count below checks.
            db.consentDao().insertConsent(AppConfig())
            // The menu group is stored through balanceDao, and DatabaseAccountRepository reads it
            // back as the account.
            db.balanceDao().updateBalance(MenuGroup().apply { menu.add(MenuItem("deposit", true, "DEPOSIT")) })
            db.profileDao().insertProfile(TermsAgreement(1, "https://example.org/terms", "https://example.org/gdpr"))
            assertEquals("DEPOSIT", account.fetchAccount()!!.menu.single().menuType)
            assertEquals("1", db.string("SELECT count(*) FROM configuration"))
            assertEquals("https://example.org/gdpr", db.string("SELECT agreementUrl FROM profile"))
        }
        // observeAccount returns LiveData, so it is read outside runBlocking through await on the
        // main looper.
        assertEquals("deposit", account.observeAccount().await()!!.menu.single().name)
        runBlocking(Dispatchers.IO) {
            db.balanceDao().clearBalance()
            db.profileDao().clearProfile()
            db.consentDao().clearConsent()
            // With the rows cleared, fetchAccount returns null rather than an empty account.
            assertNull(account.fetchAccount())
        }
    }

    @Test
    fun oldFilesMigrateAndKeepTheFavouritesOrder() {
        // Version 1 files have no favoriteorder table, so their order is set after migration;
        // version 2 files already hold the order b, a in that table.
        for (version in 1..2) {
            context.deleteDatabase(NAME)
            // getDatabasePath is the file Room will open; its directory may not exist yet in a
            // fresh Robolectric run.
            val file = context.getDatabasePath(NAME).apply { parentFile!!.mkdirs() }
            SQLiteDatabase.openOrCreateDatabase(file, null).apply {
                VERSION_1.forEach { execSQL(it) }
                if (version == 2) {
                    execSQL("CREATE TABLE favoriteorder (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gameId` TEXT)")
                    execSQL("CREATE UNIQUE INDEX `index_favoriteorder_gameId` ON favoriteorder (`gameId`)")
                    execSQL("INSERT INTO favoriteorder (gameId) VALUES ('b'), ('a')")
                }
                // Room compares SQLite's user_version with its schema version to choose which
                // migrations to run.
                this.version = version
                close()
            }
            // The first query through Room runs the chain from the file's version up to
            // MIGRATION_5_6; with no path from that version, Room throws.
            val db = open()
            val repo = GamesRepoImpl(db)
            runBlocking(Dispatchers.IO) {
                // Migration 5 to 6 drops the games; the next catalogue refresh stores them again.
                db.gameDao().insertGames(listOf(game("a"), game("b")))
                if (version == 1) repo.setFavoriteGames(listOf("b", "a"))
            }
            // The order b, a survives either way: version 2 keeps it from the old favoriteorder
            // rows, version 1 from setFavoriteGames.
            assertEquals(listOf("b", "a"), repo.getFavourites().await()!!.map { it.id })
            // Closed at once so that the next pass can delete the file.
            db.close()
        }
    }

    private companion object {
        /**
         * Deleted before each test and before each migration pass.
         */
        const val NAME = "vegasRoomDatabase.dbo"

        /** Tables of a version 1 file: favoriteorder came with version 2, jackpotCode with 4. */
        val VERSION_1 = listOf(
            "CREATE TABLE game (id TEXT NOT NULL PRIMARY KEY, name TEXT, description TEXT, verticalThumbnailId TEXT, horizontalPictureId TEXT, gameInfoThumbnailId TEXT, linkToInstructionsPage TEXT, gameCode TEXT, urlType TEXT, demoUrl TEXT, isFavorite INTEGER NOT NULL)",
            "CREATE TABLE translations (`key` TEXT NOT NULL PRIMARY KEY, translation TEXT NOT NULL, language TEXT NOT NULL)",
            "CREATE TABLE client (clientID INTEGER NOT NULL PRIMARY KEY, nickname TEXT NOT NULL)",
            "CREATE TABLE category (id TEXT NOT NULL PRIMARY KEY, gameCode TEXT, name TEXT, imageUrl TEXT, gameDemoUrl TEXT, favourite INTEGER NOT NULL)",
            "CREATE TABLE gamecategory (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, categoryid TEXT NOT NULL, gameid TEXT NOT NULL)",
            "CREATE TABLE configuration (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE balance (id INTEGER NOT NULL PRIMARY KEY, menu TEXT NOT NULL)",
            "CREATE TABLE profile (id INTEGER NOT NULL PRIMARY KEY, conditionsUrl TEXT NOT NULL, agreementUrl TEXT NOT NULL)"
        )
    }
}
