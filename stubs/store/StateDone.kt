// Stand-in for the DataStore final (closed) state.
package store

class StateDone : StateBase()
