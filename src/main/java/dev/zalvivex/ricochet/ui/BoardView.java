/*
 * Draws a square game board from a GameState, turns touches into robot selections and move
 * requests for a BoardListener, and animates one move at a time. startMove lays the move out as
 * timed segments and posts the frame runnable on the main-thread Handler; nextFrame repaints every
 * 16 ms until the last segment's end time, then clears the animation fields and runs the end
 * callback. onDraw reads those same fields to place the moving robot between cells, so they are
 * only valid while animCells is non-null. setGame must come before touches or drawing do anything,
 * since both return early while game is null.
 */
package dev.zalvivex.ricochet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

import app.robots.Board;
import app.robots.GameState;
import app.robots.Move;
import app.robots.MoveOutcome;
import app.robots.PlannedStep;
import app.robots.Target;
import app.ui.helpers.ShapeRenderer;
import input.BoardListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ui.figure.ArrowDrawer;
import ui.figure.PoseState;

/**
 * The board: grid, walls, the centre square, target tokens, robots and hint arrows. A tap on a
 * robot selects it (when tap selection is on), a swipe asks the listener to move the selected robot
 * with the armed power; a move is animated and reports its end through a callback.
 */
public class BoardView extends View {
    private static final int BACKGROUND = 0xFFF4F1E8;
    private static final int GRID = 0xFFD9D3C3;
    private static final int WALL = 0xFF3B3530;
    private static final int CENTRE = 0xFF5B534A;
    /**
     * Fixed length of the leap segment of a jump, whatever the distance leapt.
     */
    private static final long JUMP_MS = 260;

    private final ShapeRenderer pen = new ShapeRenderer();
    private final PoseState pose = new PoseState();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in cancelMove can find and drop a pending frame.
     */
    private final Runnable frame = this::nextFrame;

    private BoardListener listener;
    private GameState game;
    private List<PlannedStep> hints = Collections.emptyList();
    /**
     * Index into game.getRobots(); -1 means no robot is selected.
     */
    private int selected = -1;
    /**
     * 1 makes swipes send a swipe-length distance and shows STOP, 2 shows JUMP and can make
     * startMove animate a leap, 0 shows no label.
     */
    private int armedPower;
    private boolean inputEnabled = true;
    private boolean tapSelects = true;
    private String message;
    /**
     * -1 means no robot; otherwise onDraw raises that robot's back arm and tints the message
     * border with its colour.
     */
    private int messageRobot = -1;

    // The running move: the robot passes animCells in turn; with a jump the robot leaps between
    // entries 1 and 2.
    private int animRobot = -1;
    private int[] animCells;
    /**
     * Cumulative end time in ms after animStart for each entry of animCells; entry 0 stays 0.
     */
    private long[] animTimes;
    private boolean animJump;
    private boolean animSolved;
    private long animStart;
    private Function0<Unit> animDone;

    private float downX;
    private float downY;
    /**
     * Cell under ACTION_DOWN, or -1 when the press began off the board.
     */
    private int downCell = -1;

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    public void setGame(GameState game) {
        this.game = game;
        // Any move still running belongs to the old game, so it is dropped before the next frame
        // can draw it.
        cancelMove();
    }

    public void setTapSelects(boolean tapSelects) {
        this.tapSelects = tapSelects;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        invalidate();
    }

    public int getArmedPower() {
        return armedPower;
    }

    public void setArmedPower(int armedPower) {
        this.armedPower = armedPower;
        invalidate();
    }

