/*
 * Dispatcher is one class that serves many unrelated callback roles, and the constructor used, the
 * kind value and the runtime type of target decide which role an instance plays. Each method casts
 * target to the type it needs, so calling a method on an instance built for another role fails
 * with a ClassCastException. Calls come in from several sources: sync-tree walks, child filtering,
 * binder remote calls, board input, Task continuations and the robot solver. State changes go
 * through compare-and-set on a shared holder or future, so concurrent callers retry or lose
 * instead of blocking.
 */
package app.graphics

import android.content.Context
import android.graphics.Path
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import reporting.ErrorReporter

import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import dev.zalvivex.ricochet.OnlineActivity
import dev.zalvivex.ricochet.MainActivity
import app.callbacks.MoveEndAction
import dev.zalvivex.ricochet.R

import app.robots.SilentException
import app.robots.Aborted
import app.robots.NoSolution
import app.robots.Solved
import app.robots.RobotSolver
import app.robots.Move
import app.robots.Board
import app.robots.Target

import sync.NodePath
import sync.SyncPoint
import sync.SyncTree
import sync.ChildChangeAccumulator

import dbutil.TreeVisitor
import dbutil.Utilities

import dbevent.Change
import dbevent.QueryView

import filter.CompleteChildSource
import filter.NodeFilter

import snapshot.ChildKey
import snapshot.Index
import snapshot.IndexedNode
import snapshot.Node

import input.BoardListener

import state.StateBase
import state.StateDone
import state.StateIdle
import state.StateNoop
import state.StateRunning

import flow.StateHolder
import symbols.Unset

import futures.AbstractFuture
import futures.Failure
import async.ResolvableFuture

import results.ActionResult
import control.Action
import requests.ApiRequest
import callbacks.BoardCallback

import settings.SettingsRequest
import binders.SettingsCallback
import settingsapi.ClientSettings
import settingsapi.SettingsRequester

import verification.VerificationCallback
import verification.VerificationClient
import verification.VerificationService
import verification.ParcelCodec
import parcels.VerificationRequest

import org.json.JSONException

/**
 * target is the only state each method works on, and kind only picks a branch in the constructor,
 * accept, onRobotSelected and onMoveRequested.
 */
