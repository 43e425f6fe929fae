// Stand-in for an R8 lambda holder of Firebase/Play-services library code: a kind and a target.
package app.online2

class TapHandler(@JvmField var target: Any?, kind: Int) {
    constructor(kind: Int) : this(null, kind)
}
