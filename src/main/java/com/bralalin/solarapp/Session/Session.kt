/*
 * Keeps one string under user_data in private SharedPreferences named session. Reading with a null
 * Context gives null. On writing, apply() updates memory at once and writes to disk in the
 * background.
 */
package com.bralalin.solarapp.Session

import android.content.Context

/** The signed-in user's data: the JSON text that sign-in stored, holding "token". */
class Session {
    private fun prefs(context: Context?) = context?.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun getUserData(context: Context?): String? = prefs(context)?.getString("user_data", null)

    fun setUserData(context: Context, userData: String) = prefs(context)!!.edit().putString("user_data", userData).apply()
}
