// Stand-in for the androidx.concurrent AbstractFuture failure holder.
package futures

class Failure(exception: Throwable)
