/*
 * Records view actions and screen views as analytics events, and splits long error messages across
 * several logcat lines. Entry points read battery level and location permission from an optional
 * Context, then pass the same values to a Firebase routine and to a routine that only builds a
 * local map. Every routine except logScreenToFirebase catches its own exceptions, so a failure in
 * the first still lets the second run. Every event carries the process id as session identifier
 * and Storage.code, with 0 when it is null.
 */
package ru.jaltatec.tracker.core.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Process
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.core.os.bundleOf
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.getName
import ru.jaltatec.tracker.main.app.TrackerApp

object Log {

    // Writes the message in chunks of 3000 characters
    fun e(tag: String, message: String) {
        val maxLogSize = 3000
        // The range is inclusive, so a 7000-character message gives i = 0, 1, 2 and chunks 0–3000,
        // 3000–6000 and 6000–7000; a length of exactly 6000 also reaches i = 2 and logs an empty
        // chunk, and an empty message logs one empty line.
        for (i in 0..message.length / maxLogSize) {
            val start = i * maxLogSize
            var end = (i + 1) * maxLogSize
            // Clamps the last chunk's end to the message length so substring never runs past the
            // end.
            end = if (end > message.length) message.length else end
            android.util.Log.e(tag, message.substring(start, end))
        }
    }

    /**
     * Battery and permission are read separately for each routine; a null context yields level 0
     * and permission "no".
     */
    fun logViewAction(rootClass: Class<Any>, view: View, context: Context?) {
        try {
            logActionToFirebase(rootClass,view,readBattery(context),locationPermission(context))

            logActionToYandexMetrica(rootClass,view,readBattery(context),locationPermission(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun readBattery(context: Context?): Int {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // Intent without subscribing, or null if there is none.
        val batteryStatus = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Returns the raw EXTRA_LEVEL value, not scaled by EXTRA_SCALE; -1 when the extra is
        // missing and 0 when there is no context or Intent.
        return batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL,-1) ?: 0
    }

    private fun locationPermission(context: Context?): String {
        // Reports "always" only when fine location is granted; coarse-only access or a null
        // context both give "no".
        return if(context==null)
            "no"
        else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)
            "always"
        else
            "no"
    }

    // Collects the event parameters; they are not sent anywhere
    private fun logActionToYandexMetrica(rootClass: Class<Any>, view: View, chargeLevel: Int, locationPermission: String) {
        try {
            val map = HashMap<String,Any?>()
            map["screen"] = rootClass.simpleName
            map["sessionIdentifier"] = Process.myPid().toString()
            map["locationAccess"] = locationPermission
            map["chargeLevel"] = chargeLevel
            map["code"] = Storage.code ?: 0
            map["source"] = "user"
            map["control"] = view.javaClass.simpleName
            map["controlName"] = view.getName()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logActionToFirebase(rootClass: Class<Any>, view: View, chargeLevel: Int, locationPermission: String) {
        try {
            // All values go in as strings, so code becomes "0" when Storage.code is null and a
            // missing battery level becomes "-1".
            val params = bundleOf(
                "screen" to rootClass.simpleName,
                "sessionIdentifier" to Process.myPid().toString(),
                "code" to (Storage.code ?: 0).toString(),
                "chargeLevel" to chargeLevel.toString(),
                "locationAccess" to locationPermission,
                "source" to "user",
                "control" to view.javaClass.simpleName,
                "controlName" to view.getName()
                )
            // Logged as event "action", the same name the manual variant uses, so the two differ
            // only in how controlName is obtained.
            TrackerApp.getInstance().firebaseAnalytics.logEvent("action", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as logViewAction, but the caller supplies controlName instead of deriving it from
     * the view.
     */
    fun logViewActionManual(rootClass: Class<Any>, view: View, controlName:String, context: Context?) {
        try {
            logActionManualToFirebase(rootClass,view,controlName,readBattery(context),locationPermission(context))

            logActionManualToYandexMetrica(rootClass,view,controlName,readBattery(context),locationPermission(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Collects the event parameters; they are not sent anywhere
    private fun logActionManualToYandexMetrica(rootClass: Class<Any>, view: View, name: String, chargeLevel: Int, locationPermission: String) {
        try {
            val map = HashMap<String,Any?>()
            map["screen"] = rootClass.simpleName
            map["sessionIdentifier"] = Process.myPid().toString()
            map["locationAccess"] = locationPermission
            map["chargeLevel"] = chargeLevel
            map["code"] = Storage.code ?: 0
            map["source"] = "user"
            map["control"] = view.javaClass.simpleName
            map["controlName"] = name
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logActionManualToFirebase(rootClass: Class<Any>, view: View, name: String, chargeLevel: Int, locationPermission: String) {
        try {
            val params = bundleOf(
                "screen" to rootClass.simpleName,
                "sessionIdentifier" to Process.myPid().toString(),
                "code" to (Storage.code ?: 0).toString(),
                "chargeLevel" to chargeLevel.toString(),
                "locationAccess" to locationPermission,
                "source" to "user",
                "control" to view.javaClass.simpleName,
                "controlName" to name
            )
            TrackerApp.getInstance().firebaseAnalytics.logEvent("action", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the view-action entry points, the caller supplies charge level and location access,
     * so no Context is needed.
     */
    fun logScreen(screen: Class<Any>, chargeLevel: Int, locationAccess: String) {
        try {
            logScreenToFirebase(screen,chargeLevel,locationAccess)
            logScreenToYandexMetrica(screen,chargeLevel,locationAccess)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Collects the screen parameters; they are not sent anywhere
    private fun logScreenToYandexMetrica(screen: Class<Any>, chargeLevel: Int, locationAccess: String) {
        try {
            val map = HashMap<String,Any?>()
            map["name"] = screen.simpleName
            map["sessionIdentifier"] = Process.myPid().toString()
            map["locationAccess"] = locationAccess
            map["chargeLevel"] = chargeLevel
            map["code"] = Storage.code ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logScreenToFirebase(screen: Class<Any>, chargeLevel: Int, locationAccess: String) {
        // Has no try block of its own: an exception here reaches logScreen's catch, and the second
        // routine is then skipped.
        val params = bundleOf(
            "screen" to screen.simpleName,
            "code" to (Storage.code ?: 0).toString(),
            "chargeLevel" to chargeLevel.toString(),
            "locationAccess" to locationAccess,
            "sessionIdentifier" to Process.myPid().toString()
        )
        // Logged as event "screen", with the class name under key "screen" while the local map
        // uses "name".
        TrackerApp.getInstance().firebaseAnalytics.logEvent("screen", params)
    }
}
