/*
 * Reads and writes RootConfig as a JSON object with snake_case keys. fromJson reads the keys in
 * any order and skips unknown ones. It records in a bit mask which of the seven properties it
 * found. With every property present it calls the primary constructor. Otherwise it passes the
 * mask to a defaults constructor, found by reflection and cached, so each missing property takes
 * its declared default. toJson always writes all seven keys in a fixed order.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RootConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RootConfig>() {
  /**
   * Key order sets the index that selectName returns, and each index matches one branch and one
   * mask bit in fromJson, so reordering these breaks the mapping.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of(
      "schema_version",
      "version",
      "global",
      "native_advanced",
      "interstitial",
      "rewarded",
      "banner",
    )

  /**
   * Shared by schema_version and version.
   */
  private val intAdapter: JsonAdapter<Int> =
    moshi.adapter(Int::class.java, emptySet(), "schemaVersion")

  private val globalConfigAdapter: JsonAdapter<GlobalConfig> =
    moshi.adapter(GlobalConfig::class.java, emptySet(), "global")

  /**
   * One adapter serves all four format sections: native_advanced, interstitial, rewarded and
   * banner.
   */
  private val formatConfigAdapter: JsonAdapter<FormatConfig> =
    moshi.adapter(FormatConfig::class.java, emptySet(), "nativeAdvanced")

  /**
   * Caches the reflective constructor lookup; if two threads race, both look up the same
   * constructor and either result works.
   */
  @Volatile
  private var constructorRef: Constructor<RootConfig>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "RootConfig" + ")"

  override fun fromJson(reader: JsonReader): RootConfig {
    // Starts at 0 only to fill the slot: when the key is absent its mask bit stays set and the
    // defaults constructor uses 1 instead.
    var schemaVersion: Int? = 0
    reader.beginObject()
    // Bit i set means the property at option index i was not seen; all bits start set.
    var mask = -1
    var version: Int? = 0
    var global: GlobalConfig? = null
    var nativeAdvanced: FormatConfig? = null
    var interstitial: FormatConfig? = null
    var rewarded: FormatConfig? = null
    var banner: FormatConfig? = null
    while (reader.hasNext()) {
      // Returns the option index, or -1 for an unknown key, whose name and value are then skipped;
      // a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null fails here rather than falling back to the default.
          schemaVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("schemaVersion", "schema_version", reader)
          mask = mask and 1.inv()
        }
        1 -> {
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
          mask = mask and 2.inv()
        }
        2 -> {
          global = globalConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("global", "global", reader)
          mask = mask and 4.inv()
        }
        3 -> {
          nativeAdvanced = formatConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nativeAdvanced", "native_advanced", reader)
          mask = mask and 8.inv()
        }
        4 -> {
          interstitial = formatConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("interstitial", "interstitial", reader)
          mask = mask and 0x10.inv()
        }
        5 -> {
          rewarded = formatConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewarded", "rewarded", reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          banner = formatConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("banner", "banner", reader)
          mask = mask and 0x40.inv()
        }
      }
    }
    reader.endObject()
    // Every property was present: call the primary constructor directly.
    if (mask == -128) {
      return RootConfig(
        schemaVersion = schemaVersion as Int,
        version = version as Int,
        global = global as GlobalConfig,
        nativeAdvanced = nativeAdvanced as FormatConfig,
        interstitial = interstitial as FormatConfig,
        rewarded = rewarded as FormatConfig,
        banner = banner as FormatConfig,
      )
    }
    // Otherwise use the synthetic defaults constructor with the missing-field mask.
    val localConstructor: Constructor<RootConfig> =
      this.constructorRef
        ?: RootConfig::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          GlobalConfig::class.java,
          FormatConfig::class.java,
          FormatConfig::class.java,
          FormatConfig::class.java,
          FormatConfig::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
    // Example: input {"version": 3} gives mask -1 and ~2 = -3, so bit 1 is clear and bits 0 and 2
    // to 6 are set; schemaVersion and the five config objects take their defaults, and version is
    // 3.
    return localConstructor.newInstance(
      schemaVersion,
      version,
      global,
      nativeAdvanced,
      interstitial,
      rewarded,
      banner,
      mask,
      null,
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: RootConfig?,
  ) {
    if (value_ == null) {
      // The adapter does not accept null values, so callers must wrap it in nullSafe() to write a
      // nullable RootConfig.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("schema_version")
    intAdapter.toJson(writer, value_.schemaVersion)
    writer.name("version")
    intAdapter.toJson(writer, value_.version)
    writer.name("global")
    globalConfigAdapter.toJson(writer, value_.global)
    writer.name("native_advanced")
    formatConfigAdapter.toJson(writer, value_.nativeAdvanced)
    writer.name("interstitial")
    formatConfigAdapter.toJson(writer, value_.interstitial)
    writer.name("rewarded")
    formatConfigAdapter.toJson(writer, value_.rewarded)
    writer.name("banner")
    formatConfigAdapter.toJson(writer, value_.banner)
    writer.endObject()
  }
}
