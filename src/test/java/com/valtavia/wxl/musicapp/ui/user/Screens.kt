package com.valtavia.wxl.musicapp.ui.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.ui.user.fragment.UserFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

// What the user area's tests share: the user tab, the screens it opens, lists and texts on them.

/** MainActivity's tab 2 (UserFragment) as a logged-in user opens it. */
internal fun userTab(screen: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): View {
    val main = screen.get()
    Backend.settle()
    main.findViewById<View>(R.id.bottom_person).performClick()
    val tab = main.supportFragmentManager.fragments.first { it is UserFragment }
    // tab.view may not exist yet, and the name stays empty until the profile reply arrives.
    Backend.waitFor("the profile") { tab.view?.findViewById<TextView>(R.id.text_user_name)?.text?.isNotEmpty() == true }
    return tab.requireView()
}

/** The screen [from] opened last, set up from the Intent it started. */
internal fun <T : Activity> opened(from: Activity, screen: Class<T>): T {
    // nextStartedActivity consumes the intent. If nothing was started, component!! throws.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Taps [id] on this screen and sets up the [screen] it opens. */
internal fun <T : Activity> Activity.open(id: Int, screen: Class<T>): T {
    findViewById<View>(id).performClick()
    return opened(this, screen)
}

/**
 * The view's context must be an Activity, or the cast throws.
 */
internal fun <T : Activity> View.open(id: Int, screen: Class<T>) = (context as Activity).open(id, screen)

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** This view and the views under it. */
internal fun View.all(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

/** The row [i] of the list [list], scrolled into view. */
internal fun View.row(list: Int, i: Int): View {
    val recycler = findViewById<RecyclerView>(list)
    // Off-screen rows have no view holder. Scrolling first lets the !! below hold for any index
    // under itemCount.
    recycler.scrollToPosition(i)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))  // the next frame lays the list out
    return recycler.findViewHolderForAdapterPosition(i)!!.itemView
}

/** The text [text] of each row of the list [list]. */
internal fun View.rows(list: Int, text: Int) =
    (0 until findViewById<RecyclerView>(list).adapter!!.itemCount).map { row(list, it).text(text) }

/**
 * The Activity forms search the whole window's view tree.
 */
internal fun Activity.row(list: Int, i: Int) = window.decorView.row(list, i)
internal fun Activity.rows(list: Int, text: Int) = window.decorView.rows(list, text)
