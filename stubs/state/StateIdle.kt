// Stand-in for the DataStore "not yet read" state.
package state

object StateIdle : StateBase(0)