    public boolean getInputEnabled() {
        return inputEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setHints(List<PlannedStep> hints) {
        this.hints = hints;
        invalidate();
    }

    public void setKeepAwake(boolean keepAwake) {
        setKeepScreenOn(keepAwake);
    }

    public boolean isMoving() {
        // True from startMove until nextFrame finishes the move or cancelMove drops it.
        return animCells != null;
    }

    public boolean isAnimating() {
        return isMoving();
    }

    /** Shows [text] over the board, told by [robot], until the next move or game. */
    public void showMessage(int robot, String text) {
        messageRobot = robot;
        message = text;
        // Also set as the content description so accessibility services can read the message.
        setContentDescription(text);
        invalidate();
    }

    /** Drops the running move without calling its end callback, and the message. */
    public void cancelMove() {
        // Removing the pending frame and nulling animDone together ensures the dropped move's
        // callback never runs.
        handler.removeCallbacks(frame);
        animCells = null;
        animDone = null;
        animRobot = -1;
        message = null;
        messageRobot = -1;
        setContentDescription(null);
        invalidate();
    }

    public void startMoveFrom(MoveOutcome o, Function0<Unit> onDone) {
        startMove(o.robot, o.from, o.to, o.solved, o.power, o.hopFrom, o.hopTo, onDone);
    }

    public void animateMove(MoveOutcome o, Function0<Unit> onDone) {
        startMoveFrom(o, onDone);
    }

    /**
     * Slides [robot] from [from] to [to]; a jump (power 2) slides to hopFrom, leaps the wall to
     * hopTo and slides on to [to]. The robots are already where the move leaves them.
     */
    public void startMove(int robot, int from, int to, boolean solved, int power, int hopFrom, int hopTo,
                          Function0<Unit> onDone) {
        cancelMove();
        // A jump needs both hop cells; with either at -1 even power 2 falls back to a plain
        // two-cell slide.
        animJump = power == 2 && hopFrom >= 0 && hopTo >= 0;
        animCells = animJump ? new int[]{from, hopFrom, hopTo, to} : new int[]{from, to};
        animTimes = new long[animCells.length];
        for (int i = 1; i < animCells.length; i++) {
            // A slide takes 80 ms plus 35 ms per cell. For a jump sliding 2 cells, leaping, then
            // sliding 1 cell: 80+70=150, 260, 80+35=115, giving animTimes {0, 150, 410, 525}.
            long ms = animJump && i == 2 ? JUMP_MS : 80 + 35L * cellDistance(animCells[i - 1], animCells[i]);
            animTimes[i] = animTimes[i - 1] + ms;
        }
        animRobot = robot;
        animSolved = solved;
        animDone = onDone;
        animStart = SystemClock.uptimeMillis();
        // Posted rather than run directly, so the first frame is drawn on the next pass of the
        // main looper.
        handler.post(frame);
    }

    private void nextFrame() {
        // A frame already queued when cancelMove ran finds no move and stops.
        if (animCells == null) return;
        // Until the total time of the last segment has passed, repaint and schedule another frame
        // about 16 ms later.
        if (SystemClock.uptimeMillis() - animStart < animTimes[animTimes.length - 1]) {
            invalidate();
            handler.postDelayed(frame, 16);
            return;
        }
        // State is cleared before the callback runs, so a callback that starts another move
        // through startMove is not wiped out afterwards.
        Function0<Unit> done = animDone;
        animCells = null;
        animDone = null;
        animRobot = -1;
        invalidate();
        if (done != null) done.invoke();
    }

    private int cellDistance(int a, int b) {
        // Manhattan distance in cells over row-major indices; on a 16-cell board, cells 18 and 50
        // are 2 apart.
        int n = game == null ? 16 : game.getBoard().getSize();
        return Math.abs(a % n - b % n) + Math.abs(a / n - b / n);
    }

    private float cellSize() {
        // Needs game to be set; the width is split into board-size equal columns, and onMeasure
        // keeps the view square.
        return getWidth() / (float) game.getBoard().getSize();
    }

    private int cellAt(float x, float y) {
        int n = game.getBoard().getSize();
        float cell = cellSize();
        int col = (int) (x / cell);
        int row = (int) (y / cell);
        // The negative checks are needed because casting -0.3 truncates to column 0.
        if (x < 0 || y < 0 || col >= n || row >= n) return -1;
        return row * n + col;
    }

    private int robotAt(int cell) {
        int[] robots = game.getRobots();
        for (int i = 0; i < robots.length; i++) {
            // Returns the first robot on the cell, or -1 when it is empty.
            if (robots[i] == cell) return i;
        }
        return -1;
    }

    private void select(int robot) {
        setSelected(robot);
        // Only selections made by touch reach the listener; setSelected alone does not notify it.
        if (listener != null) listener.onRobotSelected(robot);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // An unconstrained height, as inside a scrolling parent, takes the width; otherwise the
        // smaller side wins.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while ignored, so they do not pass to views beneath.
        if (game == null || !inputEnabled || getWidth() == 0) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downCell = cellAt(downX, downY);
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                float cell = cellSize();
                int touched = tapSelects && downCell >= 0 ? robotAt(downCell) : -1;
                // A tap moves less than 0.35 of a cell on both axes; with 60 px cells that is
                // under 21 px each way.
                if (Math.abs(dx) < cell * 0.35f && Math.abs(dy) < cell * 0.35f) {
                    if (touched >= 0) select(touched);
                    performClick();
                    return true;
                }
                // A swipe that starts on another robot selects that robot first and then moves it.
                if (touched >= 0 && touched != selected) select(touched);
                if (selected < 0 || listener == null) return true;
                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                // The larger axis wins and ties go vertical; 0 is up, 1 right, 2 down, 3 left, the
                // same edge order used for walls below.
                int dir = horizontal ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0);
                // A stop-short move goes as many cells as the swipe is long, at least one.
                int dist = armedPower == 1
                        ? Math.max(1, Math.round(Math.abs(horizontal ? dx : dy) / cell)) : 0;
                listener.onMoveRequested(new Move(selected, dir, armedPower, dist));
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (game == null) return;
        Board board = game.getBoard();
        int n = board.getSize();
        float cell = cellSize();
        pen.setCanvas(canvas);
        pen.setAlpha(1f);
        // Layers are painted back to front: grid, centre, tokens, walls, hints, robots, power
        // label, then the message on top.
        canvas.drawColor(BACKGROUND);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, cell * 0.03f));
        paint.setColor(GRID);
        for (int i = 1; i < n; i++) {
            canvas.drawLine(i * cell, 0, i * cell, n * cell, paint);
            canvas.drawLine(0, i * cell, n * cell, i * cell, paint);
        }
        int c = board.getCentre();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CENTRE);
        // The centre is a 2x2 block whose top-left cell is at row and column c.
        canvas.drawRect(c * cell, c * cell, (c + 2) * cell, (c + 2) * cell, paint);

        Target goal = game.getTarget();
        for (Target t : board.getTargets()) {
            float x = (t.cell % n + 0.5f) * cell;
            float y = (t.cell / n + 0.5f) * cell;
            boolean current = t.equals(goal);
            if (current) {
                // A wildcard goal is highlighted white, any other in its robot colour, at alpha
                // 0x90.
                int tint = t.isWildcard() ? 0xFFFFFFFF : Figures.robotColors[t.color];
                pen.drawRoundRect(x - cell * 0.46f, y - cell * 0.46f, x + cell * 0.46f, y + cell * 0.46f,
                        cell * 0.15f, (tint & 0xFFFFFF) | 0x90000000);
            }
            // Tokens other than the current goal are drawn at half opacity, and alpha is reset for
            // the next one.
            pen.setAlpha(current ? 1f : 0.5f);
            Figures.tokens.drawToken(pen, t.color, t.symbol, x, y, cell * 0.32f);
            pen.setAlpha(1f);
        }
        if (goal != null) {
            // A large copy of the goal token sits at the middle of the 2x2 centre block.
            Figures.tokens.drawToken(pen, goal.color, goal.symbol, (c + 1) * cell, (c + 1) * cell, cell * 0.7f);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(Math.max(2f, cell * 0.12f));
        paint.setColor(WALL);
        // An edge shared by two cells is drawn twice when both report the wall.
        for (int cellIndex = 0; cellIndex < n * n; cellIndex++) {
            float l = cellIndex % n * cell;
            float t = cellIndex / n * cell;
            if (board.hasWall(cellIndex, 0)) canvas.drawLine(l, t, l + cell, t, paint);
            if (board.hasWall(cellIndex, 1)) canvas.drawLine(l + cell, t, l + cell, t + cell, paint);
            if (board.hasWall(cellIndex, 2)) canvas.drawLine(l, t + cell, l + cell, t + cell, paint);
            if (board.hasWall(cellIndex, 3)) canvas.drawLine(l, t, l, t + cell, paint);
        }

        for (PlannedStep step : hints) {
            float x = (step.from % n + 0.5f) * cell;
            float y = (step.from / n + 0.5f) * cell;
            // The arrow starts at the step's start cell, and a ring in the robot's colour marks
            // where it stops.
            ArrowDrawer.INSTANCE.drawArrow(pen, x, y, cell, board.getDirection(step.from, step.to), 1f);
            pen.strokeCircle((step.to % n + 0.5f) * cell, (step.to / n + 0.5f) * cell, cell * 0.3f, cell * 0.08f,
                    Figures.robotColors[step.robot]);
        }

        int[] robots = game.getRobots();
        long elapsed = SystemClock.uptimeMillis() - animStart;
        for (int i = 0; i < robots.length; i++) {
            float x = (robots[i] % n + 0.5f) * cell;
            float y = (robots[i] / n + 0.5f) * cell;
            float lift = 0f;
            float raise = i == messageRobot ? 1f : 0f;
            if (i == animRobot && animCells != null) {
                int seg = 1;
                while (seg < animTimes.length - 1 && elapsed >= animTimes[seg]) seg++;
                long span = animTimes[seg] - animTimes[seg - 1];
                float f = span <= 0 ? 1f : Math.min(1f, Math.max(0f, (elapsed - animTimes[seg - 1]) / (float) span));
                int a = animCells[seg - 1];
                int b = animCells[seg];
                x = (a % n + 0.5f + (b % n - a % n) * f) * cell;
                y = (a / n + 0.5f + (b / n - a / n) * f) * cell;
                // The leap follows a sine arc, highest at 0.6 of a cell midway through.
                if (animJump && seg == 2) lift = (float) Math.sin(Math.PI * f) * cell * 0.6f;
                float total = animTimes[animTimes.length - 1];
                // On a solving move the arm rises over the last 30% of the time; at 420 of 525 ms
                // that gives (0.8-0.7)/0.3 ≈ 0.33.
                if (animSolved && total > 0) raise = Math.max(0f, (elapsed / total - 0.7f) / 0.3f);
            }
            if (i == selected) {
                pen.drawCircle(x, y, cell * 0.48f, (Figures.robotColors[i] & 0xFFFFFF) | 0x70000000);
                pen.strokeCircle(x, y, cell * 0.48f, cell * 0.06f, Figures.robotColors[i]);
            }
            // Clamped because raise passes 1 if a frame is drawn after the total time but before
            // nextFrame ends the move.
            pose.setBackArm(Math.min(1f, raise));
            pose.setHandType(1);
            // The robot stretches slightly in proportion to its height in the leap.
            pose.setStretchY(1f + lift / cell * 0.15f);
            Figures.robots.draw(pen, i, x, y - lift, cell * 0.95f, pose, y);
        }

        // The bounds check keeps a stale selection from indexing past the robots array.
        if (armedPower != 0 && selected >= 0 && selected < robots.length) {
            float x = (robots[selected] % n + 0.5f) * cell;
            float y = (robots[selected] / n + 0.5f) * cell;
            pen.drawText(armedPower == 1 ? "STOP" : "JUMP", x, y - cell * 0.7f, cell * 0.4f, WALL);
        }

        if (message != null) {
            float h = cell * 1.6f;
            // A box 1.6 cells high, centred vertically and inset half a cell on each side.
            float top = n * cell / 2f - h / 2f;
            // Falls back to the wall colour when the message has no robot or the index is out of
            // range.
            int tint = messageRobot >= 0 && messageRobot < Figures.robotColors.length
                    ? Figures.robotColors[messageRobot] : WALL;
            pen.drawRoundRect(cell * 0.5f, top, n * cell - cell * 0.5f, top + h, cell * 0.4f, 0xE6FFFFFF);
            pen.strokeRoundRect(cell * 0.5f, top, n * cell - cell * 0.5f, top + h, cell * 0.4f, cell * 0.1f, tint);
            pen.drawText(message, n * cell / 2f, top + h / 2f, cell * 0.7f, WALL);
        }
    }
}
