/*
 * Converts IronSourceConfig to and from a JSON object with the single key app_key, which is read
 * and written through a nullable String adapter. fromJson keeps the value and a mask bit for
 * whether the key appeared. It then picks either the primary constructor or the cached
 * default-argument constructor.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [IronSourceConfig].
 */
class IronSourceConfigJsonAdapter(moshi: Moshi) : JsonAdapter<IronSourceConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("app_key")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "appKey")

    @Volatile
    private var constructorRef: Constructor<IronSourceConfig>? = null

    /**
     * 38 = 21 characters of prefix + 16 for IronSourceConfig + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("IronSourceConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): IronSourceConfig {
        var appKey: String? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null is accepted here, unlike for the non-null fields of
                    // the other configs. It still clears the bit, so the key counts as present.
                    appKey = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
            }
        }
        reader.endObject()
        if (mask == 0x1.inv()) {
            return IronSourceConfig(appKey)
        }
        // The missing field is filled in by the synthetic defaults constructor.
        val localConstructor: Constructor<IronSourceConfig> = this.constructorRef
            ?: IronSourceConfig::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Reached only when app_key was absent; mask -1 makes the constructor use the default
        // null.
        return localConstructor.newInstance(appKey, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: IronSourceConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_key")
        nullableStringAdapter.toJson(writer, value.appKey)
        writer.endObject()
    }
}
