/*
 * Runs the same two-step block as ContextualCoroutine, but takes no context of its own and builds
 * on the restricted continuation base.
 */
package app.coroutine

import app.context.ContextNode

import app.continuation.RestrictedContinuationImpl

class UninterceptedCoroutine(
  val receiver: Any?,
  completion: ContextNode,
  val block: (Any?, ContextNode) -> Any?
) : RestrictedContinuationImpl(completion) {
  var label = 0

  override fun invokeSuspend(result: Any?): Any? {
    var result: Any? = result
    // Each branch advances label before checking the result, so a thrown Failure still leaves that
    // step used up.
    when (label) {
      0 -> {
        label = 1
        if (result is Failure) {
          throw result.exception
        }
        result = block.invoke(receiver, this)
        return result
      }

      1 -> {
        label = 2
        if (result is Failure) {
          throw result.exception
        }
        return result
      }

      else -> throw IllegalStateException("This coroutine had already completed")
    }
  }
}
