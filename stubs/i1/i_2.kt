// Stand-in for Play's task executors: `a` runs work on the main thread.
package i1

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object i_2 {
    val a = Executor { Handler(Looper.getMainLooper()).post(it) }
}
