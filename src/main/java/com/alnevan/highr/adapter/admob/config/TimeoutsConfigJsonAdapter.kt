/*
 * Reads and writes TimeoutsConfig as a JSON object with candidate_ms and global_ms keys. fromJson
 * skips unknown keys and tracks which of the two keys appeared in a two-bit mask. When both appear
 * it calls the primary constructor; otherwise it uses a cached reflective defaults constructor
 * with the mask. toJson always writes both keys, including nulls.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimeoutsConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TimeoutsConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("candidate_ms", "global_ms")

  /**
   * A nullable adapter, so JSON null is accepted for either key instead of throwing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
    moshi.adapter(Long::class.javaObjectType, emptySet(), "candidateMs")

  @Volatile
  private var constructorRef: Constructor<TimeoutsConfig>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "TimeoutsConfig" + ")"

  override fun fromJson(reader: JsonReader): TimeoutsConfig {
    reader.beginObject()
    var candidateMs: Long? = null
    var globalMs: Long? = null
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null still clears the bit; since the default is also null, the resulting
          // value is the same as when the key is missing.
          candidateMs = nullableLongAdapter.fromJson(reader)
          mask = mask and 1.inv()
        }
        1 -> {
          globalMs = nullableLongAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
      }
    }
    reader.endObject()
    // Both low bits cleared turns -1 into ...11111100, which is -4.
    if (mask == -4) {
      return TimeoutsConfig(
        candidateMs = candidateMs,
        globalMs = globalMs,
      )
    }
    val localConstructor: Constructor<TimeoutsConfig> =
      this.constructorRef
        ?: TimeoutsConfig::class.java.getDeclaredConstructor(
          Long::class.javaObjectType,
          Long::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
    // Example: input {"global_ms": 500} gives mask -3, so candidateMs takes its null default and
    // globalMs is 500.
    return localConstructor.newInstance(
      candidateMs,
      globalMs,
      mask,
      null,
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: TimeoutsConfig?,
  ) {
    // Writing a null TimeoutsConfig needs the adapter wrapped in nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("candidate_ms")
    nullableLongAdapter.toJson(writer, value_.candidateMs)
    writer.name("global_ms")
    nullableLongAdapter.toJson(writer, value_.globalMs)
    writer.endObject()
  }
}
