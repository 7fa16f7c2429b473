/*
 * Reads and writes one private preferences file through the global context. Writes go through
 * putBase, and reads go through typed getters with defaults.
 */
package com.brasaza.app.enterprise.baselibrary.other

import android.content.Context
import android.content.SharedPreferences

/**
 * 应用的 SharedPreferences 读写
 */
object SharedPreferencesUtil {

    private const val FILE_NAME = "app_preferences"

    /**
     * The file is looked up again on each access, so GlobalContextProvider must be ready before
     * the first call.
     */
    private val preferences: SharedPreferences
        get() = GlobalContextProvider.globalContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Stores a String, Int, Long, Float or Boolean under the key; any other type stores nothing.
     */
    fun putBase(key: String, value: Any): Boolean {
        val editor = preferences.edit()
        // The type is chosen at run time. For example, putBase("k", 1.5) is a Double, so it falls
        // to else and returns false without writing.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> return false
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit()
    }

    fun getString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)
}
