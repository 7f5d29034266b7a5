/*
 * Reads a source field that arrives either as a plain string or as an object whose only property
 * is name, and returns that name. Any other token is skipped and read as an empty string. Writing
 * throws UnsupportedOperationException.
 */
package com.oblevel.sdk.news.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.google.gson.stream.MalformedJsonException

class SourceTypeAdapter : TypeAdapter<String>() {

    override fun read(`in`: JsonReader): String {
        return when (`in`.peek()) {
            JsonToken.STRING -> `in`.nextString()
            JsonToken.BEGIN_OBJECT -> {
                `in`.beginObject()
                val propertyName = `in`.nextName()
                // Only a single name property is accepted; an object with more properties makes
                // endObject fail.
                if (propertyName != "name") throw MalformedJsonException("Unexpected property: $propertyName")
                val name = `in`.nextString()
                `in`.endObject()
                name
            }
            else -> "".also { `in`.skipValue() }
        }
    }

    override fun write(out: JsonWriter, value: String?) {
        throw UnsupportedOperationException()
    }
}
