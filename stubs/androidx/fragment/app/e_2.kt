// Stand-in for the R8-renamed kotlin.NoWhenBranchMatchedException.
package androidx.fragment.app

typealias e_2 = NoWhenBranchMatchedException
