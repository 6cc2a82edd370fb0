/*
 * Tests CombinedContext, a chain of coroutine context elements, for lookup and removal by key,
 * fold and print order, and equality that ignores nesting. The shared fixture nests a Job and a
 * name inside a dispatcher.
 */
package coroutines.context

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CombinedContextTest {
    private val name = CoroutineName("split")
    private val job = Job()
    private val dispatcher = Dispatchers.Default
    private val all = CombinedContext(dispatcher, CombinedContext(job, name))

    @Test
    fun getAndMinusKey() {
        assertSame(job, all[Job])
        assertSame(name, CombinedContext(job, name)[CoroutineName])
        assertNull(CombinedContext(job, name)[dispatcher.key])

        assertEquals(CombinedContext(dispatcher, name), all.minusKey(Job))
        // When one of two elements is removed, the bare remaining element comes back, not a
        // one-element chain.
        assertSame(job, CombinedContext(job, name).minusKey(CoroutineName))
        // Removing a key that is absent must return the very same instance, hence assertSame.
        assertSame(all, all.minusKey(kotlinx.coroutines.CoroutineExceptionHandler))
    }

    @Test
    fun foldAndToStringFromTheLeft() {
        // Fold starts from the innermost element, so it visits name, then job, then dispatcher,
        // the reverse of the order the constructors receive them.
        assertEquals(listOf(name, job, dispatcher), all.fold(listOf<Any>()) { acc, element -> acc + element })
        // toString lists the elements in that same order inside brackets.
        assertEquals("[$name, $job, $dispatcher]", all.toString())
    }

    @Test
    fun equalByContentWhateverTheOrder() {
        val reordered = CombinedContext(job, CombinedContext(name, dispatcher))
        assertEquals(all, reordered)
        assertEquals(all.hashCode(), reordered.hashCode())
        assertNotEquals(all, CombinedContext(job, name))
        assertNotEquals(CombinedContext(job, name), all)
        // A fresh Job() is a different element, so equality compares the elements themselves and
        // not just their keys.
        assertNotEquals(all, CombinedContext(dispatcher, CombinedContext(Job(), name)))
    }
}
