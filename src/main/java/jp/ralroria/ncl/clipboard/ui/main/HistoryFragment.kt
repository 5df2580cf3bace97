/*
 * Shows the clipboard history as a swipeable list backed by HistoryViewModel. The ViewModel is
 * obtained in onCreateView. The list, swipe handling and LiveData observer are wired in
 * onActivityCreated. Every onResume reloads from the database, and the observer copies the result
 * into the adapter. Like toggles from rows reach the ViewModel through onClickCallBack, a swipe
 * deletes the row from both database and adapter, and the clear-history menu item removes unliked
 * entries after confirmation.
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

// historyの表示
class HistoryFragment : Fragment() {
    private lateinit var viewModel: HistoryViewModel
    /**
     * Receives a History whose isLiked already holds the new state, so true means the entry was
     * just liked. viewModel is read only when a row is tapped, which is after onCreateView has set
     * it.
     */
    private var onClickCallBack: (History) -> Unit = {
        if (it.isLiked) {
            viewModel.addLike(it.id)
        } else {
            viewModel.removeLike(it.id)
        }
    }
    /**
     * Created with an empty list at field initialisation, so rows appear only once the observer
     * supplies data.
     */
    private val historyListAdapter = HistoryListAdapter(arrayListOf(), onClickCallBack)


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        return inflater.inflate(R.layout.history_fragment, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.historyList)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = historyListAdapter
        }

        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                DividerItemDecoration.VERTICAL
            )
        )
        val swipeHandler = object : SwipeToDeleteCallback(recyclerView.context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val adapter = recyclerView.adapter as HistoryListAdapter
                // The item is read before removeAt, because afterwards the same position would
                // point at the following row.
                val model = adapter.historyList[viewHolder.adapterPosition]
                // Deletes the entry from storage by id, then the adapter drops the row locally
                // instead of waiting for a refetch.
                viewModel.remove(model.id)
                adapter.removeAt(viewHolder.adapterPosition)
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        observeViewModel()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so changes stored while the fragment was paused are picked up.
        viewModel.fetchHistories()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = super.onOptionsItemSelected(item).apply {
        when (item.itemId) {
            R.id.action_clear_history -> {
                val builder = AlertDialog.Builder(context)
                builder.setTitle("")
                    .setMessage(getString(R.string.dialog_message))
                    .setPositiveButton(getString(R.string.dialog_ok)) { _, _ ->
                        viewModel.removeAllWithoutLike()
                        // Refetches after removal so the observer replaces the adapter contents
                        // with whatever remains.
                        viewModel.fetchHistories()
                    }
                    .setNegativeButton(getString(R.string.dialog_no)) { _, _ ->
                    }
                builder.show()
                return true
            }
        }
        return activity?.createOptionsMenu(item)!!
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. This needs the
        // view to exist already, which holds in onActivityCreated.
        viewModel.histories.observe(viewLifecycleOwner, Observer { histories ->
            histories?.let {
                this.requireView().apply {
                    findViewById<RecyclerView>(R.id.historyList).visibility = View.VISIBLE
                    historyListAdapter.updateHistoryList(histories)
                }
            }
        })
    }
}
