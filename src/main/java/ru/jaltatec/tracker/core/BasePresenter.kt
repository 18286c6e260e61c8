package ru.jaltatec.tracker.core

import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import ru.jaltatec.tracker.core.network.response.BaseResponse

open class BasePresenter<V> {
    protected var view: V? = null
    protected val disposables = CompositeDisposable()

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
        disposables.clear()
    }

    /**
     * The server's own error for a failed call when its body has one, else the failure's message.
     */
    protected fun errorMessage(error: Throwable): String {
        val body = (error as? HttpException)?.response()?.errorBody()?.string()
        val serverError = runCatching { Gson().fromJson(body, BaseResponse::class.java)?.error }.getOrNull()
        return serverError ?: error.message ?: error.toString()
    }
}
