/*
 * Immutable value pairing a slot number and a variant number with a mirrored flag, with equality,
 * hashing and toString over all three fields.
 */
package app.robots;

public final class QuadChoice {
    public final int variant;
    public final boolean mirrored;
    public final int slot;

    public QuadChoice(int slot, int variant, boolean mirrored) {
        this.slot = slot;
        this.variant = variant;
        this.mirrored = mirrored;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QuadChoice)) {
            return false;
        }
        QuadChoice choice = (QuadChoice) other;
        return this.slot == choice.slot && this.variant == choice.variant && this.mirrored == choice.mirrored;
    }

    /**
     * Folds slot, then variant, then the flag with multiplier 31, covering the same fields that
     * equals compares.
     */
    public final int hashCode() {
        int baseHash = Integer.hashCode(this.slot) * 31;
        int variantHash = (Integer.hashCode(this.variant) + baseHash) * 31;
        return Boolean.hashCode(this.mirrored) + variantHash;
    }

    public final String toString() {
        return "QuadChoice(slot=" + this.slot + ", variant=" + this.variant + ", mirrored=" + this.mirrored + ")";
    }
}
