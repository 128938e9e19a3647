/*
 * Holds the category list from GamesRepo and derives search results from it on a background
 * coroutine, publishing them into filteredGames for the screen to observe.
 */
package fortuna.vegas.android.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.utils.toLocaleLowerCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchViewModel(private val gamesRepository: GamesRepo): ViewModel() {
    var games: LiveData<List<CategoryWrapper>> = MutableLiveData()
    val filteredGames = MutableLiveData<List<CategoryWrapper>>()

    init {
        loadGames()
    }

    private fun loadGames() {
        games = gamesRepository.getCategories()
    }

    // Copies every category and keeps only the games whose name contains the filter word, case-insensitively.
    fun filterItems(filterWord: String): Job = viewModelScope.launch(Dispatchers.Default) {
        // If games has no value yet, the result is null and null is posted. An empty filter word
        // matches every game, and a game with a null name matches only the empty word.
        val filtered =
            games.value?.map { it.copy() }?.map {
                it.games =
                    it.games.filter {
                        val gameName = it.name?.toLocaleLowerCase() ?: ""
                        gameName.contains(filterWord.toLocaleLowerCase())
                    }
                it
            }
        // postValue is needed because this runs on Dispatchers.Default, off the main thread.
        filteredGames.postValue(filtered)
    }
}
