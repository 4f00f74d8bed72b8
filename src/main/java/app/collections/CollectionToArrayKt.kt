/*
 * Copies a collection into an array by iterating it, even when the reported size differs from the
 * number of elements the iterator yields. The array grows by about half when it fills up and is
 * trimmed or null-terminated at the end.
 */
package app.collections

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

public fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var destination = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        destination[i++] = iterator.next()
        if (i >= destination.size) {
            if (!iterator.hasNext()) return destination
            // grow by about half; on overflow fall back to the largest allowed size
            var newSize = (i * 3 + 1) ushr 1
            // i * 3 can overflow Int, but ushr keeps the result non-negative, and any value not
            // above i clamps to 2147483645, or throws OutOfMemoryError when i is already that
            // large; for example, i = 10 gives (30 + 1) ushr 1 = 15.
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            destination = destination.copyOf(newSize = newSize)
        } else {
            // Fewer elements than size were read, so the copy is trimmed to exactly i.
            if (!iterator.hasNext()) return destination.copyOf(newSize = i)
        }
    }
}

public fun <T> toArray(collection: Collection<*>, array: Array<T>): Array<T> {
    val size = collection.size
    // An empty collection returns the given array unchanged, except that slot 0 is set to null
    // when it exists.
    if (size == 0) return if (array.size > 0) array.also { it[0] = null as T } else array
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return if (array.size > 0) array.also { it[0] = null as T } else array
    // Reflection builds the larger array with array's component type, so the result keeps the
    // caller's runtime element type.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
    var i = 0
    while (true) {
        result[i++] = iterator.next() as T
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by about half; on overflow fall back to the largest allowed size
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize = newSize) as Array<T>
        } else {
            if (!iterator.hasNext()) {
                // The caller's array keeps its length, and the null after the last copied element
                // marks where the data ends.
                if (result === array) {
                    @Suppress("UNCHECKED_CAST")
                    return (array)
                        .apply { this[i] = null as T } // null-terminate
                } else {
                    return result.copyOf(newSize = i) as Array<T>
                }
            }
        }
    }
}
