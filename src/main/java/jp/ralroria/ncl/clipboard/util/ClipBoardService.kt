/*
 * Between `onCreate` and `onDestroy` it listens for changes to the primary clip and inserts the
 * text of the first item as a new, unliked History with id 0. Each insert runs in a main-thread
 * coroutine scope, which `onDestroy` cancels after removing the listener. The service cannot be
 * bound, because `onBind` returns null.
 */
package jp.ralroria.ncl.clipboard.util

import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.IBinder

import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.model.HistoryDataBase

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Saves each text newly put on the clipboard as a new history entry, from its creation until it is
 * destroyed.
 */
class ClipBoardService : Service(), ClipboardManager.OnPrimaryClipChangedListener {
    private val scope = MainScope()

    private val clipboard get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    override fun onCreate() {
        super.onCreate()
        clipboard.addPrimaryClipChangedListener(this)
    }

    override fun onPrimaryClipChanged() {
        // Only item 0 is read. A clip with no text, or with empty text, is skipped.
        val text = clipboard.primaryClip?.getItemAt(0)?.text?.toString()
        if (text.isNullOrEmpty()) return
        scope.launch {
            HistoryDataBase(application).historyDao().insertHistory(History(id = 0, text = text, isLiked = false))
        }
    }

    override fun onDestroy() {
        clipboard.removePrimaryClipChangedListener(this)
        // Cancelling the scope also cancels any insert coroutine that has not finished yet.
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
