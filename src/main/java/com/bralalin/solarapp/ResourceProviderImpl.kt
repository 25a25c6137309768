/*
 * Answers each lookup from the resources of the Context it was given.
 */
package com.bralalin.solarapp

import android.content.Context

class ResourceProviderImpl(private val context: Context) : ResourceProvider {
    override fun getString(id: Int): String = context.getString(id)
}
