/*
 * Loads liked History records from the database on a coroutine and publishes them through the
 * likes LiveData that LikeFragment observes.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.app.Application

import androidx.lifecycle.MutableLiveData

import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.model.HistoryDataBase

import kotlinx.coroutines.launch

class LikeViewModel(application: Application) : BaseViewModel(application) {
    val likes = MutableLiveData<List<History>>()

    fun fetchLikes() {
        fetchLikesFromDatabase()
    }

    private fun fetchLikesFromDatabase() {
        launch {
            val dao = HistoryDataBase(getApplication()).historyDao()
            val historyList = dao.getAllLiked()
            // Each record is marked liked because all of them came from the liked query, and the
            // fragment's click callback reads this flag.
            historyList.forEach { it.isLiked = true }
            likesRetrived(historyList)
        }
    }

    private fun likesRetrived(likeList: List<History>) {
        likes.value = likeList
    }
}
