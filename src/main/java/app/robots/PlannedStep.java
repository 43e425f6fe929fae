package app.robots;

/**
 * Value object for one planned step. Equality and hashCode cover all six fields.
 */
public final class PlannedStep {
    public final int from;
    public final int hopFrom;
    public final int hopTo;
    public final int power;
    public final int robot;
    public final int to;

    /**
     * The argument order (robot, from, to, power, hopFrom, hopTo) differs from the field
     * declaration order, so callers must follow the constructor.
     */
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
     * The hash folds fields in constructor order, multiplying by 31 at each step. Keep it
     * consistent with equals if fields change.
     */
    public int hashCode() {
        int robotHash = Integer.hashCode(this.robot) * 31;
        int fromHash = androidx.datastore.preferences.protobuf.d_2.o(this.from, robotHash, 31);
        int toHash = androidx.datastore.preferences.protobuf.d_2.o(this.to, fromHash, 31);
        int powerHash = androidx.datastore.preferences.protobuf.d_2.o(this.power, toHash, 31);
        int hopFromHash = androidx.datastore.preferences.protobuf.d_2.o(this.hopFrom, powerHash, 31);
        return Integer.hashCode(this.hopTo) + hopFromHash;
    }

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
