/*
 * Copies a JSONObject's entries into an Android BaseBundle, choosing each put call from the key or
 * from the value's runtime type. Three provisioning keys are handled specially: the Wi-Fi SSID is
 * quoted, admin extras become a nested PersistableBundle filled by this same method, and the admin
 * component is stored as a parsed ComponentName. Every other value must be a Boolean, Double, Int,
 * Long or String.
 */
package app.settings

import android.content.ComponentName
import android.os.BaseBundle
import android.os.Bundle
import android.os.PersistableBundle
import org.json.JSONException
import org.json.JSONObject

object BundleJsonHolder {

    val writer = JsonBundleWriter()

    class JsonBundleWriter {
        @Throws(JSONException::class)
        fun putJsonIntoBundle(bundle: BaseBundle, json: JSONObject) {
            var ssid: String
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = json.get(key)
                when {
                    key == "android.app.extra.PROVISIONING_WIFI_SSID" -> {
                        val rawSsid = value as String
                        // The SSID is stored in quotes unless it already has them
                        if (!rawSsid.startsWith("\"") && !rawSsid.endsWith("\"")) {
                            // For example, MyNet is stored with surrounding quotes, while a value
                            // with a quote at either end is stored unchanged.
                            ssid = "\"$rawSsid\""
                        } else {
                            ssid = rawSsid
                        }
                        bundle.putString(key, ssid)
                    }
                    key == "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE" -> {
                        val extras = PersistableBundle()
                        // The nested object is copied under the same rules into a fresh
                        // PersistableBundle, which is then attached as a Parcelable. This cast
                        // requires the outer bundle to be a Bundle.
                        putJsonIntoBundle(extras, value as JSONObject)
                        (bundle as Bundle).putParcelable(key, extras)
                    }
                    key == "android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME" -> {
                        // Parses a flattened "package/class" string into a ComponentName.
                        val componentName = ComponentName.unflattenFromString(value as String)
                        (bundle as Bundle).putParcelable("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME",
                            componentName)
                    }
                    value is Boolean -> {
                        bundle.putBoolean(key, value)
                    }
                    value is Double -> {
                        bundle.putDouble(key, value)
                    }
                    value is Int -> {
                        bundle.putInt(key, value)
                    }
                    value is Long -> {
                        bundle.putLong(key, value)
                    }
                    value is String -> {
                        bundle.putString(key, value)
                    }
                    else -> throw JSONException("Unsupported value for key: $key")
                }
            }
        }
    }
}
