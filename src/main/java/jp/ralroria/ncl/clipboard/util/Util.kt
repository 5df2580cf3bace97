package jp.ralroria.ncl.clipboard.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.navigation.findNavController

import jp.ralroria.ncl.clipboard.R

fun copyText(view: View, text: String) {
    val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The label is null; the clip holds only the text.
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

fun shareMessage(view: View, text: String) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // The chooser is always shown; a null title leaves the system's default title.
    view.context.startActivity(Intent.createChooser(intent, null))
}

fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flags 0 hide the keyboard however it was opened.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * The option items that a fragment leaves to the activity: the add item opens the empty editor.
 * Any other item is not handled here, so that Up still reaches onSupportNavigateUp.
 */
fun Activity.createOptionsMenu(item: MenuItem): Boolean = when (item.itemId) {
    R.id.action_add -> {
        // This throws if the activity has no nav_host_fragment controller, or if editFragment
        // cannot be reached from the current destination.
        findNavController(R.id.nav_host_fragment).navigate(R.id.editFragment)
        true
    }
    else -> false
}
