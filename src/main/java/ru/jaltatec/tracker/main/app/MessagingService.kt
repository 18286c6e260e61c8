/*
 * Receives new Firebase Cloud Messaging tokens. Each token is saved to Storage, and a one-time
 * SendDeviceTokenWorker is queued to send it after this callback returns.
 */
package ru.jaltatec.tracker.main.app

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import javax.inject.Inject
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.workManager.SendDeviceTokenWorker
import ru.jaltatec.tracker.main.repository.MainRemoteRepository

class MessagingService : FirebaseMessagingService() {
    @Inject
    lateinit var mainRemoteRepository: MainRemoteRepository

    override fun onCreate() {
        super.onCreate()
        TrackerApp.getInstance().appComponent.inject(this)
    }

    /**
     * Storage is written before enqueueing because the worker reads the token from Storage, not
     * from input data.
     */
    override fun onNewToken(token: String) {
        Storage.token = token
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(SendDeviceTokenWorker::class.java))
    }
}
