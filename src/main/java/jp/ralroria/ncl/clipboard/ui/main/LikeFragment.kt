/*
 * Shows the liked History records in a list and passes user actions on them to LikeViewModel.
 * onCreateView gets the view model, and onActivityCreated wires up the list, swipe handling and
 * the observer. Each onResume asks for a reload, and the likes LiveData then refills
 * likeListAdapter. Tapping an item adds or removes its like, and swiping deletes it. The
 * clear-history menu action asks for confirmation before removing entries that are not liked.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.ralroria.ncl.clipboard.R
import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.util.createOptionsMenu

class LikeFragment : Fragment() {
    private lateinit var viewModel: LikeViewModel
    // イベント処理
    private var onClickCallBack: (History) -> Unit = {
        if (it.isLiked) viewModel.addLike(it.id) else viewModel.removeLike(it.id)
    }
    private val likeListAdapter = HistoryListAdapter(arrayListOf(), onClickCallBack)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so the instance survives configuration changes; it must be set
        // before observeViewModel and onResume use it.
        viewModel = ViewModelProviders.of(this).get(LikeViewModel::class.java)
        return inflater.inflate(R.layout.like_fragment, container, false)
    }

    // Viewの準備
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val likeList = requireView().findViewById<RecyclerView>(R.id.likeList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = likeListAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        // アイテムスワイプ
        val itemTouchHelper = ItemTouchHelper(object : SwipeToDeleteCallback(likeList.context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                likeList.adapter.let { adapter ->
                    adapter as HistoryListAdapter
                    // The item is read before removeAt shifts the later positions, so the removed
                    // id matches the swiped row.
                    val history = adapter.historyList[viewHolder.adapterPosition]
                    viewModel.remove(history.id)
                    adapter.removeAt(viewHolder.adapterPosition)
                }
            }
        })
        itemTouchHelper.attachToRecyclerView(likeList)
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is refreshed each time the fragment returns to the
        // foreground.
        viewModel.fetchLikes()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == R.id.action_clear_history) {
            AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(getString(R.string.dialog_message))
                .setPositiveButton(getString(R.string.dialog_ok)) { _, _ -> viewModel.removeAllWithoutLike() }
                .setNegativeButton(getString(R.string.dialog_no)) { _, _ -> }
                .show()
            return true
        }
        // Any other menu item is handled by the activity's createOptionsMenu extension.
        return activity?.createOptionsMenu(item)!!
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed; null
        // values are skipped.
        viewModel.likes.observe(viewLifecycleOwner, Observer {
            it?.let { likes ->
                requireView().findViewById<RecyclerView>(R.id.likeList).visibility = View.VISIBLE
                likeListAdapter.updateHistoryList(likes)
            }
        })
    }

}
