package com.valtavia.wxl.musicapp

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import backend.StubServer
import com.sun.net.httpserver.HttpServer
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.Time
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** The backend stand-in, run in this JVM on 127.0.0.1, and waiting for the app's requests. */
object Backend {
    val server = StubServer()
    /**
     * Taken from the host after the first start, then reused by later starts and by answer() so
     * the host the app stored stays valid.
     */
    private var port = 0
    private var page: HttpServer? = null

    /** Starts it (on the same port as before), with its state seeded anew, and points the app at it. */
    fun start(): StubServer {
        // a countdown an earlier test started would still post to that test's screen
        Thread.getAllStackTraces().keys.filterIsInstance<Time>().forEach { it.interrupt(); it.join() }
        // A page left by answer() holds the port, so it must close before the server can bind the
        // port again.
        page?.stop(0)
        page = null
        // The state is reset even when the server is already running, so every test sees freshly
        // seeded data.
        server.reset()
        if (!server.running()) {
            System.setProperty("musicapp.host", server.start(port))
            port = server.host().substringAfterLast(':').toInt()
        }
        return server
    }

    fun stop() = server.stop()

    /** Stops it and answers every request on its port with [body] as plain text (an error page, say), until the next [start]. */
    fun answer(body: String = "<html><body><h1>502 Bad Gateway</h1></body></html>") {
        stop()
        // The same port as the stopped server, so the app's stored host reaches this page; a
        // backlog of 0 means the system default.
        page = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                exchange.requestBody.readBytes()
                val bytes = body.toByteArray()
                exchange.responseHeaders.set("Content-Type", "text/html; charset=utf-8")
                // Status 200 despite the error page, so only the body differs from a normal reply.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    /** A saved session of account [uid], as a login leaves it on the phone. */
    fun login(uid: Int = 1): String {
        // The session is created on the server first, then stored the way the app stores one after
        // a login.
        val token = server.signIn(uid)
        Share.saveToken(RuntimeEnvironment.getApplication(), token)
        Share.saveUid(RuntimeEnvironment.getApplication(), uid)
        return token
    }

    /** Runs the main looper until [done] holds (the requests answer on other threads). */
    fun waitFor(what: String = "the screen", done: () -> Boolean) {
        // The limit is 15 seconds; after that, check throws IllegalStateException naming [what].
        val end = System.currentTimeMillis() + 15000
        while (true) {
            // Idling first runs the answers posted so far, so done() sees their effects.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Lets the requests under way finish and their answers reach the screen. */
    fun settle() {
        // The first pause lets requests just sent reach the server before busy() is read; the
        // second lets replies posted afterwards arrive before the last idle.
        Thread.sleep(50)
        waitFor("the requests") { server.busy() == 0 }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Row [i] of a list, scrolled into view. */
internal fun row(list: RecyclerView, i: Int): View {
    list.scrollToPosition(i)
    // The 50 ms idle lets layout bind the row, because findViewHolderForAdapterPosition returns
    // null for rows that are not laid out.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Every row of a list, laid out 1080 wide and as tall as it needs. */
internal fun rows(list: RecyclerView): List<View> {
    // An UNSPECIFIED height lets the list lay out every row, so no holder below is null.
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    list.layout(0, 0, 1080, list.measuredHeight)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

internal fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()
