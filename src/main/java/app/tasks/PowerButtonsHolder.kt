/*
 * Holds a screen's stop and jump power columns with their ImageButtons and attaches click handlers
 * to both buttons, and also serves as a five-field record that build passes, cast to TypeKey, into
 * a component factory. The static updatePowerButton derives one column's visibility, label,
 * selection, enabled state and alpha from two bit masks. create checks a type URL and the
 * agreement between prefix type and id requirement before filling the same five fields.
 */
package app.tasks

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.google.android.gms.internal.firebase_auth_api.h1_2
import com.google.android.gms.internal.firebase_auth_api.h3_2
import com.google.android.gms.internal.firebase_auth_api.p3
import com.google.firebase.auth.FirebaseAuthRegistrar
import components.InstanceFactory
import components.TypeKey
import dev.zalvivex.ricochet.R
import platform.ComponentSource
import powers.PowerSelectListener
import ui.PowerClickListener
import java.security.GeneralSecurityException

// The fields hold the power views when built from a layout, or a key's parts when built by create().
class PowerButtonsHolder : InstanceFactory {
	/**
	 * After create, listener holds the type URL, stopColumn the value, jumpColumn the key type,
	 * stopButton the prefix type and jumpButton the id requirement.
	 */
	@JvmField
	var listener: Any? = null

	@JvmField
	var stopColumn: Any? = null

	@JvmField
	var jumpColumn: Any? = null

	@JvmField
	var stopButton: Any? = null

	@JvmField
	var jumpButton: Any? = null

	constructor(
		root: View,
		listener: PowerSelectListener
	) : super() {
		this.listener = listener
		val v: View = root.findViewById(R.id.powerStopColumn)
		this.stopColumn = v
		val v2: View = root.findViewById(R.id.powerJumpColumn)
		this.jumpColumn = v2
		val v3: ImageButton = root.findViewById(R.id.powerStop)
		this.stopButton = v3
		val v0: ImageButton = root.findViewById(R.id.powerJump)
		this.jumpButton = v0

		// Listeners are attached only after all four views are stored; index 0 marks stop and 1
		// marks jump.
		v3.setOnClickListener(PowerClickListener(this, 0))
		v0.setOnClickListener(PowerClickListener(this, 1))
	}

	/**
	 * Leaves every field null for create to fill.
	 */
	constructor()

	// MainActivity's names for the two power columns.
	val stopRow: Any? get() = stopColumn
	val jumpRow: Any? get() = jumpColumn

	/**
	 * Passes all five fields, each cast to TypeKey, together with the holder to the registrar's
	 * factory lambda.
	 */
	override fun build(holder: ComponentSource): Any? {
		return FirebaseAuthRegistrar.`_lambda$getComponents$0`(
			this.listener as TypeKey?,
			this.stopColumn as TypeKey?,
			this.jumpColumn as TypeKey?,
			this.stopButton as TypeKey?,
			this.jumpButton as TypeKey?,
			holder
		)
	}

	companion object {
		// The bar's fields as a layout filled them: a column view and its ImageButton.
		@JvmStatic
		fun update(container: Any?, button: Any?, index: Int, labelRes: Int, availableMask: Int, usedMask: Int, selectedIndex: Int, enabled: Boolean) =
			updatePowerButton(container as View, button as ImageButton?, index, labelRes, availableMask, usedMask, selectedIndex, enabled)

		// Bit (index - 1) of each mask flags the power as available or already used; index 0 means no power.
		@JvmStatic
		fun updatePowerButton(
			container: View,
			button: android.widget.ImageButton?,
			index: Int,
			labelRes: Int,
			availableMask: Int,
			usedMask: Int,
			selectedIndex: Int,
			enabled: Boolean
		) {
			// Visible only for a nonzero index whose bit is set in availableMask: index 2 with
			// availableMask 0b10 shows the column, index 2 with 0b01 hides it.
			var visibility = View.GONE
			if (index != 0 && (availableMask and (if (index == 0) 0 else (1 shl (index - 1)))) != 0) {
				visibility = View.VISIBLE
			}
			if (container.visibility != visibility) {
				container.visibility = visibility
			}

			// Hidden columns skip every later update, so the button may be null only in that case.
			if (visibility == View.GONE) {
				return
			}

			// Uses the same bit test on usedMask: index 3 with usedMask 0b100 counts as used, and
			// the label becomes the power_used string built from the base label.
			val used = (index != 0) && (usedMask and (if (index == 0) 0 else (1 shl (index - 1))) != 0)
			val baseLabel = button!!.context.getString(labelRes)
			val label = if (used) button.context.getString(R.string.power_used, baseLabel) else baseLabel

			button.contentDescription = label
			// A used power is never selected or clickable, even when it is the selected index.
			button.isSelected = index == selectedIndex && !used
			button.isEnabled = enabled && !used

			// Used or disabled buttons drop to 0.38 alpha, and alpha and visibility are assigned
			// only when they change.
			val alpha = if (used || !enabled) 0.38f else 1f
			if (button.alpha != alpha) {
				button.alpha = alpha
			}

			// If the container is a ViewGroup, its child at index 1 is dimmed to 0.5 alongside the
			// button; other containers are left as they are.
			val powerIconAlpha = if (alpha < 1f) 0.5f else 1f
			(container as? ViewGroup)?.getChildAt(1)?.let { icon ->
				if (icon.alpha != powerIconAlpha) {
					icon.alpha = powerIconAlpha
				}
			}
		}

		@JvmStatic
		@Throws(GeneralSecurityException::class)
		fun create(
			typeUrl: String?,
			value: h1_2?,
			keyType: h3_2?,
			outputPrefixType: p3?,
			idRequirement: Int?
		): PowerButtonsHolder {
			// An id requirement must be present exactly when the prefix type is not p3.e; either
			// mismatch throws.
			if (idRequirement != null && outputPrefixType!! == p3.e) {
				throw GeneralSecurityException("Cannot set idRequirement for OutputPrefixType RAW")
			} else if (idRequirement == null && outputPrefixType!! != p3.e) {
				throw GeneralSecurityException("Cannot have null idRequirement unless OutputPrefixType is RAW")
			} else {
				var position = 0
				// Each type URL character must lie between '!' and '~' (33 to 126), so a space or
				// any non-ASCII character throws with its position; an empty URL passes.
				while (position < typeUrl!!.length) {
					val c = typeUrl.get(position)
					if (c < '!' || c > '~') {
						throw GeneralSecurityException("typeURL $typeUrl contains non-ascii character at position $position")
					}
					position++
				}

				val w = PowerButtonsHolder()
				w.listener = typeUrl
				w.stopColumn = value
				w.jumpColumn = keyType
				w.stopButton = outputPrefixType
				w.jumpButton = idRequirement
				return w
			}
		}
	}
}
