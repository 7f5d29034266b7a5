/*
 * Converts enum constants to and from their numeric value for Gson. Serializing writes the value
 * as a JSON number. Deserializing looks for the constant with an equal value in a map that is
 * built from the enum's constants on the first call.
 */
package com.oblevel.sdk.news.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class EnumByNumberValueAdapter<T, R> : JsonDeserializer<T>, JsonSerializer<T>
        where T : Enum<T>, T : HasValue<R>, R : Number {

    private var constantsByValue: Map<R, T>? = null

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): T? {
        constantsByValue = constantsByValue ?: run {
            (type as Class<T>)
                    .enumConstants
                    ?.associateBy { t -> t.value }
        }
        // Values are compared as doubles, so JSON 2.0 matches an Int value of 2. A number that
        // matches no constant gives null.
        return constantsByValue?.entries?.firstOrNull { it.key.toDouble() == json.asDouble }?.value
    }

    override fun serialize(src: T, type: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }

}
