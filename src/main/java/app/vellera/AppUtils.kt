/*
 * Groups stateless helpers for argument checks, read-only collections, stream reading and closing,
 * forwarding a channel into a flow, DER signature encoding, calendar day lookup and waiting on a
 * future. Every helper lives in the companion object, so none needs an AppUtils instance. The only
 * shared state is the four mutable companion fields that initStaticLayoutReflection fills once
 * under a lock. Callers must run it before reading those fields and must still check the
 * constructor field for null.
 */
package app.vellera

import android.text.InputType
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.widget.EditText
import app.calendar.WeekStart
import net.openid.appauth.Preconditions as Checks
import app.qualedex.AppUtils as LogUtil
import com.android.volley.toolbox.ByteArrayPool
import com.android.volley.toolbox.PoolingByteArrayOutputStream as PooledByteArrayOutputStream
import com.android.volley.VolleyLog as Logger
import app.tasks.AppDataSync
import com.google.api.client.util.Preconditions
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Constructor
import java.math.BigInteger
import java.util.Arrays
import java.util.Collections
import java.util.TreeSet
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import kotlin.reflect.KClass
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

abstract class AppUtils(val kind: Int) {

    companion object {

        /**
         * Set to true in a finally block even when the lookup fails, so a failed lookup is never
         * retried.
         */
        var initialized: Boolean = false
        /**
         * Holds the 13-parameter StaticLayout constructor, made accessible; stays null until the
         * lookup succeeds and remains null if it fails.
         */
        @JvmField var staticLayoutConstructor: Constructor<out Any>? = null
        /**
         * Holds 13 null slots, one per constructor parameter, for callers to fill before invoking
         * the constructor.
         */
        @JvmField var constructorArgs: Array<out Any?>? = null
        /**
         * Holds FIRSTSTRONG_LTR, assigned before the constructor lookup, so it is set even if that
         * lookup throws.
         */
        @JvmField var textDirection: TextDirectionHeuristic? = null

        fun addSuppressed(throwable: Throwable, exception: Throwable) {
            // Throwable.addSuppressed rejects suppressing an exception into itself, so that case
            // is skipped.
            if (throwable !== exception) {
                throwable.addSuppressed(exception)
            }
        }
        fun toUnmodifiableSet(vararg strings: String): Set<String> {
            if (strings.isEmpty()) {
                return emptySet()
            } else {
                // The HashSet collapses duplicate strings and keeps no order; for example, ("a",
                // "a", "b") becomes a two-element set.
                val list: List<String> = Arrays.asList(*strings)
                val hashSet: HashSet<String> = HashSet<String>(list)
                return java.util.Collections.unmodifiableSet<String>(hashSet)
            }
        }

        fun checkArgument(message: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Copies the entries in iteration order into a read-only map, rejecting null keys or
         * values and any key listed in builtInParameters.
         */
        fun filterAdditionalParameters(parameters: Map<String?, String?>, builtInParameters: Set<String?>): Map<String, String> {
            val linkedHashMap = LinkedHashMap<String, String>()
            for ((key, value) in parameters) {
                Checks.checkNotNull(key, "additional parameter keys cannot be null")
                Checks.checkNotNull(value, "additional parameter values cannot be null")
                if (builtInParameters.contains(key)) {
                    // Throws on the first built-in key found, and no partial map is returned.
                    throw IllegalArgumentException("Parameter $key is directly supported via the authorization request builder, use the builder method instead")
                } else {
                    // The !! cannot fail, because both checks above already rejected nulls.
                    linkedHashMap[key!!] = value!!
                }
            }
            return Collections.unmodifiableMap(linkedHashMap)
        }

        fun closeQuietly(stream: InputStream?) {
            if (stream != null) {
                // Only IOException is swallowed; any other exception from close still propagates.
                try {
                    stream.close()
                } catch (e: IOException) {
                    // closing failures are ignored
                }
            }
        }

        // Returns the day (1..monthDeatail) of the given weekday in the given week counted from the
        // start (weekNumber > 0) or from the end (weekNumber <= 0), or 0 if it falls outside.
        fun findDayOfMonth(nth: WeekStart?, nthDayOfWeek: Int, weekNumber: Int, maxWeekDays: WeekStart, paramMonthStart: Int, monthDeatail: Int): Int {
            // When both indices lie in 0..6, this gives the number of days from nth's weekday
            // forward to maxWeekDays' weekday, in 0..6; adding the cycle first keeps the % operand
            // non-negative. For example, indices 2 and 5 give (2 + 7 - 5) % 7 = 4.
            var offset = (maxWeekDays.index + WEEK_CYCLE - nth!!.index) % WEEK_CYCLE
            val i: Int
            if (weekNumber > 0) {
                // Counts weeks from the start. For example, weekNumber 2 with offset 4 gives i = 7
                // + 4 + 1 = 12.
                i = (weekNumber - 1) * WEEK_CYCLE + offset + 1
            } else {
                // Keeps the dividend below positive while nthDayOfWeek is under 385, so the
                // truncating division acts as a floor.
                offset += 379
                // Picks the largest value no greater than nthDayOfWeek that is congruent to offset
                // mod 7, then steps back one week per count below -1. For example, offset 4
                // becomes 383; with nthDayOfWeek 30 and weekNumber -1, 383 - 51 * 7 = 26.
                i = (weekNumber + 1) * WEEK_CYCLE + (offset - (offset - nthDayOfWeek + 6) / WEEK_CYCLE * WEEK_CYCLE)
            }
            // Shifts by paramMonthStart; for example, i = 26 with paramMonthStart 0 and a 31-day
            // month returns 26.
            return if (i - paramMonthStart in 1..monthDeatail) {
                (i - paramMonthStart)
            } else {
                0
            }
        }

        suspend fun <T> collectFlow(collector: FlowCollector<T>, channel: ReceiveChannel<T>, consume: Boolean) {
            try {
                val iterator = channel.iterator()
                while (iterator.hasNext()) {
                    // A failure thrown by emit is caught below as well as one thrown while
                    // receiving.
                    collector.emit(iterator.next())
                }
            } catch (failure: Throwable) {
                if (consume) {
                    var cancellationException = failure as? CancellationException
                    if (cancellationException == null) {
                        // channel.cancel accepts only a CancellationException, so any other
                        // failure is wrapped with the original kept as its cause.
                        cancellationException = CancellationException("Channel was consumed, consumer had failed")
                        cancellationException.initCause(failure)
                    }
                    channel.cancel(cancellationException)
                }
                // The original failure is rethrown, not the wrapper.
                throw failure
            }
            if (consume) {
                // Runs only after the channel is fully drained without error.
                channel.cancel(null)
            }
        }

        // Encodes a 64-byte r||s signature as a DER SEQUENCE of two INTEGERs.
        fun toDerSignature(signature: ByteArray): ByteArray {
            // checkState throws IllegalStateException for any length other than 64.
            Preconditions.checkState(signature.size == 64)
            // The signum 1 reads the bytes as unsigned; toByteArray drops leading zero bytes and
            // adds a 0x00 byte when the top bit is set, so each integer takes 1 to 33 bytes.
            val bigInteger = BigInteger(1, Arrays.copyOfRange(signature, 0, 32)).toByteArray()
            val bigInteger2 = BigInteger(1, Arrays.copyOfRange(signature, 32, 64)).toByteArray()
            // The 6 extra bytes are the SEQUENCE tag and length plus a tag and length for each
            // INTEGER.
            val numArray = ByteArray(6 + bigInteger.size + bigInteger2.size)
            numArray[0] = 48
            // Short-form length: the content is at most 2 + 33 + 2 + 33 = 70 bytes, so it fits in
            // one byte; for example, two 32-byte integers give a 70-byte array and a length of 68.
            numArray[1] = (numArray.size - 2).toByte()
            numArray[2] = 2
            numArray[3] = bigInteger.size.toByte()
            System.arraycopy(bigInteger, 0, numArray, 4, bigInteger.size)
            numArray[bigInteger.size + 4] = 2
            numArray[bigInteger.size + 5] = bigInteger2.size.toByte()
            System.arraycopy(bigInteger2, 0, numArray, bigInteger.size + 6, bigInteger2.size)
            return numArray
        }

        /**
         * The lock on the companion object lets concurrent first callers run the lookup only once.
         */
        @Synchronized
        @JvmStatic fun initStaticLayoutReflection() {
            if (initialized) {
                return
            } else {
                try {
                    textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR
                    // Any exception not caught below still propagates, but finally marks the
                    // lookup as done.
                    staticLayoutConstructor = StaticLayout::class.java.getDeclaredConstructor(
                            CharSequence::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, TextPaint::class.java,
                            Int::class.javaPrimitiveType, Layout.Alignment::class.java, TextDirectionHeuristic::class.java,
                            Float::class.javaPrimitiveType, Float::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, TextUtils.TruncateAt::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType).apply {
                            isAccessible = true
                        }
                    constructorArgs = arrayOfNulls<Any>(13)
                } catch (e: ClassNotFoundException) {
                    LogUtil.log("StaticLayoutWithMaxLines", "TextDirectionHeuristic class not found.", e)
                } catch (e: NoSuchFieldException) {
                    LogUtil.log("StaticLayoutWithMaxLines", "TextDirectionHeuristics.FIRSTSTRONG_LTR not found.", e)
                } catch (e: IllegalAccessException) {
                    LogUtil.log("StaticLayoutWithMaxLines", "TextDirectionHeuristics.FIRSTSTRONG_LTR not accessible.", e)
                } catch (e: NoSuchMethodException) {
                    LogUtil.log("StaticLayoutWithMaxLines", "StaticLayout constructor with max lines not found.", e)
                } finally {
                    initialized = true
                }
            }
        }
        /**
         * For Kotlin primitive classes, kClass.java is the primitive class; this maps it to its
         * wrapper, so Int::class gives java.lang.Integer, while non-primitive classes are returned
         * unchanged.
         */
        fun boxedJavaClass(kClass: KClass<*>): Class<*> {
            val mylist: java.lang.Class<*> = kClass.java
            if (mylist.isPrimitive) {
                return when (mylist.getName()) {
                    "int" -> java.lang.Integer::class.java
                    "long" -> java.lang.Long::class.java
                    "short" -> java.lang.Short::class.java
                    "float" -> java.lang.Float::class.java
                    "double" -> java.lang.Double::class.java
                    "byte" -> java.lang.Byte::class.java
                    "char" -> java.lang.Character::class.java
                    "boolean" -> java.lang.Boolean::class.java
                    "void" -> java.lang.Void::class.java
                    else -> mylist
                }
            }
            return mylist
        }

        fun <T> getUninterruptibly(future: Future<T>): T {
            var interrupted = false
            while (true) {
                try {
                    val obj = future.get()
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                    return obj
                } catch (interruptedException: InterruptedException) {
                    // get clears the interrupt flag when it throws, so the flag is remembered here
                    // and restored before returning or rethrowing.
                    interrupted = true
                } catch (th: Throwable) {
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                    throw th
                }
            }
        }
        @Throws(IOException::class)
        fun readStreamToBytes(stream: InputStream, size: Int, pool: ByteArrayPool?): ByteArray {
            // size only sets the initial capacity; the output grows as needed.
            val pooledByteArrayOutputStream = PooledByteArrayOutputStream(pool, size)
            var byteArray: ByteArray? = null
            try {
                // getBuf may return a buffer longer than 1024, and read fills up to its full
                // length.
                byteArray = pool!!.getBuf(1024)
                var i: Int
                while (true) {
                    i = stream.read(byteArray)
                    if (i == -1) {
                        break
                    }
                    pooledByteArrayOutputStream.write(byteArray, 0, i)
                }
                return pooledByteArrayOutputStream.toByteArray()
            } finally {
                try {
                    stream.close()
                } catch (iOException: IOException) {
                    Logger.d("Error occurred when closing InputStream")
                }
                pool!!.returnBuf(byteArray)
                pooledByteArrayOutputStream.close()
            }
        }

        fun hasInputType(editText: EditText): Boolean {
            // TYPE_NULL is 0, so any nonzero input type counts.
            return editText.inputType != InputType.TYPE_NULL
        }
        fun checkNotNegative(value: Int, name: String) {
            // Zero passes; compare checkPositive, which rejects it.
            if (value >= 0) {
                return
            } else {
                throw IllegalArgumentException("$name may not be negative")
            }
        }
        fun checkNotNull(value: Any?, name: String) {
            if (value != null) {
                return
            } else {
                // Signals null with IllegalArgumentException rather than NullPointerException.
                throw IllegalArgumentException("$name may not be null")
            }
        }

        fun checkPositive(value: Int, name: String) {
            if (value > 0) {
                return
            } else {
                throw IllegalArgumentException("$name may not be negative or zero")
            }
        }
        @Throws(IOException::class)
        fun readToString(stream: InputStream?): String {
            if (stream == null) {
                throw IOException("Input stream must not be null")
            }
            // Decodes with the platform default charset and never closes the stream, so the caller
            // keeps ownership of it.
            val bufferedReader: BufferedReader = BufferedReader(InputStreamReader(stream))
            val buffer = CharArray(1024)
            val stringBuilder = StringBuilder()
            while (true) {
                val read = bufferedReader.read(buffer)
                if (read != -1) {
                    stringBuilder.append(buffer, 0, read)
                } else {
                    return stringBuilder.toString()
                }
            }
        }


        @JvmStatic fun reverseArray(ints: IntArray?): IntArray {
            val indexSet = AppDataSync(1)
            // Passes the elements to markIndex from the last to the first; an empty array passes
            // none, and a null array fails at !!.
            for (i in ints!!.size.dec() downTo 0) {
                indexSet.markIndex(ints[i])
            }
            return indexSet.toIntArray()
        }

        /**
         * Serves as both the week length and the modulus in findDayOfMonth.
         */
        private const val WEEK_CYCLE = 7
    }

}
