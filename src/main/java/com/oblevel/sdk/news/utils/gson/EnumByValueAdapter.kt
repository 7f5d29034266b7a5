/*
 * Converts enum constants to and from their string value for Gson. Serializing writes the value as
 * a JSON string. Deserializing looks the string up in a map built from the enum's constants on the
 * first call.
 */
package com.oblevel.sdk.news.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class EnumByValueAdapter<T> : JsonDeserializer<T>, JsonSerializer<T> where T : Enum<T>, T : HasValue<String> {

    private var constantsByValue: Map<String, T>? = null

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): T? {
        constantsByValue = constantsByValue ?: run {
            (type as Class<T>)
                    .enumConstants
                    ?.associateBy { t -> t.value }
        }

        // A string that matches no constant returns null instead of throwing.
        return constantsByValue?.get(json.asString)
    }

    override fun serialize(src: T, type: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }

}
