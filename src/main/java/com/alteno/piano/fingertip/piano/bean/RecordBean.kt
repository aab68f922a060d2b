/*
 * Holds one recording's file path, mutable so a rename can update it in place.
 */
package com.alteno.piano.fingertip.piano.bean

data class RecordBean(var path: String)
