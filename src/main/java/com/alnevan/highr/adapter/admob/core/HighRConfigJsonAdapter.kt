/*
 * Converts HighRConfig to and from a JSON object with the keys "network", "placement_id" and
 * "refresh_interval". fromJson collects values in any order, skips unknown keys, and rejects a
 * null or missing network or placement_id. A bit mask records whether "refresh_interval" appeared,
 * and that choice decides between calling the primary constructor directly and reflectively
 * calling the defaults constructor so the Kotlin default applies. toJson always writes all three
 * keys.
 */
package com.alnevan.highr.adapter.admob.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HighRConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HighRConfig>() {
   private val options: JsonReader.Options = JsonReader.Options.of("network", "placement_id", "refresh_interval")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "network")

   private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "refreshInterval")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("HighRConfig").append(')') }

  override fun fromJson(reader: JsonReader): HighRConfig {
    var localNetwork: String? = null
    var localPlacementId: String? = null
    var refreshInterval: Int? = null
    // Each set bit marks a parameter that was not read. All bits start set, and only bit 2, for
    // refresh_interval, is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> localNetwork = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("network", "network", reader)
        1 -> localPlacementId = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("placementId", "placement_id", reader)
        2 -> {
          refreshInterval = nullableIntAdapter.fromJson(reader)
          // 0xfffffffb is -1 with bit 2 cleared, that is -5. It marks refresh_interval as
          // supplied, even when its JSON value was null.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when refresh_interval was present, so every parameter has an explicit value
    // and no default is needed.
    if (mask0 == 0xfffffffb.toInt()) {
      return HighRConfig(
        network = localNetwork ?: throw Util.missingProperty("network", "network", reader),
        placementId = localPlacementId ?: throw Util.missingProperty("placementId", "placement_id", reader),
        refreshInterval = refreshInterval,
  )
    } else {
      // Absent optional values are filled in by the synthetic defaults constructor
      val localConstructor: Constructor<HighRConfig> = this.constructorRef
          ?: HighRConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Bit 2 is still set in the mask here, so refreshInterval takes its declared default of
      // null, and the trailing null fills the marker parameter.
      @Suppress("UNCHECKED_CAST")
      return localConstructor.newInstance(
        localNetwork ?: throw Util.missingProperty("network", "network", reader),
          localPlacementId ?: throw Util.missingProperty("placementId", "placement_id", reader),
          refreshInterval,
          mask0,
          null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: HighRConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("network")
    stringAdapter.toJson(writer, value_.network)
    writer.name("placement_id")
    stringAdapter.toJson(writer, value_.placementId)
    writer.name("refresh_interval")
    nullableIntAdapter.toJson(writer, value_.refreshInterval)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<HighRConfig>? = null
}
