// Stand-in for androidx.concurrent ResolvableFuture.
package async

import futures.AbstractFuture

class ResolvableFuture : AbstractFuture()
