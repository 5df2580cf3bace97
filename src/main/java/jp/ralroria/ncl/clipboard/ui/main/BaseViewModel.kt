/*
 * Runs shared database actions on history entries and their likes for the screens' view models.
 * Each action gets a DAO from HistoryDataBase(getApplication()). removeAllWithoutLike blocks its
 * caller until the delete ends. The others launch on this scope and return at once. All launched
 * work shares one Job, cancelled in onCleared, so unfinished actions stop when the view model is
 * cleared.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import jp.ralroria.ncl.clipboard.model.HistoryDataBase
import jp.ralroria.ncl.clipboard.model.Like

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class BaseViewModel(application: Application) : AndroidViewModel(application),
                                                         CoroutineScope {
  private val job = Job()

  fun removeAllWithoutLike() {
    // runBlocking does not use this scope, so the job's cancellation does not reach it.
    runBlocking {
      val dao = HistoryDataBase(getApplication()).historyDao()
      dao.deleteAllWithoutLike()
    }
  }

  fun remove(id: Long) {
    launch {
      val dao = HistoryDataBase(getApplication()).historyDao()
      // Both deletes use the same id, the like row first and then the history row.
      dao.deleteLikeById(id)
      dao.deleteHistoryById(id)
    }
  }

  fun addLike(id: Long) {
    launch {
      val like = Like(id)
      val dao = HistoryDataBase(getApplication()).historyDao()
      // The like row and the entry's liked flag are written together, so they stay in step.
      dao.insertLike(like)
      dao.updateLiked(id, true)
    }
  }

  fun removeLike(id: Long) {
    launch {
      val like = Like(id)
      val dao = HistoryDataBase(getApplication()).historyDao()
      dao.deleteLike(like)
      dao.updateLiked(id, false)
    }
  }

  /**
   * Launched coroutines start on the main thread, and cancelling job cancels every one of them.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  override fun onCleared() {
    super.onCleared()
    job.cancel()
  }
}
