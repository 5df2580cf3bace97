/*
 * Loads history rows and liked rows from the database and marks each history whose id appears
 * among the likes. It then publishes the list through histories for the fragment to observe.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.app.Application

import androidx.lifecycle.MutableLiveData

import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.model.HistoryDataBase

import kotlinx.coroutines.launch

class HistoryViewModel(application: Application) : BaseViewModel(application) {
    val histories = MutableLiveData<List<History>>()

    fun fetchHistories() {
        fetchHistoriesFromDatabase()
    }

    private fun fetchHistoriesFromDatabase() {
        launch {
            val historyList =
                HistoryDataBase(getApplication()).historyDao().getAllHistories()
            val likeList =
                HistoryDataBase(getApplication()).historyDao().getAllLikes()
            val idList = arrayListOf<Long>()
            for (ele in likeList) {
                idList.add(ele.id)
            }
            for (i in historyList) {
                // This is a linear search for each history, so the cost grows with the number of
                // histories times the number of likes.
                if (idList.contains(i.id)) {
                    i.isLiked = true
                }
            }

            historiesRetrived(historyList)
        }
    }

    private fun historiesRetrived(historyList: List<History>) {
        // This uses LiveData.setValue, which must run on the main thread.
        histories.value = historyList

    }

}
