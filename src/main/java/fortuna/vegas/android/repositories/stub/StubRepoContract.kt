/*
 * Declares an empty contract whose only implementation here is StubRepo.
 */
package fortuna.vegas.android.repositories.stub

interface StubRepoContract {

}
