/*
 * Converts NetworksConfig to and from a JSON object whose only recognized key is ironsource, and
 * passes the nested object to the IronSourceConfig adapter from Moshi. A mask bit records whether
 * the key was read. If it was, the primary constructor is used; if it was absent, the cached
 * reflective constructor supplies the default null.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [NetworksConfig].
 */
class NetworksConfigJsonAdapter(moshi: Moshi) : JsonAdapter<NetworksConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("ironsource")

    private val nullableIronSourceConfigAdapter: JsonAdapter<IronSourceConfig?> =
        moshi.adapter(IronSourceConfig::class.java, emptySet(), "ironsource")

    @Volatile
    private var constructorRef: Constructor<NetworksConfig>? = null

    /**
     * 36 = 21 characters of prefix + 14 for NetworksConfig + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("NetworksConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): NetworksConfig {
        var ironsource: IronSourceConfig? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null is allowed here and clears the bit just as an object does, so in
                    // both cases the key counts as present.
                    ironsource = nullableIronSourceConfigAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
            }
        }
        reader.endObject()
        // Once the key is read the mask is -2. An absent key leaves it at -1, the only value that
        // reaches the code below.
        if (mask == 0x1.inv()) {
            return NetworksConfig(ironsource)
        }
        // The missing field is filled in by the synthetic defaults constructor.
        val localConstructor: Constructor<NetworksConfig> = this.constructorRef
            ?: NetworksConfig::class.java.getDeclaredConstructor(
                IronSourceConfig::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(ironsource, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: NetworksConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ironsource")
        nullableIronSourceConfigAdapter.toJson(writer, value.ironsource)
        writer.endObject()
    }
}
