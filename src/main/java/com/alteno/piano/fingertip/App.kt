/*
 * Keeps the running Application in a static field that onCreate sets.
 */
package com.alteno.piano.fingertip

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }
}
