// Stand-in for the kotlinx.coroutines collector that rethrows an upstream error on emit.
package app.flow

class ErrorCollector(error: Throwable)
