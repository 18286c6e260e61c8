/*
 * Draws the stored track as a polyline with a dot at each location. The fragment reads the
 * locations once, reverses them so the oldest comes first, and hands them to TrackView. On every
 * draw, TrackView projects them through the pure scale function in its companion, which can
 * therefore be checked without a canvas.
 */
package ru.jaltatec.tracker.main.view.ui

import android.app.Fragment
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import javax.inject.Inject
import ru.jaltatec.tracker.core.di.module.LocationModule
import ru.jaltatec.tracker.core.network.data.Coordinate
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository

/**
 * The stored track: the locations joined in time order, scaled to their bounds.
 */
class LocationHistoryMapFragment : Fragment() {
    @Inject
    lateinit var locationLocalRepository: LocationLocalRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        TrackerApp.getInstance().appComponent.initLocationComponent(LocationModule()).inject(this)
        // The repository returns the newest first, as the history list shows, so reversing puts
        // the points in time order for the lines.
        return TrackView(activity, locationLocalRepository.getLocations().reversed())
    }

    /**
     * The track is fixed at construction; new locations appear only when the fragment builds a new
     * view.
     */
    class TrackView(context: Context, val track: List<Coordinate>) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0x15, 0x65, 0xC0)
            strokeWidth = 6f
        }

        override fun onDraw(canvas: Canvas) {
            // Recomputed from the current size on each draw, so a resize or rotation rescales the
            // track.
            val points = scale(track, width.toFloat(), height.toFloat(), MARGIN)
            // n points give n-1 segments; a single point draws only its dot.
            points.zipWithNext { a, b -> canvas.drawLine(a.x, a.y, b.x, b.y, paint) }
            points.forEach { canvas.drawCircle(it.x, it.y, 10f, paint) }
        }

        companion object {
            private const val MARGIN = 24f

            /**
             * Screen points of [track] in a [width] x [height] view: east to the right, north up, the
             * track's bounds filling the view less [margin]; one scale for both axes keeps the shape.
             */
            fun scale(track: List<Coordinate>, width: Float, height: Float, margin: Float): List<PointF> {
                if (track.isEmpty()) return emptyList()
                val west = track.minOf { it.longitude }
                val north = track.maxOf { it.latitude }
                val spanX = track.maxOf { it.longitude } - west
                val spanY = north - track.minOf { it.latitude }
                // A span of zero leaves that axis unconstrained. When both spans are zero, as for
                // one point or repeated points, the scale falls to 0 and every point lands at the
                // centre. With (55,37) and (56,38) in 200x100 with no margin, the two scales are
                // 200 and 100, so 100 is taken.
                val scale = minOf(
                    if (spanX > 0) (width - 2 * margin) / spanX else Double.MAX_VALUE,
                    if (spanY > 0) (height - 2 * margin) / spanY else Double.MAX_VALUE
                ).let { if (it == Double.MAX_VALUE) 0.0 else it }
                // Centres the scaled track; in that example left = (200 - 100) / 2 = 50 and top =
                // 0, giving the points (50,100) and (150,0).
                val left = (width - spanX * scale) / 2
                val top = (height - spanY * scale) / 2
                return track.map {
                    // Latitude is subtracted from the north edge because screen y grows downward;
                    // degrees on both axes get the same scale.
                    PointF((left + (it.longitude - west) * scale).toFloat(), (top + (north - it.latitude) * scale).toFloat())
                }
            }
        }
    }
}
