// Stand-in for the DataStore final (closed) state.
package state

class StateDone(priority: Int) : StateBase(priority)
