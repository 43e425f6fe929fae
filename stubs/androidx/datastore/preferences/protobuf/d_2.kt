// Stand-in for an R8 outline class (hash step and string concatenation helpers).
package androidx.datastore.preferences.protobuf

object d_2 {
    // One step of a field-by-field hash: adds the field's hash, then multiplies.
    @JvmStatic
    fun o(x: Int, hash: Int, m: Int): Int = (hash + Integer.hashCode(x)) * m

    @JvmStatic
    fun h(n: Int, prefix: String, suffix: String): String = prefix + n + suffix
}
