package callbacks

import java.util.concurrent.ThreadFactory

/** Makes the solver's background thread, named so it shows in traces; it never holds the app open. */
class NamedThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, "solver").apply { isDaemon = true }
}
