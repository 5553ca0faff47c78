/*
 * Fills the AppInput fields (location id, landscape id, date, time, live flag and the
 * default-launch flag) from an Android intent. An explicit location extra is checked first. For a
 * VIEW intent with usable data and no location extra, the data string is tried first as JSON with
 * a geoname id and then as an http weather URL with a location_id query parameter. If the data was
 * not JSON and is not a web address or local path, the intent URI may become the landscape id,
 * depending on its scheme. Notification categories are logged to analytics, and the remaining
 * extras are then read.
 */
package app.test

import analytics.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import host.AppHost
import java.util.regex.Pattern
import json.JsonUtil
import core.Logger
import main.AppInput
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.file.FileUtil
import storage.DocumentResolver
import time.TimeUtil
import yo.activity.YoActivityInputException
import yo.lib.mp.model.location.LocationId

class IntentLandscapeParser : AppInput() {
  @Throws(YoActivityInputException::class)
  fun parseIntent(intent: Intent) {
    val action = intent.action
    var dataString = intent.dataString
    locationId = intent.getStringExtra("locationId")
    // A location id passed as an extra must be "#"-prefixed or a geonames id
    if (locationId != null && !(locationId!!.startsWith("#") || locationId!!.startsWith("gn:"))) {
      throw IllegalStateException("gn missing, id=" + locationId)
    }
    var landscapeJson: JSONObject? = null
    // The literal data string "error" is skipped like a missing one, so neither location nor
    // landscape parsing runs for it.
    if (action == "android.intent.action.VIEW" && dataString != null && dataString != "error") {
      if (locationId == null) {
        try {
          // If the data is not JSON, the catch leaves landscapeJson null, and that null is what
          // later lets the URI be tried as a landscape.
          landscapeJson = JSONObject(dataString)
          val geonameId = JsonUtil.getStringOrNull(landscapeJson, "geoname_id")
          locationId = geonameId
          // A bare id such as "12345" is passed through normalizeIdOrNull, while "gn:12345" is
          // kept as is; a null result falls through to the URL check below.
          if (geonameId != null && !geonameId.startsWith("gn:")) {
            locationId = LocationId.normalizeIdOrNull(geonameId)
          }
        } catch (e: JSONException) {
          landscapeJson = null
        }
        if (locationId == null) {
          if (dataString!!.indexOf("http://") != -1) {
            val uri = Uri.parse(dataString)
            val matcher = weatherUrlPattern.matcher(dataString!!)
            if (matcher.matches()) {
              locationId = uri.getQueryParameter("location_id")
              if (locationId != null && !locationId!!.startsWith("gn:")) {
                throw IllegalStateException("gn missing, id=" + locationId)
              }
            }
          }
        }
      }
      if (landscapeJson == null) {
        // Only strings that start with a web scheme or are local paths are dropped, so they never
        // become landscape ids.
        if (dataString!!.indexOf("http://") == 0 || dataString!!.indexOf("https://") == 0 || FileUtil.isLocalPath(dataString)) {
          dataString = null
        }
        if (dataString != null) {
          Logger.infoFormat("YoActivityInput", "parse: view %s", dataString)
          val uri = checkNotNull(intent.data)
          val scheme = uri.scheme
          if (scheme != null && scheme.startsWith("file")) {
            setLandscapeId(uri.toString())
          }
          if (scheme != null && scheme.startsWith("content")) {
            // The document is resolved even when the ".yla" check below succeeds without using it.
            val doc = DocumentResolver.resolve(uri.toString())
            // Content URIs ending in ".yla" are accepted without looking at the resolved document;
            // otherwise a null resolution clears the landscape id and aborts parsing with the
            // exception.
            if (uri.lastPathSegment != null && uri.lastPathSegment!!.endsWith(".yla")) {
              setLandscapeId(uri.toString())
            } else if (doc == null) {
              setLandscapeId(null)
              throw YoActivityInputException("Can not open uri")
            } else if (doc.isFile() || doc.isDirectory()) {
              setLandscapeId(uri.toString())
            }
          }
        }
      }
    }
    // Both categories can be present, and each one logs its own event.
    if (intent.hasCategory("rain_notification") || intent.hasCategory("temperature_leap_notification")) {
      if (intent.hasCategory("rain_notification")) {
        AnalyticsTracker.instance.logEvent("morning_rain_notification_app_opened", null)
      }
      if (intent.hasCategory("temperature_leap_notification")) {
        AnalyticsTracker.instance.logEvent("temperature_leap_notification_app_opened", null)
      }
      if (locationId != null) {
        // The home location's concrete id is replaced by "#home", which the default-launch test
        // below also accepts.
        val homeId = AppHost.getInstance().getModel().getLocationManager().resolveHomeId()
        if (locationId == homeId) {
          locationId = "#home"
        }
      }
    }
    date = TimeUtil.parseDate(intent.getStringExtra("date"))
    time = TimeUtil.parseTime(intent.getStringExtra("time"))
    live = intent.getBooleanExtra("live", false)
    // A plain launch: main action, home location, no date, time, landscape or origin
    isDefaultLaunch = (action == Intent.ACTION_MAIN || action == null) && ("#home" == locationId || locationId == null) && TimeUtil.isUnset(time) && TimeUtil.isUnset(date) && getLandscapeId() == null && intent.getStringExtra("origin") == null
  }

  companion object {
    private val weatherUrlPattern: Pattern = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE)
  }
}
