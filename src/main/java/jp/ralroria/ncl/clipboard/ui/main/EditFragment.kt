/*
 * Shows an editor for writing a new history text or changing an existing one. onViewCreated takes
 * historyId and text from the navigation arguments and fills the editor. The done menu item hands
 * the editor contents to EditViewModel, which adds an entry while historyId is -1 and updates that
 * entry otherwise. When isDone receives a value, the fragment pops itself off the back stack.
 * Other menu items go to the activity's createOptionsMenu.
 */
package jp.ralroria.ncl.clipboard.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment

import jp.ralroria.ncl.clipboard.R
import jp.ralroria.ncl.clipboard.util.createOptionsMenu
import jp.ralroria.ncl.clipboard.util.hideKeyboard

class EditFragment : Fragment() {

  private lateinit var viewModel: EditViewModel

  /**
   * -1 means a new entry. Any other value is the id of the entry being edited.
   */
  private var historyId: Long = -1
  private var text: String = ""

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // ViewModelProviders.of(this) scopes the view model to this fragment.
    viewModel = ViewModelProviders.of(this).get(EditViewModel::class.java)
    return inflater.inflate(R.layout.edit_fragment, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    observeViewModel()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // With no arguments, historyId stays -1 and text stays empty, so done adds a new entry.
    arguments?.let {
      historyId = EditFragmentArgs.fromBundle(it).historyId
      text = EditFragmentArgs.fromBundle(it).text
    }
    requireView().findViewById<EditText>(R.id.text_editor).setText(text)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.menu_edit, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The result of super is ignored.
    super.onOptionsItemSelected(item)

    if (item.itemId == R.id.action_done) {
      val editString = requireView().findViewById<EditText>(R.id.text_editor).text.toString()
      if (historyId == -1L) {
        viewModel.addHistory(editString)
      } else {
        viewModel.updateHistory(historyId, editString)
      }
      return true
    }

    // Every item except done is handled by the activity, and its result is returned.
    return activity?.createOptionsMenu(item)!!
  }

  override fun onStop() {
    super.onStop()
    // Hides the soft keyboard when the fragment stops, for example after it pops itself.
    view?.let { hideKeyboard(it) }
  }

  private fun observeViewModel() {
    // The observer ignores the value. Any change to isDone closes the screen.
    viewModel.isDone.observe(this, Observer {
      NavHostFragment.findNavController(this).popBackStack()
    })
  }
}
