// Stand-in for the DataStore read-failed state.
package state

class StateNoop(priority: Int) : StateBase(priority)
