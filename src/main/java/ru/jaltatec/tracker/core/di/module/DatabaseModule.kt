/*
 * Provides the database helper and the two local repositories that are built on it.
 */
package ru.jaltatec.tracker.core.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import ru.jaltatec.tracker.core.db.AppDB
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository
import ru.jaltatec.tracker.main.welcome.repository.WelcomeLocalRepository

@Module
class DatabaseModule(private val context: Context) {

    /**
     * Nothing here scopes it, so each request for AppDB calls this again and gets a new helper
     * over the same tracker.db file.
     */
    @Provides
    fun providesDb() = AppDB(context)

    @Provides
    fun provideLocationLocalRepository(db: AppDB) = LocationLocalRepository(db)

    @Provides
    fun providesWelcomeLocalRepository(db: AppDB) = WelcomeLocalRepository(db)
}
