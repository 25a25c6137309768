/*
 * Same request and drawing as the load page, asking for the pv series instead.
 */
package com.bralalin.solarapp.View

/** The PV page: the plant's production over the day. */
class TrendGridGraphActivity : TrendGraphActivity() {
    override val series = "pv"
}
