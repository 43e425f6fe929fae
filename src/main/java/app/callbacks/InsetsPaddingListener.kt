/*
 * Pads a view by its system-bar and display-cutout insets plus a fixed extra amount on every side,
 * then consumes the insets. Modes 0 and 1 behave the same, while mode 2 and all others also take
 * in the keyboard insets.
 */
package app.callbacks

class InsetsPaddingListener(val padding: Int, val mode: Int) : android.view.View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(p0: android.view.View, p1: android.view.WindowInsets): android.view.WindowInsets = when (mode) {
        0 -> {
            // Example: a 24 px status bar with padding 8 gives a top padding of 32.
            val bars = p1.getInsets(android.view.WindowInsets.Type.systemBars() or android.view.WindowInsets.Type.displayCutout())
            p0.setPadding(bars.left + padding, bars.top + padding, bars.right + padding, bars.bottom + padding)
            // Returning CONSUMED keeps the insets from reaching child views, so they are not
            // padded twice.
            android.view.WindowInsets.CONSUMED
        }

        1 -> {
            val bars = p1.getInsets(android.view.WindowInsets.Type.systemBars() or android.view.WindowInsets.Type.displayCutout())
            p0.setPadding(bars.left + padding, bars.top + padding, bars.right + padding, bars.bottom + padding)
            android.view.WindowInsets.CONSUMED
        }

        2 -> {
            // The combined mask takes the largest inset on each side, so an open keyboard raises
            // the bottom padding above the navigation bar.
            val bars = p1.getInsets(android.view.WindowInsets.Type.systemBars() or android.view.WindowInsets.Type.displayCutout() or android.view.WindowInsets.Type.ime())
            p0.setPadding(bars.left + padding, bars.top + padding, bars.right + padding, bars.bottom + padding)
            android.view.WindowInsets.CONSUMED
        }

        else -> {
            val bars = p1.getInsets(android.view.WindowInsets.Type.systemBars() or android.view.WindowInsets.Type.displayCutout() or android.view.WindowInsets.Type.ime())
            p0.setPadding(bars.left + padding, bars.top + padding, bars.right + padding, bars.bottom + padding)
            android.view.WindowInsets.CONSUMED
        }
    }
}
