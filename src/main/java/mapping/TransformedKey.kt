package mapping

class TransformedKey(baseKey: kotlin.coroutines.CoroutineContext.Key<*>, val transform: kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any?>) : kotlin.coroutines.CoroutineContext.Key<kotlin.coroutines.CoroutineContext.Element> {
    // Chains of transformed keys share the original base key.
    val baseKey: kotlin.coroutines.CoroutineContext.Key<*> = if (baseKey is TransformedKey) baseKey.baseKey else baseKey
}
