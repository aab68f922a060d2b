/*
 * Holds one note; isSelected is mutable so the highlight can change in place.
 */
package com.alteno.piano.fingertip.piano.bean

data class GuitarNoteBean(val id: Int, val name: String, var isSelected: Boolean)
