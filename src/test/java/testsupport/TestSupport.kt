package testsupport

import android.os.Looper
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.ApiStubServer
import todo.hbtyapp.plan.AppHolder

/** The stub server for one test: started at once, the app pointed at it before the test, stopped after. */
class StubServer : ExternalResource() {
    val server = ApiStubServer().start()
    override fun before() { AppHolder.serverUrl = server.baseUrl }
    override fun after() = server.stop()
}

/** Runs the main looper a few times while background work comes back in real time. */
fun idle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

/**
 * Runs the main looper (moving its clock by [step] each time) while background work comes back in real
 * time, until [done] holds; fails after about five seconds.
 */
fun idleUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
