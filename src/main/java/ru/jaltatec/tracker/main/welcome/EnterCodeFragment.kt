/*
 * Lets the user type a registration code and press Register. The click logs the view action,
 * clears the previous error and passes the raw text to WelcomePresenter, which trims it. The
 * presenter calls back here either to move on through MainActivity.onRegistered or to show a
 * message in the error field.
 */
package ru.jaltatec.tracker.main.welcome

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import javax.inject.Inject
import ru.jaltatec.tracker.R
import ru.jaltatec.tracker.core.di.module.WelcomeModule
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.core.utils.Log
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.view.MainActivity

class EnterCodeFragment : Fragment(), WelcomeView {
    @Inject
    lateinit var presenter: WelcomePresenter

    private lateinit var error: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        TrackerApp.getInstance().appComponent.initWelcomeComponent(WelcomeModule()).inject(this)
        val root = inflater.inflate(R.layout.fragment_enter_code, container, false)
        error = root.findViewById(R.id.error)!!
        val code = root.findViewById<EditText>(R.id.code)!!
        root.findViewById<View>(R.id.register)!!.setOnClickListener {
            // logViewAction takes Class<Any>, hence the unchecked cast; AnalyticsTest looks for
            // the event this click records.
            @Suppress("UNCHECKED_CAST")
            Log.logViewAction(javaClass as Class<Any>, it, activity)
            // Cleared first, so an empty code shows its message right after, while a server error
            // appears only once the request fails.
            error.text = ""
            presenter.registerCode(code.text.toString())
        }
        // Attached after the listener is set and before any click can reach the presenter.
        presenter.attachView(this)
        return root
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Assumes the host is MainActivity.
     */
    override fun onRegistered(zones: List<Zone>) = (activity as MainActivity).onRegistered(zones)

    override fun showEmptyCodeError() = error.setText(R.string.empty_code)

    override fun showError(message: String) {
        error.text = message
    }
}
