package ru.jaltatec.tracker

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.tracker.main.view.MainActivity

/**
 * The app's start in Robolectric, its host here (see README): MainActivity against server_url, where
 * stubs/tracker-server.js runs, with location allowed as a user would; prints what the screen shows.
 * -Dcode=X types X and presses Register; -Dlink=tracker://activate?code=X opens that deep link.
 * Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class ShowApp {
    @Test
    fun show() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val intent = Intent(Intent.ACTION_VIEW, System.getProperty("link")?.let(Uri::parse))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        System.getProperty("code")?.let {
            activity.findViewById<EditText>(R.id.code)!!.setText(it)
            activity.findViewById<View>(R.id.register)!!.performClick()
        }
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("==== screen of MainActivity ====")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        when {
            view.visibility != View.VISIBLE -> {}
            view is EditText -> println("[field] ${view.text.ifEmpty { view.hint }}")
            view is TextView && view.text.isNotEmpty() ->
                println(if (view.compoundDrawables.any { it != null }) "[zone image] ${view.text}" else "${view.text}")
            view is AdapterView<*> -> (0 until view.count).forEach { println(view.getItemAtPosition(it)) }
            view is ViewGroup -> (0 until view.childCount).forEach { print(view.getChildAt(it)) }
            view.javaClass.name.startsWith("ru.jaltatec") -> println("[${view.javaClass.simpleName}]")
        }
    }
}
