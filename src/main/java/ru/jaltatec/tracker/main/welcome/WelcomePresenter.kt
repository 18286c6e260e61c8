/*
 * Turns a typed or linked code into a registration. registerCode trims the code and refuses a
 * blank one at once. Otherwise it asks the server on the io scheduler, saves the code and zones
 * there, and only then reports back on the main thread.
 */
package ru.jaltatec.tracker.main.welcome

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.tracker.core.BasePresenter
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.main.welcome.repository.WelcomeLocalRepository
import ru.jaltatec.tracker.main.welcome.repository.WelcomeRemoteRepository

interface WelcomeView {
    fun onRegistered(zones: List<Zone>)
    fun showEmptyCodeError()
    fun showError(message: String)
}

class WelcomePresenter(
    private val local: WelcomeLocalRepository,
    private val remote: WelcomeRemoteRepository
) : BasePresenter<WelcomeView>() {

    fun registerCode(code: String) {
        val trimmed = code.trim()
        // "  " trims to empty, so no request is made.
        if (trimmed.isEmpty()) {
            view?.showEmptyCodeError()
            return
        }
        disposables.add(remote.registerCode(trimmed)
            .map { it.zones.orEmpty() }
            .doOnSuccess { local.save(trimmed, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onRegistered(it) }, { view?.showError(errorMessage(it)) }))
    }
}
