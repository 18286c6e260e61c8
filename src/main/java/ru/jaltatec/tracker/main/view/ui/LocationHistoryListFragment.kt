/*
 * Builds a plain ListView of the stored locations, one text row each, in the order the repository
 * returns them; LocationScreenTest expects the newest first.
 */
package ru.jaltatec.tracker.main.view.ui

import android.app.Fragment
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import javax.inject.Inject
import ru.jaltatec.tracker.R
import ru.jaltatec.tracker.core.di.module.LocationModule
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository

/**
 * The stored locations, newest first: time and coordinates on each line.
 */
class LocationHistoryListFragment : Fragment() {
    @Inject
    lateinit var locationLocalRepository: LocationLocalRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new location subcomponent is built on each view creation to fill the repository.
        TrackerApp.getInstance().appComponent.initLocationComponent(LocationModule()).inject(this)
        val lines = locationLocalRepository.getLocations().map {
            // Each row is the local date and time, two spaces, then the coordinates formatted by
            // the location string; a point at 56.0, 38.0 ends in "56.00000, 38.00000".
            DateFormat.format("yyyy-MM-dd HH:mm:ss", it.time).toString() + "  " + getString(R.string.location, it.latitude, it.longitude)
        }
        // No layout is inflated; the list is built in code with the activity as its context.
        return ListView(activity).apply { adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, lines) }
    }
}
