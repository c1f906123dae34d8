/*
 * Reads and writes UnitDef as a JSON object with the keys "type" and "unit", handing each value to
 * an adapter taken from the Moshi instance at construction. Reading accepts keys in any order and
 * skips unknown ones. It builds UnitDef only after the object closes, and fails if "type" is
 * missing or null, while "unit" may be missing or null. Writing always emits both keys in that
 * order.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnitDefJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnitDef>() {
   /**
    * The position of each name fixes what selectName returns: 0 for "type", 1 for "unit", and -1
    * for any other key.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("type", "unit")

   private val networkTypeAdapter: JsonAdapter<NetworkType> = moshi.adapter<NetworkType>(NetworkType::class.java, emptySet(), "type")

   private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "unit")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UnitDef").append(')') }

  override fun fromJson(reader: JsonReader): UnitDef {
    var localType: NetworkType? = null
    var localUnit: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> localType = networkTypeAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("type", "type", reader)
        // A null or absent unit stays null without raising an error.
        1 -> localUnit = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    return UnitDef(
        type = localType ?: throw Util.missingProperty("type", "type", reader),
        unit = localUnit,
        )
  }

  override fun toJson(writer: JsonWriter, value_: UnitDef?) {
    // A null value is rejected rather than written as JSON null; only a nullSafe() wrapper writes
    // nulls.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    networkTypeAdapter.toJson(writer, value_.type)
    writer.name("unit")
    nullableStringAdapter.toJson(writer, value_.unit)
    writer.endObject()
  }
}
