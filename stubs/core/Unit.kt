// Stand-in for kotlin.Unit.
package core

object Unit
