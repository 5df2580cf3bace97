/*
 * Saves the editor text as a new history entry or over an existing one, then sets isDone so the
 * screen closes. Empty text saves nothing, but isDone is still set. New entries start liked.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.app.Application

import androidx.lifecycle.MutableLiveData

import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.model.HistoryDataBase
import jp.ralroria.ncl.clipboard.model.Like

import kotlinx.coroutines.launch

class EditViewModel(application: Application) : BaseViewModel(application) {
  /**
   * Set with value rather than postValue, which works because launched work runs on the main
   * dispatcher.
   */
  val isDone = MutableLiveData<Boolean>()

  fun addHistory(editString: String) {
    launch {
      if (editString.isNotEmpty()) {
        val history = History(
          id = 0,
          text = editString,
          isLiked = true
        )

        val dao = HistoryDataBase(getApplication()).historyDao()
        // The id returned by the insert keys the Like row, so the new entry is liked in both its
        // flag and the like table.
        val id = dao.insertHistory(history)

        val like = Like(id)
        dao.insertLike(like)
      }
      isDone.value = true
    }
  }

  fun updateHistory(id: Long, editString: String) {
    launch {
      if (editString.isNotEmpty()) {
        val dao = HistoryDataBase(getApplication()).historyDao()
        // The entry keeps its like and its place in the list.
        val history = dao.getAllHistories().first { it.id == id }.copy(text = editString)
        dao.updateHistory(history)
      }
      isDone.value = true
    }
  }
}
