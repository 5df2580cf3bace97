/*
 * Runs MainActivity and ClipBoardService under Robolectric against the app's database, then checks
 * the views, the clipboard, the stored rows and the intents that were started. Each test seeds
 * rows through `insert` before `start`. It then acts through helpers that click, switch tabs,
 * choose menu items or swipe, and each helper ends with `settle`, so work on other threads and
 * queued main-looper tasks finish before the asserts. Expected lists are newest first, the order
 * in which `insert` created the rows.
 */
package jp.ralroria.ncl.clipboard

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.navigation.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.time.Duration

import jp.ralroria.ncl.clipboard.model.History
import jp.ralroria.ncl.clipboard.model.HistoryDataBase
import jp.ralroria.ncl.clipboard.model.Like
import jp.ralroria.ncl.clipboard.util.ClipBoardService

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClipboardAppTest {
    /**
     * These properties are evaluated again on every access, so they always reflect the current
     * application, database and activity.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = HistoryDataBase(app).historyDao()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * This is null when the nav controller has no current destination.
     */
    private val destination get() = activity.findNavController(R.id.nav_host_fragment).currentDestination?.id

    @Before
    fun freshDatabase() {
        // The database is a process-wide singleton: each test closes the last one and opens its own
        // (the view models' application may be an earlier test's).
        val instance = HistoryDataBase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as HistoryDataBase?)?.close()
        // Clearing the static field before the call below makes that call open a new database
        // instead of handing back the closed one.
        instance.set(null, null)
        HistoryDataBase(app)
    }

    /**
     * Returns the row id from `insertHistory`. For a liked entry, that id also goes into a Like
     * row, so the entry exists in both tables.
     */
    private fun insert(text: String, liked: Boolean = false): Long = runBlocking {
        SystemClock.sleep(10) // each entry gets its own datetime on the test clock
        dao.insertHistory(History(0, text, isLiked = liked)).also { if (liked) dao.insertLike(Like(it)) }
    }

    /**
     * Runs ten rounds, each a real 20 ms sleep and then 50 ms of main-looper time. That totals
     * about 200 ms of wall time and 500 ms of looper time.
     */
    private fun settle() = repeat(10) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun start() {
        // `setup` takes the activity through its lifecycle until it is resumed and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
    }

    private fun list(id: Int = R.id.historyList) = activity.findViewById<RecyclerView>(id)

    /**
     * Only rows currently attached as children are read, in their on-screen order.
     */
    private fun texts(id: Int = R.id.historyList) =
        (0 until list(id).childCount).map { list(id).getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }

    /**
     * `position` is a child index within the list, not an adapter position.
     */
    private fun click(position: Int, control: Int, id: Int = R.id.historyList) {
        list(id).getChildAt(position).findViewById<View>(control).performClick()
        settle()
    }

    private fun menu(item: Int) {
        shadowOf(activity).clickMenuItem(item)
        settle()
    }

    private fun tab(item: Int) {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        settle()
    }

    /**
     * Opens the confirmation dialog through its menu item and presses the given button, either
     * BUTTON_NEGATIVE or BUTTON_POSITIVE.
     */
    private fun clear(button: Int) {
        menu(R.id.action_clear_history)
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        settle()
    }

    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private fun liked() = runBlocking { dao.getAllLiked().map { it.text } }

    private fun stored() = runBlocking { dao.getAllHistories().map { it.text } }

    /**
     * `single` fails unless exactly one ItemTouchHelper is attached to the list as an item
     * decoration. Its callback is private, so it is read by reflection.
     */
    private fun swipe(position: Int, id: Int) {
        val helper = (0 until list(id).itemDecorationCount).map { list(id).getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val holder = list(id).findViewHolderForAdapterPosition(position)!!
        // Expects a drag mask of 0 and a swipe mask of LEFT or RIGHT, the flags that
        // SwipeToDeleteCallback passes to its superclass.
        assertEquals(
            ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT),
            callback.getMovementFlags(list(id), holder)
        )
        // `onSwiped` is called directly instead of simulating a touch gesture. Only the direction
        // is passed, and LEFT stands for either direction.
        callback.onSwiped(holder, ItemTouchHelper.LEFT)
        settle()
    }

    /**
     * Replaces the editor's text and then presses the done item.
     */
    private fun edit(text: String) {
        activity.findViewById<EditText>(R.id.text_editor).setText(text)
        menu(R.id.action_done)
    }

    @Test
    fun startShowsTabsHistoryBannerAndService() {
        start()
        assertTrue(activity.supportActionBar!!.isShowing)
        val tabs = activity.findViewById<BottomNavigationView>(R.id.nav_view).menu
        assertEquals(listOf(R.id.navigation_history, R.id.navigation_like), (0 until tabs.size()).map { tabs.getItem(it).itemId })
        assertEquals(R.id.navigation_history, destination)
        // The banner is expected to be the first child of the container.
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0) is AdView)
        // `nextStartedService` returns the earliest service intent recorded since the app was set
        // up.
        assertEquals(ClipBoardService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun bannerIsSizedFromTheScreenWidth() {
        start()
        val banner = activity.findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0)
        val metrics = app.resources.displayMetrics
        assertEquals(metrics.widthPixels, banner.width)
        // The expected height is 50 dp truncated to pixels. For example, at a density of 2.0 it is
        // 100 px.
        assertEquals((50 * metrics.density).toInt(), banner.height)
    }

    @Test
    fun serviceRecordsEachCopiedTextUntilDestroyed() {
        // The service is created on its own here, without the activity.
        val service = Robolectric.buildService(ClipBoardService::class.java).create()
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "first"))
        settle()
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "second"))
        settle()
        // After `destroy` the listener is gone, so "after" is never saved, and only the two
        // earlier texts remain, newest first.
        service.destroy()
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "after"))
        settle()
        assertEquals(listOf("second", "first"), stored())
    }

    @Test
    fun historyTabListsNewestFirstWithLikesAndRefetchesOnResume() {
        insert("old")
        insert("liked", liked = true)
        start()
        assertEquals(listOf("liked", "old"), texts())
        val icons = (0..1).map { list().getChildAt(it).findViewById<ImageView>(R.id.like) }
        // The tags show that `executeBindings` set true for the liked row and false for the other.
        assertEquals(listOf(true, false), icons.map { it.tag })
        assertEquals(
            listOf(R.drawable.ic_liked_24dp, R.drawable.ic_like_24dp),
            icons.map { shadowOf(it.drawable).createdFromResId }
        )
        insert("new")
        // A pause followed by a resume is enough to show the row inserted since `start`.
        controller.pause().resume()
        settle()
        assertEquals(listOf("new", "liked", "old"), texts())
    }

    @Test
    fun tapCopiesTheTextToastsAndFinishes() {
        insert("hello")
        start()
        // A tap on the row text copies that text, shows a toast and finishes the activity.
        click(0, R.id.text)
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun likeShowsInTheLikeTabAndUnlikeRemovesIt() {
        insert("entry")
        start()
        click(0, R.id.like)
        val like = list().getChildAt(0).findViewById<ImageView>(R.id.like)
        assertEquals(R.drawable.ic_liked_24dp, shadowOf(like.drawable).createdFromResId)
        tab(R.id.navigation_like)
        assertEquals(listOf("entry"), texts(R.id.likeList))
        // Unliking from the Like tab removes the Like row. The list is checked again only after
        // leaving the tab and coming back.
        click(0, R.id.like, R.id.likeList)
        assertEquals(emptyList<String>(), liked())
        tab(R.id.navigation_history)
        tab(R.id.navigation_like)
        assertEquals(emptyList<String>(), texts(R.id.likeList))
    }

    @Test
    fun editSavesTheNewTextAndKeepsTheLikeAndPlace() {
        insert("old", liked = true)
        insert("newer")
        start()
        // Child 1 is "old", because "newer" was inserted later and so comes first.
        click(1, R.id.edit)
        assertEquals(R.id.editFragment, destination)
        assertEquals("old", activity.findViewById<EditText>(R.id.text_editor).text.toString())
        edit("new")
        assertEquals(R.id.navigation_history, destination)
        // "new" stays second, so an edit keeps the row's position. It also keeps the row's Like.
        assertEquals(listOf("newer", "new"), texts())
        assertEquals(listOf("new"), liked())
    }

    @Test
    fun addOpensTheEmptyEditorAndInsertsLikedEntries() {
        start()
        // Each entry added through the editor comes back liked and goes on top.
        for (text in listOf("one", "two")) {
            menu(R.id.action_add)
            assertEquals(R.id.editFragment, destination)
            assertEquals("", activity.findViewById<EditText>(R.id.text_editor).text.toString())
            edit(text)
        }
        assertEquals(R.id.navigation_history, destination)
        assertEquals(listOf("two", "one"), texts())
        assertEquals(listOf("two", "one"), liked())
        // Row 0 is "two", and tapping its icon removes only that Like.
        click(0, R.id.like)
        assertEquals(listOf("one"), liked())
    }

    @Test
    fun emptyTextSavesNothingAndStillClosesTheEditor() {
        insert("kept")
        start()
        menu(R.id.action_add)
        // Empty text closes the editor whether it was opened for adding or for editing, and in
        // both cases no row is added or changed.
        edit("")
        assertEquals(R.id.navigation_history, destination)
        click(0, R.id.edit)
        edit("")
        assertEquals(R.id.navigation_history, destination)
        assertEquals(listOf("kept"), stored())
    }

    @Test
    fun shareStartsAChooserForThePlainText() {
        insert("shared")
        start()
        click(0, R.id.share)
        // The chooser intent carries the send intent in EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("shared", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun swipeDeletesTheEntryAndItsLike() {
        insert("stays")
        insert("goes", liked = true)
        start()
        // Row 0 is "goes", the newest. Swiping it deletes both the History row and its Like.
        swipe(0, R.id.historyList)
        assertEquals(listOf("stays"), texts())
        assertEquals(listOf("stays"), stored())
        assertEquals(emptyList<Like>(), runBlocking { dao.getAllLikes() })
    }

    @Test
    fun clearDeletesWhatIsNotLikedOnlyOnOk() {
        insert("plain")
        insert("liked", liked = true)
        start()
        // The negative button leaves both rows in place. The positive button keeps only the liked
        // one.
        clear(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("liked", "plain"), stored())
        clear(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("liked"), texts())
        assertEquals(listOf("liked"), stored())
    }

    @Test
    fun likeTabListsLikedEntriesWithTheRowControls() {
        insert("first", liked = true)
        insert("plain")
        insert("second", liked = true)
        start()
        tab(R.id.navigation_like)
        assertEquals(listOf("second", "first"), texts(R.id.likeList))
        // The swipe deletes "second" from the database, not just its Like, because `stored` later
        // holds only "first".
        swipe(0, R.id.likeList)
        assertEquals(listOf("first"), texts(R.id.likeList))
        // Clearing from the Like tab also removes "plain", which is not shown in this list.
        clear(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("first"), stored())
        click(0, R.id.edit, R.id.likeList)
        assertEquals(R.id.editFragment, destination)
    }

    @Test
    fun upLeavesTheEditorAndTabsShowNone() {
        start()
        // Checks whether the DISPLAY_HOME_AS_UP bit is set in the action bar's display options.
        val up = { activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0 }
        assertEquals(false, up())
        menu(R.id.action_add)
        assertEquals(true, up())
        // `android.R.id.home` is the Up item. Choosing it returns to the History tab and hides the
        // arrow again.
        menu(android.R.id.home)
        assertEquals(R.id.navigation_history, destination)
        assertEquals(false, up())
    }
}
