/*
 * Runs a receiver block once as a two-step state machine over a given context, and rethrows any
 * Failure it is resumed with.
 */
package app.coroutine

import app.context.ContextNode
import app.context.CoroutineContext

import app.continuation.ContinuationImpl

class ContextualCoroutine(
  completion: ContextNode,
  context: CoroutineContext,
  val block: (Any?, ContextNode) -> Any?,
  val receiver: Any?
) : ContinuationImpl(completion, context) {
  var label = 0

  override fun invokeSuspend(result: Any?): Any? {
    var result: Any? = result
    // Label 0 starts the block with this as its continuation, label 1 returns the resumed value,
    // and any later resume throws.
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
