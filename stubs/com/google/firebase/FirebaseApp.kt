// Stand-in for Firebase's FirebaseApp (not served here): only what the app calls.
package com.google.firebase

import android.content.Context

/**
 * Ignores the context, which real Firebase uses to load its options from resources.
 */
object FirebaseApp {
    /** The in-memory database needs no set-up: the app is ready at once. */
    @Suppress("UNUSED_PARAMETER")
    fun initializeApp(context: Context) = this
}
