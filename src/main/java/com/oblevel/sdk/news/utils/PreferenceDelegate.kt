/*
 * Kotlin property delegate that ties a property to one key in SdkGlobals.sharedPreferences. On
 * reads the type is chosen from defaultValue, and on writes from the assigned value. Only Long,
 * String, Int, Boolean and Float are handled; anything else, including a null value, throws
 * IllegalArgumentException.
 */
package com.oblevel.sdk.news.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(
    private val name: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {
    /**
     * The unchecked cast holds because each branch reads the same type as defaultValue; if the key
     * holds a value of another type, the SharedPreferences getter throws ClassCastException
     * instead.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val preferences = SdkGlobals.sharedPreferences
        return when (defaultValue) {
            is Long ->
                preferences.getLong(name, defaultValue)

            is String ->
                preferences.getString(name, defaultValue)

            is Int ->
                preferences.getInt(name, defaultValue)

            is Boolean ->
                preferences.getBoolean(name, defaultValue)

            is Float ->
                preferences.getFloat(name, defaultValue)

            else ->
                throw IllegalArgumentException("This type can be saved into Preferences")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The first apply is Kotlin's scope function on the editor, and the trailing apply() saves
        // asynchronously, while getValue sees the new value at once.
        SdkGlobals.sharedPreferences.edit().apply {
            when (value) {
                is Long ->
                    putLong(name, value)

                is String ->
                    putString(name, value)

                is Int ->
                    putInt(name, value)

                is Boolean ->
                    putBoolean(name, value)

                is Float ->
                    putFloat(name, value)

                else ->
                    throw IllegalArgumentException("This type can be saved into Preferences")
            }
        }.apply()
    }
}
