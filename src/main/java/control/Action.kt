package control

/** The abort check a solve polls: true stops the search. */
typealias Action = () -> Boolean
