package app.main

/** The name most callers use for [ScheduledRunnable], with the same argument orders. */
class TaskRunnable(token: Int, target: Any?, payload: Any?, kind: Int) : ScheduledRunnable(token, target, payload, kind) {
    constructor(target: Any?, token: Int, payload: Any?, tag: Int) : this(token, target, payload, tag)

    constructor(target: Any?, payload: Any?, token: Int, tag: Int) : this(token, target, payload, tag)
}
