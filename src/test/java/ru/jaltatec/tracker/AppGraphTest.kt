/*
 * Checks the app's own Dagger graph, without the mock-server component that AppTest installs. Two
 * fragments injected from one welcome subcomponent must share a presenter, and with no code stored
 * MainActivity must open on the code entry screen.
 */
package ru.jaltatec.tracker

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.jaltatec.tracker.core.di.component.DaggerAppComponent
import ru.jaltatec.tracker.core.di.module.WelcomeModule
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.view.MainActivity
import ru.jaltatec.tracker.main.welcome.DeeplinkActivationFragment
import ru.jaltatec.tracker.main.welcome.EnterCodeFragment

@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    @Test
    fun appStartsOnItsGraphWithTheEnterCodeScreen() {
        val app = RuntimeEnvironment.getApplication() as TrackerApp
        assertTrue(app.appComponent is DaggerAppComponent)

        val welcome = app.appComponent.initWelcomeComponent(WelcomeModule())
        val enterCode = EnterCodeFragment().also { welcome.inject(it) }
        val deeplink = DeeplinkActivationFragment().also { welcome.inject(it) }
        // Same instance, not merely an equal one: the presenter is shared within the subcomponent.
        assertSame(enterCode.presenter, deeplink.presenter)

        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // Holds only while Storage.code is null at this point.
        assertTrue(activity.fragmentManager.findFragmentById(R.id.container) is EnterCodeFragment)
    }
}
