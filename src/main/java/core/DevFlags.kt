package core

/** Developer switches; off in a normal start. */
object DevFlags {
    var testEnabled = false
}
