package unnamed

import android.content.Context
import com.alteno.piano.fingertip.App
import com.alteno.piano.fingertip.piano.bean.RecordBean
import org.json.JSONArray

/**
 * Keeps the list of recordings across restarts: the paths are saved in SharedPreferences as a
 * JSON array string.
 */
object RecordStore {
    private const val PREFS_NAME = "record_store"
    private const val KEY_LIST = "record_list"

    private val prefs
        get() = App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getRecordList(): MutableList<RecordBean> {
        val list = mutableListOf<RecordBean>()
        val saved = prefs.getString(KEY_LIST, null) ?: return list
        try {
            val array = JSONArray(saved)
            for (i in 0 until array.length()) {
                list.add(RecordBean(array.getString(i)))
            }
        } catch (e: Exception) {
            list.clear()
        }
        return list
    }

    fun setList(list: List<RecordBean>) {
        val array = JSONArray()
        list.forEach { array.put(it.path) }
        prefs.edit().putString(KEY_LIST, array.toString()).apply()
    }
}
