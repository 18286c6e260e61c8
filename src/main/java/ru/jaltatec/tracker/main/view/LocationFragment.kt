/*
 * The location screen shows the coordinates, an error line and one row per zone, and opens the
 * history list or map through MainActivity. The presenter is attached and loaded in onCreateView
 * and detached in onDestroyView, which clears its pending requests so no callback reaches a
 * destroyed view.
 */
package ru.jaltatec.tracker.main.view

import android.app.Fragment
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import javax.inject.Inject
import ru.jaltatec.tracker.R
import ru.jaltatec.tracker.core.di.module.LocationModule
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.core.utils.ZoneImageFactory
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.presenter.LocationPresenter
import ru.jaltatec.tracker.main.location.presenter.LocationView
import ru.jaltatec.tracker.main.view.ui.LocationHistoryListFragment
import ru.jaltatec.tracker.main.view.ui.LocationHistoryMapFragment

class LocationFragment : Fragment(), LocationView {
    @Inject
    lateinit var presenter: LocationPresenter

    private lateinit var location: TextView
    private lateinit var error: TextView
    private lateinit var zones: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each view creation builds a new location graph and a new presenter, injected before the
        // presenter is used below.
        TrackerApp.getInstance().appComponent.initLocationComponent(LocationModule()).inject(this)
        val root = inflater.inflate(R.layout.fragment_location, container, false)
        location = root.findViewById(R.id.location)!!
        error = root.findViewById(R.id.error)!!
        zones = root.findViewById(R.id.zones)!!
        // The cast throws if the fragment is shown in any activity other than MainActivity.
        val main = activity as MainActivity
        root.findViewById<View>(R.id.history)!!.setOnClickListener { main.show(LocationHistoryListFragment(), true) }
        root.findViewById<View>(R.id.map)!!.setOnClickListener { main.show(LocationHistoryMapFragment(), true) }
        // The view is attached before load because load calls showZones synchronously with the
        // stored zones, and a null view would drop them.
        presenter.attachView(this)
        presenter.load()
        return root
    }

    override fun onDestroyView() {
        // Detaching first clears the presenter's disposables while the views still exist.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun showLocation(location: Location) {
        // Fills latitude and longitude into the R.string.location format.
        this.location.text = getString(R.string.location, location.latitude, location.longitude)
    }

    override fun showLocationError(message: String) {
        location.text = message
    }

    override fun showZones(zones: List<Zone>) {
        // The rows are rebuilt from scratch, so the server's zones, arriving after the stored
        // ones, replace them instead of being appended.
        this.zones.removeAllViews()
        zones.forEach {
            val zone = TextView(activity)
            zone.text = it.name
            // compoundDrawablePadding is in pixels, so 16 is not scaled by screen density.
            zone.compoundDrawablePadding = 16
            // The drawable comes from ZoneImageFactory by the zone's image name and is placed left
            // of the name.
            zone.setCompoundDrawablesWithIntrinsicBounds(ZoneImageFactory.getZoneImage(it.image, activity), null, null, null)
            this.zones.addView(zone)
        }
    }

    override fun showError(message: String) {
        // Only network errors land here. Location errors replace the coordinates text instead.
        error.text = message
    }
}
