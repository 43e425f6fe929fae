// Stand-in for kotlin.jvm.functions.Function0 (a no-argument function), as a Java class implements it.
package functions

interface Action : () -> Any?
