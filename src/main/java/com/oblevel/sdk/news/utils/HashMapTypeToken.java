/*
 * Gson type token that captures HashMap<String, Object> for deserializing generic maps.
 */
package com.oblevel.sdk.news.utils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class HashMapTypeToken extends TypeToken<HashMap<String, Object>> {}