class Dispatcher(var target: Any?, val kind: Int) :
    Continuation<Any?, Any?>,
    BoardListener,
    TreeVisitor<Any?, Any?>,
    RemoteCall<Any, Any>,
    NodeFilter {

    companion object {
        const val KIND_ONE = 1
        const val KIND_TWO = 2

        /**
         * Holds the singleton made by getInstance. Because it is built with the PrefsStore
         * constructor, its kind is 0.
         */
        @JvmField
        var instance: Dispatcher? = null

        /**
         * Only the application context is kept, so the singleton never holds an Activity. The
         * first call creates the instance, and later calls return it and ignore their context
         * argument.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Dispatcher {
            val appContext = context.applicationContext
            synchronized(Dispatcher::class.java) {
                if (instance == null) {
                    instance = Dispatcher(appContext)
                }
                return instance!!
            }
        }
    }

    /**
     * Only request and kind are kept, with request as target. The api argument is not stored.
     */
    constructor(api: com.google.android.gms.common.api.f_2, request: ApiRequest, kind: Int) : this(request, kind)

    /**
     * The store is prepared before any read. If no default account name is stored, or no options
     * JSON exists under the key built from it, construction just stops. A JSONException from
     * parsing is swallowed, so bad stored data never makes construction fail, and the parsed
     * result is not kept.
     */
    constructor(context: Context) : this(PrefsStore.getInstance(context), 0) {
        val store = target as PrefsStore
        store.prepare()
        val userPref = store.getFromStore("defaultGoogleSignInAccount")
        if (TextUtils.isEmpty(userPref)) return
        val rawJson = store.getFromStore(PrefsStore.buildKey("googleSignInOptions", userPref))
        if (rawJson == null) return
        try {
            GoogleSignInOptions.c(rawJson)
        } catch (_: JSONException) {
        }
    }

    /**
     * Kind 5 with a Board target is the shape solve expects.
     */
    constructor(board: Board) : this(board, 5)

    /**
     * Kind 6 gets a fresh Path and kind 10 a StateHolder starting at StateIdle. Any other kind
     * leaves target null.
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            6 -> target = Path()
            10 -> target = StateHolder(StateIdle)
        }
    }

    /**
     * A sync point below the root that has a complete view stops only that view's listen. At the
     * root, or with no complete view, every query view at the point stops its listen. It returns
     * null, so nothing is accumulated across the walk.
     */
    override fun onNodeValue(relativePath: NodePath, value: Any?, accum: Any?): Any? {
        val syncPoint = value as SyncPoint
        val tree = target as SyncTree
        val provider = tree.listenProvider
        if (!relativePath.isEmpty() && syncPoint.hasCompleteView()) {
            val query = syncPoint.completeView.query
            val listenQuery = SyncTree.queryForListening(query)
            tree.tagForQuery(query)
            provider.stopListening(listenQuery)
        } else {
            for (view in syncPoint.queryViews) {
                val query = (view as QueryView).query
                val listenQuery = SyncTree.queryForListening(query)
                tree.tagForQuery(query)
                provider.stopListening(listenQuery)
            }
        }
        return null
    }

    /**
     * Kind 9 makes a synchronous call that waits for a reply. Every other kind sends a
     * VerificationRequest one-way and gets no reply Parcel.
     */
    override fun accept(client: Any, source: Any) {
        when (kind) {
            9 -> {
                val request = target as SettingsRequest
                val settingsClient = client as ClientSettings
                val binder = SettingsCallback(source as TaskCompletionSource<*>)
                val service = settingsClient.service as SettingsRequester
                val data = Parcel.obtain()
                data.writeInterfaceToken(service.descriptor)
                data.writeStrongBinder(binder)
                // A 1 before the parcelable marks it as present, so the service reads the request
                // that follows.
                data.writeInt(1)
                request.writeToParcel(data, 0)
                val reply = Parcel.obtain()
                try {
                    service.remote.transact(1, data, reply, 0)
                    // readException rethrows any exception the service wrote into the reply. The
                    // finally block recycles both Parcels even when transact or readException
                    // throws.
                    reply.readException()
                } finally {
                    data.recycle()
                    reply.recycle()
                }
            }
            else -> {
                val request = target as VerificationRequest
                val verificationClient = client as VerificationClient
                val callback = VerificationCallback(source as TaskCompletionSource<*>, 1)
                val service = verificationClient.service as VerificationService
                val data = Parcel.obtain()
                data.writeInterfaceToken(service.descriptor)
                data.writeStrongBinder(callback)
                ParcelCodec.writeParcelable(data, request)
                service.transactOneway(data, 1)
            }
        }
    }

    /**
     * An empty node is returned as is. Any other node gets its priority updated and keeps its
     * index and indexed data.
     */
    override fun updatePriority(indexedNode: IndexedNode, complete: Node): IndexedNode {
        if (indexedNode.node.isEmpty()) return indexedNode
        return IndexedNode(indexedNode.node.updatePriority(complete), indexedNode.index, indexedNode.indexed)
    }

    override fun getIndexedFilter(): Dispatcher = this

    /**
     * Only the part of the child under affectedPath is compared, together with emptiness. If both
     * match, the same indexedNode comes back and nothing is tracked.
     */
    override fun updateChild(
        indexedNode: IndexedNode,
        key: ChildKey,
        newChild: Node,
        affectedPath: NodePath,
        source: CompleteChildSource?,
        accumulator: ChildChangeAccumulator?
    ): IndexedNode {
        val wrapper = target as Index
        Utilities.hardAssert("The index must match the filter", indexedNode.index === wrapper)
        val children = indexedNode.node
        val child = children.getImmediateChild(key)
        val childAtIndex = child.getChild(affectedPath)
        val snapshot = newChild.getChild(affectedPath)
        // Emptiness is checked as well, so a child that appears or vanishes is handled even when
        // both values at affectedPath compare equal.
        if (childAtIndex != snapshot || child.isEmpty() != newChild.isEmpty()) {
            if (accumulator != null) {
                // There are three cases: an empty new child whose key existed is Change 1 with the
                // old snapshot, a new child where none existed is Change 2, and otherwise it is
                // Change 4 carrying both snapshots.
                if (newChild.isEmpty()) {
                    if (children.hasChild(key)) {
                        val oldSnap = IndexedNode.from(child)
                        accumulator.trackChildChange(Change(1, oldSnap, key, null))
                    } else {
                        Utilities.hardAssert("A child remove without an old child only makes sense on a leaf node", children.isLeafNode())
                    }
                } else if (child.isEmpty()) {
                    val newSnap = IndexedNode.from(newChild)
                    accumulator.trackChildChange(Change(2, newSnap, key, null))
                } else {
                    val newSnap = IndexedNode.from(newChild)
                    val oldSnap = IndexedNode.from(child)
                    accumulator.trackChildChange(Change(4, newSnap, key, oldSnap))
                }
            }
            // A leaf node has no child to drop, so an empty new child leaves it unchanged. Every
            // other case replaces the child at key.
            return if (children.isLeafNode() && newChild.isEmpty()) indexedNode else indexedNode.updateChild(key, newChild)
        }
        return indexedNode
    }

    /**
     * This filter keeps every child, so callers never need to re-filter.
     */
    override fun filtersNodes(): Boolean = false

    /**
     * It always returns secondIndexed. Changes are only reported when a listener is given: first
     * every key missing from the new node as Change 1, then each key that changed as Change 4 and
     * each added key as Change 2.
     */
    override fun updateFullNode(firstIndexed: IndexedNode, secondIndexed: IndexedNode, listener: ChildChangeAccumulator?): IndexedNode {
        val wrapper = target as Index
        val ok = secondIndexed.index === wrapper
        val secondChildren = secondIndexed.node
        Utilities.hardAssert("Can't use IndexedNode that doesn't have filter's index", ok)
        if (listener != null) {
            val firstChildren = firstIndexed.node
            for (c in firstChildren) {
                if (!secondChildren.hasChild(c.name)) {
                    val snap = IndexedNode.from(c.node)
                    listener.trackChildChange(Change(1, snap, c.name, null))
                }
            }
            // A leaf has no children to walk, so only removals are reported for it.
            if (!secondChildren.isLeafNode()) {
                for (c in secondChildren) {
                    val snap = c.node
                    if (firstChildren.hasChild(c.name)) {
                        val old = firstChildren.getImmediateChild(c.name)
                        if (!old.equals(snap)) {
                            val n = IndexedNode.from(snap)
                            val old2 = IndexedNode.from(old)
                            listener.trackChildChange(Change(4, n, c.name, old2))
                        }
                    } else {
                        val n = IndexedNode.from(snap)
                        listener.trackChildChange(Change(2, n, c.name, null))
                    }
                }
            }
        }
        return secondIndexed
    }

    /**
     * Kind 3 routes to MainActivity, and every other kind assumes OnlineActivity.
     */
    override fun onRobotSelected(index: Int) {
        if (kind == 3) return (target as MainActivity).picker.setSelected(index)
        (target as OnlineActivity).picker.setSelected(index)
    }

    override fun getIndex(): Index = target as Index

    /**
     * The online move is dropped with no feedback when there is no current state, moving is not
     * allowed, or the board is animating. A null outcome from applyMove means the move was
     * refused.
     */
    override fun onMoveRequested(move: Move) {
        if (kind == 3) return onOfflineMove(move)
        val activity = target as OnlineActivity
        val game = activity.currentState()
        if (game != null && activity.canMove()) {
            if (!activity.board.isAnimating()) {
                val outcome = game.applyMove(move)
                if (outcome != null) {
                    // The armed power is cleared and the UI refreshed before the animation starts,
                    // so the controls already show the new state while the board moves.
                    activity.board.setArmedPower(0)
                    activity.showState(game, false)
                    activity.updateControls()
                    activity.board.animateMove(outcome, BoardCallback(1, outcome, activity))
                    return
                }
                // For a refused move using power 2 while that power is still usable, a toast is
                // shown on top of the haptic feedback.
                activity.board.performHapticFeedback(0)
                if (move.power == 2 && game.canUsePower(2)) {
                    Toast.makeText(activity, R.string.power_err_jump, Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
    }

    // MainActivity's board: the move is applied at once and the win check runs when its animation ends.
    private fun onOfflineMove(move: Move) {
        val activity = target as MainActivity
        // Locked input or a board that is still moving drops the move entirely.
        if (activity.inputLocked || activity.board.isMoving()) return
        val outcome = activity.game.applyMove(move)
        if (outcome != null) {
            activity.clearHints()
            activity.board.setArmedPower(0)
            activity.updateUi()
            activity.board.startMoveFrom(outcome, MoveEndAction(outcome, activity, move))
            return
        }
        activity.board.performHapticFeedback(0)
        if (move.power == 2 && activity.game.canUsePower(2)) {
            Toast.makeText(activity, R.string.power_err_jump, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On success the String result is attached to the token. On failure the error is reported and
     * logged, and "NO_RECAPTCHA" is attached instead, so the continuation never throws the task's
     * exception.
     */
    override fun then(task: Task<Any?>): Any? {
        val currentToken = target as ActionResult
        if (task.isSuccessful) {
            val tokenResult = task.result as String?
            return currentToken.withToken(tokenResult)
        }
        val e = task.exception
        ErrorReporter.check(e)
        Log.e("RecaptchaCallWrapper",
            "Failed to get Recaptcha token, error - " + e?.message +
                    "\n\n Failing open with a fake token.")
        return currentToken.withToken("NO_RECAPTCHA")
    }

    // The holder keeps Unset.MARKER in place of a null state.
    fun getState(): StateBase? {
        // The field is read through the holder's updater, the same path setState uses for its
        // compare-and-set.
        val current = StateHolder.stateUpdater.get(target as StateHolder)
        return if (current === Unset.MARKER) null else current as StateBase?
    }

    /**
     * Only the first completion wins: the value goes from null to a Failure by compare-and-set. If
     * a value is already present, this exception is dropped and complete is not called.
     */
    fun setException(exception: Exception) {
        val v = target as ResolvableFuture
        val fail = Failure(exception)
        if (AbstractFuture.atomicHelper.casValue(v, null, fail)) {
            AbstractFuture.complete(v)
        }
    }

    // Deepens the search one move at a time, up to 20 moves.
    fun solve(startRobots: IntArray, goal: Target, flags: Int, abortCheck: Action): ActionResult {
        val solver = RobotSolver(target as Board, startRobots, goal, flags, abortCheck)
        var depth = 1
        var finishedDepth = 0
        try {
            while (true) {
                if (solver.search(0, depth)) {
                    // Each move is packed: robot in bits 0-2, then two 2-bit fields, the rest above bit 7.
                    val moves = (0 until solver.solutionDepth).map { b ->
                        val info = solver.path[b]
                        // For example, info 179 gives Move(3, 2, 1, 1): 179 and 7 is 3, bits 3-4
                        // give 2, bits 5-6 give 1, and 179 shr 7 is 1.
                        Move(
                            info and 7,
                            info shr 3 and 3,
                            info shr 5 and 3,
                            info shr 7
                        )
                    }
                    return Solved(moves)
                }
                // The check comes after the search, so depth 20 is the last depth tried.
                if (depth == 20) break
                finishedDepth = depth
                depth++
            }
        } catch (e: SilentException) {
            // When abortCheck throws during depth 4, finishedDepth is still 3, the last depth
            // searched in full.
            return Aborted(finishedDepth)
        }
        return NoSolution(20)
    }

    /**
     * Noop and Idle are always replaced. Running is replaced only by a strictly higher priority,
     * and Done is never replaced. A null state, stored as the marker, reaches the else branch and
     * throws.
     */
    fun setState(newState: StateBase) {
        val holder = target as StateHolder
        while (true) {
            val rawState = StateHolder.stateUpdater.get(holder)
            var current: StateBase? = if (rawState === Unset.MARKER) null else rawState as StateBase?
            current = when (current) {
                is StateNoop -> newState
                StateIdle -> newState
                is StateRunning -> if (newState.priority > current.priority) newState else current
                is StateDone -> current
                else -> throw NoWhenBranchMatchedException()
            }
            // The marker is put back so the compare-and-set sees the exact reference that was
            // read. If another thread changed the state in between, the loop reads it again and
            // reapplies the rules.
            val expected = rawState ?: Unset.MARKER
            val nu = current ?: Unset.MARKER
            if (holder.compareAndSetState(expected, nu)) {
                return
            }
        }
    }

    /**
     * The method locks both this Dispatcher and the store's lock. apply() writes the cleared prefs
     * to disk in the background.
     */
    @Synchronized
    fun clearPrefs() {
        val store = target as PrefsStore
        val lock = store.lock
        lock.lock()
        try {
            store.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }
}
