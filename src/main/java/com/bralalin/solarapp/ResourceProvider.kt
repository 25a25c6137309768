/*
 * Lets classes such as PlantInfoMapper look up labels without holding a Context.
 */
package com.bralalin.solarapp

import androidx.annotation.StringRes

/** String lookup for code that has no Context. */
interface ResourceProvider {
    fun getString(@StringRes id: Int): String
}
