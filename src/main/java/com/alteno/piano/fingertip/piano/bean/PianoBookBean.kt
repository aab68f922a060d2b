/*
 * Pairs a book id with the drawable resource id shown for it.
 */
package com.alteno.piano.fingertip.piano.bean

data class PianoBookBean(val id: Int, val image: Int)
