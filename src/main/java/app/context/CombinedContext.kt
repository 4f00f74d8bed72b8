/*
 * Stores a coroutine context as a chain where each node holds one element and the rest of the
 * context on its left. Lookups walk from this node leftward, while fold visits the leftmost
 * element first.
 */
package app.context

import java.io.Serializable

class CombinedContext(val element: Element, val left: CoroutineContext) : CoroutineContext, Serializable {
  override operator fun <E : Element> get(key: Key<E>): E? {
    // Loops rather than recursing, and the first matching element it finds wins.
    var cur = this
    while (true) {
      cur.element[key]?.let { return it }
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        return next[key]
      }
    }
  }

  override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
    operation(left.fold(initial, operation), element)

  override operator fun minusKey(key: Key<*>): CoroutineContext {
    // Removing this node's own key simply returns the tail.
    element[key]?.let { return left }
    val newLeft = left.minusKey(key)
    return when {
      // Returns the same instance when nothing was removed, and collapses an emptied tail to the
      // bare element.
      newLeft === left -> this
      newLeft === EmptyCoroutineContext -> element
      else -> CombinedContext(element, newLeft)
    }
  }

  override fun hashCode(): Int = left.hashCode() + element.hashCode()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CombinedContext) return false
    // both chains must hold the same number of elements
    var otherSize = 2
    var otherNode: CombinedContext = other
    while (true) {
      otherNode = otherNode.left as? CombinedContext ?: break
      otherSize++
    }
    var size = 2
    var node: CombinedContext = this
    while (true) {
      node = node.left as? CombinedContext ?: break
      size++
    }
    if (otherSize != size) return false
    var cur = this
    while (true) {
      // Once the sizes match, finding each element in other makes equality independent of order.
      if (other[cur.element.key] != cur.element) return false
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        val last = next as Element
        return other[last.key] == last
      }
    }
  }

  override fun toString(): String = "[" + fold("") { acc, element ->
    if (acc.isEmpty()) element.toString() else "$acc, $element"
  } + "]"
}
