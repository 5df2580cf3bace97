/*
 * Binds History entries to data-bound rows and handles each row's actions. The adapter owns one
 * mutable list: updateHistoryList replaces its contents and removeAt shrinks it by one, and
 * HistoryFragment reads it directly to find a swiped item. Each view holder acts as its row's
 * click listener. Tapping a row copies its text and closes the activity, the like button reports
 * its new state through the shared callback, and edit and share pass the row's id or text onward.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import jp.ralroria.ncl.clipboard.MainActivity
import jp.ralroria.ncl.clipboard.R
import jp.ralroria.ncl.clipboard.databinding.ItemHistoryBinding
import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.util.ClipBoardService
import jp.ralroria.ncl.clipboard.util.copyText
import jp.ralroria.ncl.clipboard.util.shareMessage

class HistoryListAdapter(
    val historyList: ArrayList<History>,
    private var onClickCallBack: (History) -> Unit
) : RecyclerView.Adapter<HistoryListAdapter.HistoryViewHolder>() {
    /**
     * Replaces the contents in place, so the list instance the fragment reads stays the same, and
     * every row is rebound.
     */
    fun updateHistoryList(newHistoryList: List<History>) {
        historyList.clear()
        historyList.addAll(newHistoryList)
        notifyDataSetChanged()
    }

    /**
     * The position must be within the list, and only that row is animated out.
     */
    fun removeAt(position: Int) {
        historyList.removeAt(position)
        notifyItemRemoved(position)
    }

    class HistoryViewHolder(
        private var view: ItemHistoryBinding,
        private var onClickCallBack: (History) -> Unit
    ) :
        RecyclerView.ViewHolder(view.root), HistoryClickListener {

        fun bindData(item: History) {
            view.history = item
            view.listener = this
        }

        override fun onHistoryClicked(v: View) {
            // The service is stopped before the copy and started again after it with the same
            // intent. The final cast means the context must be a MainActivity.
            val intent = Intent(v.context, ClipBoardService::class.java)
            v.context.stopService(intent)
            val text = v.findViewById<TextView>(R.id.text).text.toString()
            copyText(v, text)
            Toast.makeText(v.context, v.context.getString(R.string.copied), Toast.LENGTH_SHORT)
                .show()
            v.context.startService(intent)
            (v.context as MainActivity).finish()
        }

        override fun onLikeClicked(v: View) {
            // The like view's tag holds the current state as a Boolean. For example, false becomes
            // true, the callback then calls addLike, and the filled icon is shown.
            val isLiked = !(v.findViewById<ImageView>(R.id.like).tag as Boolean)
            v.findViewById<ImageView>(R.id.like).tag = isLiked
            val id = (v.parent as View).findViewById<TextView>(R.id.hHistoryId).text.toString()
            // Only the id and the new state are used by the callback, so the text is left empty.
            val like = History(id.toLong(), "", isLiked = isLiked)
            onClickCallBack(like)
            v.findViewById<ImageView>(R.id.like)
                .setImageResource(if (isLiked) R.drawable.ic_liked_24dp else R.drawable.ic_like_24dp)

        }

        override fun onEditClicked(v: View) {
            val id = (v.parent as View).findViewById<TextView>(R.id.hHistoryId).text.toString()
            val text = (v.parent as View).findViewById<TextView>(R.id.hText).text.toString()
            // The id text must parse as a Long, otherwise toLong throws.
            val action = HistoryFragmentDirections.actionToEditFragment(id.toLong(), text)
            Navigation.findNavController(v).navigate(action)
        }

        override fun onShareClicked(v: View) {
            val text = (v.parent as View).findViewById<TextView>(R.id.hText).text.toString()
            shareMessage(v, text)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = DataBindingUtil.inflate<ItemHistoryBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_history,
            parent,
            false
        )
        // Every holder shares the adapter's single callback.
        return HistoryViewHolder(view, onClickCallBack)
    }

    override fun getItemCount() = historyList.size

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bindData(historyList[position])
    }
}
