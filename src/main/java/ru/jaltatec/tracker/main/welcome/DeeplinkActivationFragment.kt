/*
 * Registers the code carried by a deep link as soon as its view is created. newInstance puts the
 * code in the arguments. onCreateView injects the presenter, shows the registering message,
 * attaches itself and calls registerCode. The presenter answers through the WelcomeView methods:
 * success goes on to MainActivity, and any error stops the progress and replaces the message.
 */
package ru.jaltatec.tracker.main.welcome

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import javax.inject.Inject
import ru.jaltatec.tracker.R
import ru.jaltatec.tracker.core.di.module.WelcomeModule
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.view.MainActivity

/**
 * Registers the code of a `tracker://activate?code=...` link.
 */
class DeeplinkActivationFragment : Fragment(), WelcomeView {
    @Inject
    lateinit var presenter: WelcomePresenter

    private lateinit var progress: View
    private lateinit var message: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        TrackerApp.getInstance().appComponent.initWelcomeComponent(WelcomeModule()).inject(this)
        val root = inflater.inflate(R.layout.fragment_deeplink_activation, container, false)
        // The non-null assertions fail at once if the layout lacks these ids.
        progress = root.findViewById(R.id.progress)!!
        message = root.findViewById(R.id.message)!!
        // Missing arguments give an empty code, which the presenter rejects through
        // showEmptyCodeError.
        val code = arguments.getString(ARG_CODE).orEmpty()
        message.text = getString(R.string.registering, code)
        // Attached before registerCode because an empty code is answered synchronously, and a
        // detached view would miss that answer.
        presenter.attachView(this)
        // Runs again on every view creation, so recreating the view sends the code again.
        presenter.registerCode(code)
        return root
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Assumes the host is MainActivity; any other host fails the cast.
     */
    override fun onRegistered(zones: List<Zone>) = (activity as MainActivity).onRegistered(zones)

    /**
     * Routed through showError so the progress is hidden just as for a server error.
     */
    override fun showEmptyCodeError() = showError(getString(R.string.empty_code))

    override fun showError(message: String) {
        progress.visibility = View.GONE
        this.message.text = message
    }

    companion object {
        private const val ARG_CODE = "code"

        fun newInstance(code: String) = DeeplinkActivationFragment().apply {
            arguments = Bundle().apply { putString(ARG_CODE, code) }
        }
    }
}
