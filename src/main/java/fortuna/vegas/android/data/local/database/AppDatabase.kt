/*
 * Declares the Room database with nine entity classes at schema version 6, and one abstract
 * accessor per DAO, which Room's generated subclass implements. Callers reach tables only through
 * these DAOs, and each DAO's SQL names its own table (game, favoriteorder, gamecategory,
 * translations, category and others). DAOs from one database instance share the same underlying
 * SQLite connection pool.
 */
package fortuna.vegas.android.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import fortuna.vegas.android.data.local.database.dao.BalanceDao
import fortuna.vegas.android.data.local.database.dao.CategoryDao
import fortuna.vegas.android.data.local.database.dao.ClientDao
import fortuna.vegas.android.data.local.database.dao.ConsentDao
import fortuna.vegas.android.data.local.database.dao.ExtraDao
import fortuna.vegas.android.data.local.database.dao.FavoriteOrderDao
import fortuna.vegas.android.data.local.database.dao.GameDao
import fortuna.vegas.android.data.local.database.dao.ProfileDao
import fortuna.vegas.android.data.local.database.dao.TranslationDao
import fortuna.vegas.android.model.CategoryGameLink
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.model.GameCollection
import fortuna.vegas.android.model.GameReference
import fortuna.vegas.android.model.MenuGroup
import fortuna.vegas.android.model.TermsAgreement
import fortuna.vegas.android.model.TranslationEntity
import fortuna.vegas.android.c.b.v.response.AppConfig

/**
 * Room stores a hash of these entities' schema under this version. Changing an entity's columns
 * without raising the version makes the database fail to open.
 */
@Database(entities = [Game::class, TranslationEntity::class, TermsAgreement::class, ClientEntity::class, MenuGroup::class, AppConfig::class, GameReference::class, CategoryGameLink::class, GameCollection::class], version = 6)
abstract class AppDatabase : RoomDatabase() {

    /**
     * AppDatabase_Impl returns the hand-written DAO implementations and checks the tables their
     * SQL uses when the file is opened.
     */
    abstract fun gameDao(): GameDao
    abstract fun profileDao(): ProfileDao
    abstract fun balanceDao(): BalanceDao
    abstract fun categoryDao(): CategoryDao
    abstract fun translationDao(): TranslationDao
    abstract fun clientDao(): ClientDao
    abstract fun consentDao(): ConsentDao
    abstract fun favoriteOrderDao(): FavoriteOrderDao
    abstract fun extraDao(): ExtraDao
}
