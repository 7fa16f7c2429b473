/*
 * A closed set of three marker kinds, each a singleton object.
 */
package com.brasaza.app.enterprise.tlmap.model

/**
 * Being sealed, a when over MarkerType can be exhaustive without an else branch.
 */
sealed class MarkerType {
    object ALARM : MarkerType()
    object FREQUENT : MarkerType()
    object CUSTOM_POI : MarkerType()
}
