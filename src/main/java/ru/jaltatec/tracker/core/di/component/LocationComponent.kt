/*
 * Lists the two workers and the location screens that take their fields from the location graph,
 * which the app graph returns for a LocationModule. The workers and LocationFragment each build a
 * fresh graph before injecting.
 */
package ru.jaltatec.tracker.core.di.component

import ru.jaltatec.tracker.core.workManager.GeoFenceTriggerWorker
import ru.jaltatec.tracker.core.workManager.SendCoordinatesWorker
import ru.jaltatec.tracker.main.view.LocationFragment
import ru.jaltatec.tracker.main.view.ui.LocationHistoryListFragment
import ru.jaltatec.tracker.main.view.ui.LocationHistoryMapFragment

interface LocationComponent {
    fun inject(worker: SendCoordinatesWorker)
    fun inject(worker: GeoFenceTriggerWorker)
    fun inject(fragment: LocationFragment)
    fun inject(fragment: LocationHistoryListFragment)
    fun inject(fragment: LocationHistoryMapFragment)
}
