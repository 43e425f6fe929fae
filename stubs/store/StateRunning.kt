// Stand-in for the DataStore data-read state, holding the value.
package store

class StateRunning(@JvmField val value: Any?) : StateBase()
