/*
 * Converts GlobalConfig to and from a JSON object whose only recognized key is networks, and hands
 * the nested value to the NetworksConfig adapter from Moshi. A mask records whether the key was
 * seen. When it was, the primary constructor is used; otherwise a cached reflective constructor
 * supplies the default NetworksConfig().
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [GlobalConfig].
 */
class GlobalConfigJsonAdapter(moshi: Moshi) : JsonAdapter<GlobalConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("networks")

    private val networksConfigAdapter: JsonAdapter<NetworksConfig> =
        moshi.adapter(NetworksConfig::class.java, emptySet(), "networks")

    @Volatile
    private var constructorRef: Constructor<GlobalConfig>? = null

    /**
     * 34 = 21 characters of prefix + 12 for GlobalConfig + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("GlobalConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): GlobalConfig {
        var networks: NetworksConfig? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for networks throws because the property is non-null; only an
                    // absent key yields the default.
                    networks =
                        networksConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "networks",
                            "networks",
                            reader
                        )
                    mask = mask and 0x1.inv()
                }
            }
        }
        reader.endObject()
        // The mask goes from -1 to -2, which equals 0x1.inv(), once networks is read. If the key
        // never appeared it stays -1 and the defaults path runs.
        if (mask == 0x1.inv()) {
            return GlobalConfig(networks!!)
        }
        // The missing field is filled in by the synthetic defaults constructor.
        val localConstructor: Constructor<GlobalConfig> = this.constructorRef
            ?: GlobalConfig::class.java.getDeclaredConstructor(
                NetworksConfig::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Here the mask is always -1, which tells the constructor to build the default
        // NetworksConfig(); the null networks passed in is not used.
        return localConstructor.newInstance(networks, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: GlobalConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("networks")
        networksConfigAdapter.toJson(writer, value.networks)
        writer.endObject()
    }
}
