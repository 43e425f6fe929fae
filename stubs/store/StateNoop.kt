// Stand-in for the DataStore read-failed state, holding its error.
package store

class StateNoop(@JvmField val exception: Throwable) : StateBase()
