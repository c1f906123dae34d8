/*
 * Converts FormatConfig to and from a JSON object with the keys enabled, placement_mode_mapping
 * and placements. Each value goes through a child adapter that is taken from the Moshi instance
 * once, when this adapter is built. fromJson walks the object's keys, keeps the values it finds
 * and records in a bit mask which keys appeared. It then calls either the primary constructor or
 * Kotlin's default-argument constructor to fill in the rest. toJson writes all three keys in a
 * fixed order.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [FormatConfig].
 */
class FormatConfigJsonAdapter(moshi: Moshi) : JsonAdapter<FormatConfig>() {

    /**
     * Name indices 0, 1 and 2 must match the branches of the when in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("enabled", "placement_mode_mapping", "placements")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "enabled")

    private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.javaObjectType,
                Int::class.javaObjectType
            ),
            emptySet(),
            "placementModeMapping"
        )

    private val mapOfStringListOfUnitDefAdapter: JsonAdapter<Map<String, List<UnitDef>>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.javaObjectType,
                Types.newParameterizedType(
                    List::class.java,
                    UnitDef::class.java
                )
            ),
            emptySet(),
            "placements"
        )

    /**
     * Looked up by reflection on the first read that lacks a key, then reused for later reads.
     */
    @Volatile
    private var constructorRef: Constructor<FormatConfig>? = null

    /**
     * Capacity 34 is the exact length: 21 characters of prefix, 12 for the name and one closing
     * parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FormatConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): FormatConfig {
        var enabled = false
        var placementModeMapping: Map<String, Int>? = null
        var placements: Map<String, List<UnitDef>>? = null
        // All bits start set, and each key found clears its own bit: 0x1 for enabled, 0x2 for
        // placement_mode_mapping and 0x4 for placements.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields in the
                    // JSON are ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null here throws because the property is a non-null
                    // Boolean; only an absent key falls back to the default true.
                    enabled =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "enabled",
                            "enabled",
                            reader
                        )
                    mask = mask and 0x1.inv()
                }

                1 -> {
                    placementModeMapping =
                        mapOfStringIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "placementModeMapping",
                            "placement_mode_mapping",
                            reader
                        )
                    mask = mask and 0x2.inv()
                }

                2 -> {
                    placements =
                        mapOfStringListOfUnitDefAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "placements",
                            "placements",
                            reader
                        )
                    mask = mask and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // Example: with only enabled present, the mask is -1 with bit 0 cleared, which is -2 and
        // not ~0x7 (-8), so the defaults path runs. The still-set bits 1 and 2 make both maps
        // default to empty. If enabled is absent, bit 0 stays set and the constructor uses true
        // instead of the placeholder false held in the local.
        if (mask == 0x7.inv()) {
            // Every field was present, so the primary constructor can be called directly.
            return FormatConfig(enabled, placementModeMapping!!, placements!!)
        }
        // Missing fields are filled in by the synthetic defaults constructor, driven by the mask.
        val localConstructor: Constructor<FormatConfig> = this.constructorRef
            ?: FormatConfig::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Map::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter. Maps passed in as null are not used,
        // because their set bits tell the constructor to apply the defaults instead.
        return localConstructor.newInstance(
            enabled,
            placementModeMapping,
            placements,
            mask,
            null
        )
    }

    /**
     * A null value is rejected rather than written as JSON null; wrapping the adapter with
     * nullSafe() handles null before this method is reached.
     */
    override fun toJson(writer: JsonWriter, value: FormatConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("placement_mode_mapping")
        mapOfStringIntAdapter.toJson(writer, value.placementModeMapping)
        writer.name("placements")
        mapOfStringListOfUnitDefAdapter.toJson(writer, value.placements)
        writer.endObject()
    }
}
