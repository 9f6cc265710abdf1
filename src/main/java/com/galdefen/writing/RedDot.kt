/*
 * Bundles two counts and a flag as one value with data-class equality.
 */
package com.galdefen.writing

data class RedDot(val bookSize: Int,val myCoursIngSize:Int,val myCoursIng:Boolean)
