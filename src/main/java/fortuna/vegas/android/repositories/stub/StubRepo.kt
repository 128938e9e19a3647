/*
 * Implements StubRepoContract with no members. Its constructor takes an AppDatabase but does not
 * keep it as a property.
 */
package fortuna.vegas.android.repositories.stub

import fortuna.vegas.android.data.local.database.AppDatabase

class StubRepo(appDatabase: AppDatabase) : StubRepoContract {

}
