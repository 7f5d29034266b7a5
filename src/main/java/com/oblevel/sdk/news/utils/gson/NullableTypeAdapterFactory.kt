/*
 * Wraps the next Gson adapter for Kotlin classes so that, after an object is read, any
 * non-nullable property still holding null raises a JsonParseException that names that property.
 * For types without Kotlin metadata the factory returns null, so Gson moves on to its other
 * factories. Writing is passed through unchanged.
 */
package com.oblevel.sdk.news.utils.gson

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

internal class NullableTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val delegateAdapter = gson.getDelegateAdapter(this, type)
        val clazz = type.rawType

        // Only Kotlin classes carry the kotlin.Metadata annotation
        return if (clazz.declaredAnnotations.any { it.annotationClass.qualifiedName == "kotlin.Metadata" }) {
            object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    return delegateAdapter.write(out, value)
                }

                override fun read(input: JsonReader): T {
                    val value = delegateAdapter.read(input)
                    if (value != null) {
                        type.rawType.kotlin.memberProperties.forEach { member ->
                            if (!member.returnType.isMarkedNullable && (member as KProperty1<Any, *>).get(value) == null) {
                                throw JsonParseException("Value of non-nullable member [${member.name}] cannot be null")
                            }
                        }
                    }
                    return value
                }
            }
        } else {
            null
        }
    }
}
