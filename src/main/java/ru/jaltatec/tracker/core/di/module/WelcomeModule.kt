/*
 * Builds the WelcomePresenter for the welcome graph from the local and remote welcome
 * repositories, which the database and network modules provide.
 */
package ru.jaltatec.tracker.core.di.module

import dagger.Module
import dagger.Provides
import ru.jaltatec.tracker.main.welcome.WelcomePresenter
import ru.jaltatec.tracker.main.welcome.repository.WelcomeLocalRepository
import ru.jaltatec.tracker.main.welcome.repository.WelcomeRemoteRepository

@Module
class WelcomeModule {

    @Provides
    fun providesWelcomePresenter(local: WelcomeLocalRepository, remote: WelcomeRemoteRepository) =
        WelcomePresenter(local, remote)
}
