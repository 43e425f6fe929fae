// Stand-in for the kotlinx.coroutines flow abort exception, naming the collector that aborted.
package support

class AbortException(owner: Any) : Throwable()
