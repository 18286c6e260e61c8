/*
 * Provides a ReactiveLocationProvider bound to the context that TrackerApp passes in, which is the
 * application itself.
 */
package ru.jaltatec.tracker.core.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider

@Module
class SystemModule(private val context: Context) {

    @Provides
    fun providesLocationProvider() = ReactiveLocationProvider(context)
}
