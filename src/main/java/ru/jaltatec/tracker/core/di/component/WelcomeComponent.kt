/*
 * Lists the code entry and deep-link activation fragments, whose fields the welcome graph fills.
 */
package ru.jaltatec.tracker.core.di.component

import ru.jaltatec.tracker.main.welcome.DeeplinkActivationFragment
import ru.jaltatec.tracker.main.welcome.EnterCodeFragment

interface WelcomeComponent {
    fun inject(welcomeFragment: EnterCodeFragment)
    fun inject(deeplinkActivationFragment: DeeplinkActivationFragment)
}
