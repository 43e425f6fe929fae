package mapping

class TransformedKey(baseKey: m2.g_2, val transform: kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any?>) : m2.g_2 {
    // Chains of transformed keys share the original base key.
    val baseKey: m2.g_2 = if (baseKey is TransformedKey) baseKey.baseKey else baseKey
}
