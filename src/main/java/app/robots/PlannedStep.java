/*
 * Immutable record of six int fields (robot, from, to, power, hopFrom, hopTo); equality, hashing
 * and the text form all cover every field.
 */
package app.robots;

public final class PlannedStep {
    public final int from;
    public final int hopFrom;
    public final int hopTo;
    public final int power;
    public final int robot;
    public final int to;

    public PlannedStep(int robot, int from, int to, int power, int hopFrom, int hopTo) {
        this.robot = robot;
        this.from = from;
        this.to = to;
        this.power = power;
        this.hopFrom = hopFrom;
        this.hopTo = hopTo;
    }

    public String toString() {
        return "PlannedStep(robot=" + this.robot + ", from=" + this.from + ", to=" + this.to + ", power=" + this.power + ", hopFrom=" + this.hopFrom + ", hopTo=" + this.hopTo + ")";
    }

    /**
     * Folds the fields with multiplier 31 in the order robot, from, to, power, hopFrom, hopTo, so
     * equal steps always hash alike.
     */
    public int hashCode() {
        int robotHash = Integer.hashCode(this.robot) * 31;
        int fromHash = (Integer.hashCode(this.from) + robotHash) * 31;
        int toHash = (Integer.hashCode(this.to) + fromHash) * 31;
        int powerHash = (Integer.hashCode(this.power) + toHash) * 31;
        int hopFromHash = (Integer.hashCode(this.hopFrom) + powerHash) * 31;
        return Integer.hashCode(this.hopTo) + hopFromHash;
    }

    /**
     * Equal only when all six fields match; the instanceof check also returns false for null.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlannedStep)) {
            return false;
        }
        PlannedStep plannedStep = (PlannedStep) other;
        return this.robot == plannedStep.robot && this.from == plannedStep.from && this.to == plannedStep.to && this.power == plannedStep.power && this.hopFrom == plannedStep.hopFrom && this.hopTo == plannedStep.hopTo;
    }
}
