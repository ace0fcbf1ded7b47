package app.switcher.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

import androidx.annotation.VisibleForTesting

import app.switcher.handler.e_2
import app.switcher.handler.f_2

object HandlerFactory {

    init {
        // Dispatcher on the main looper; null when it cannot be created
        val mainDispatcher: f_2? = runCatching {
            e_2(createHandler(Looper.getMainLooper()), null, false)
        }.getOrNull()
    }

    /**
     * Creates an asynchronous [Handler] for [looper]: `Handler.createAsync` on API 28+, else the
     * hidden `(Looper, Handler.Callback, boolean)` constructor found by reflection, falling back
     * to a plain [Handler] when that constructor does not exist.
     */
    @JvmStatic
    @VisibleForTesting
    fun createHandler(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Invoked with a null receiver because createAsync is static.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
        } else {
            return try {
                // The primitive boolean type is needed to match the constructor; true makes the
                // handler asynchronous, so its messages are not held back by sync barriers.
                Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (_: NoSuchMethodException) {
                // This fallback handler is synchronous.
                Handler(looper)
            }
        }
    }

    /**
     * Volatile so a value written on one thread is seen by others.
     */
    @Volatile
    private var choreographer: Choreographer? = null
}
