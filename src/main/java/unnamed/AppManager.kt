/*
 * Holds one shared list of activities, which BaseActivity fills in onCreate and empties in
 * onDestroy; clearAll finishes everything still listed.
 */
package unnamed

import android.app.Activity

/** Keeps the open activities so that they can all be finished at once. */
class AppManager private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun clearAll() {
        // Iterates over a copy, so the loop is unaffected if removeActivity changes the list.
        activities.toList().forEach { it.finish() }
        // Cleared at once, because each activity's onDestroy runs later than its finish call.
        activities.clear()
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
