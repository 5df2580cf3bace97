/*
 * Holds the views of one history row, fills them from `history` when a rebind runs, and passes
 * taps on four controls to the current `listener`. Setting `history` only requests a rebind, and
 * `executeBindings` later reads whatever value is set at that moment. The click handlers look up
 * `listener` when tapped, so it can be set at any time after construction.
 */
package jp.ralroria.ncl.clipboard.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import jp.ralroria.ncl.clipboard.R
import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.ui.main.HistoryClickListener

/**
 * The binding of item_history, written by hand as no data binding compiler runs in this build:
 * it shows `history` in the row and sends the clicks of its controls to `listener`.
 */
class ItemHistoryBinding(bindingComponent: Any?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    /**
     * The views are looked up once, in the constructor, so each one must exist in the inflated
     * layout or construction fails.
     */
    private val text: TextView = root.findViewById(R.id.text)
    private val like: ImageView = root.findViewById(R.id.like)
    private val hHistoryId: TextView = root.findViewById(R.id.hHistoryId)
    private val hText: TextView = root.findViewById(R.id.hText)

    /**
     * Assigning null still requests a rebind, but `executeBindings` then returns early, so the row
     * keeps the values it showed last.
     */
    var history: History? = null
        set(value) {
            field = value
            requestRebind()
        }

    var listener: HistoryClickListener? = null

    /**
     * A tap made while `listener` is null does nothing.
     */
    init {
        text.setOnClickListener { listener?.onHistoryClicked(it) }
        like.setOnClickListener { listener?.onLikeClicked(it) }
        root.findViewById<View>(R.id.edit).setOnClickListener { listener?.onEditClicked(it) }
        root.findViewById<View>(R.id.share).setOnClickListener { listener?.onShareClicked(it) }
    }

    override fun executeBindings() {
        val history = history ?: return
        text.text = history.text
        hText.text = history.text
        hHistoryId.text = history.id.toString()
        // The tag holds the liked flag as a Boolean, next to the icon chosen from the same flag.
        like.tag = history.isLiked
        like.setImageResource(if (history.isLiked) R.drawable.ic_liked_24dp else R.drawable.ic_like_24dp)
    }

    /**
     * This reports true whenever a history is set, not only after it has changed.
     */
    override fun hasPendingBindings() = history != null

    override fun invalidateAll() = requestRebind()

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
