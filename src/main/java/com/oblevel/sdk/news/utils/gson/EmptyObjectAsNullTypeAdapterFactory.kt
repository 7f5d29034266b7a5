/*
 * Reads JSON through the adapter Gson would otherwise use for the type, but first replaces an
 * empty JSON object with an empty list (when the raw type is List) or with null. A non-empty
 * object goes to the delegate, and writing passes straight through. For example, {} read as
 * List<String> gives an empty list, {} read as any other type gives null, and {"a":1} is parsed
 * normally.
 */
package com.oblevel.sdk.news.utils.gson

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * This adapter deals with the problem that the backend can send an empty object instead of null
 * or empty list.
 */
internal class EmptyObjectAsNullTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // The delegate is the adapter that comes after this factory, so calling it never loops
        // back here.
        val delegateAdapter = gson.getDelegateAdapter(this, type)

        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                return delegateAdapter.write(out, value)
            }

            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    // The whole object is consumed into a tree so that its entries can be counted,
                    // which leaves the reader past it. That is why the delegate parses the tree
                    // instead of the stream.
                    val json = gson.getAdapter(JsonElement::class.java).read(reader).asJsonObject
                    return if (json.entrySet().isEmpty()) {
                        if (type.rawType == List::class.java) {
                            listOf<Any>() as T?
                        } else {
                            null
                        }
                    } else {
                        delegateAdapter.fromJsonTree(json)
                    }
                }

                return delegateAdapter.read(reader)
            }
        }
    }
}
