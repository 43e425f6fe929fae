/*
 * Holds a Submission with its moves list; the List constructor copies the moves into a new
 * ArrayList, and getSolution returns the same board as getSubmission.
 */
package app.robots;

import java.util.ArrayList;

public final class Blueprint {
    public final Submission board;
    public final ArrayList moves;

    public Blueprint(Submission board, ArrayList moves) {
        this.board = board;
        this.moves = moves;
    }

    public Blueprint(Submission board, java.util.List moves) {
        this(board, new ArrayList(moves));
    }

    public Submission getSubmission() {
        return board;
    }

    public Submission getSolution() {
        return getSubmission();
    }
}
