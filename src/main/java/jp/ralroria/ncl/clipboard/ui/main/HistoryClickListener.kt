/*
 * Callbacks for taps on parts of a history row; each gets the tapped View.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.view.View

interface HistoryClickListener {
  fun onHistoryClicked(v: View)
  fun onLikeClicked(v: View)
  fun onEditClicked(v: View)
  fun onShareClicked(v: View)
}
