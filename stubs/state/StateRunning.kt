// Stand-in for the DataStore data-read state.
package state

class StateRunning(priority: Int) : StateBase(priority)
