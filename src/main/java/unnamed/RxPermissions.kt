package unnamed

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits true at once when the permission is already held. Otherwise the system request is
     * launched through the activity's result registry, and the answer that comes back through
     * the activity's onRequestPermissionsResult is emitted once.
     */
    fun request(permission: String): Observable<Boolean> {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true)
        }
        val subject = PublishSubject.create<Boolean>()
        lateinit var launcher: ActivityResultLauncher<String>
        launcher = activity.activityResultRegistry.register(
            "RxPermissions#" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            launcher.unregister()
            subject.onNext(granted)
            subject.onComplete()
        }
        launcher.launch(permission)
        return subject
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
