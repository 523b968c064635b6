@file:JvmName("JsonArrays")

package app.json

import org.json.JSONArray
import org.json.JSONObject

/** The elements of a JSON array of objects, in order. */
fun JSONArray.mapObjects(): List<JSONObject> = List(length()) { getJSONObject(it) }
