/*
 * Writes an X-Cloud-Trace-Context header onto HttpHeaders through the supplied setter. The value
 * is 32 trace-id characters filled by two c_2.b calls at offsets 0 and 16, then a slash, then the
 * span id as an unsigned decimal number, then ";o=0". The span id is read as a big-endian long
 * from an 8-byte ByteBuffer.
 */
package c8;

import com.google.api.client.http.HttpHeaders;

import e8.c_2;
import e8.j;
import e8.r;

import g8.b_2;

import java.nio.ByteBuffer;
import java.util.Collections;

public final class a_2 extends b_2 {
    static {
        Collections.singletonList("X-Cloud-Trace-Context");
        new r(r.a);
    }

    @Override
    public final void a(j spanContext, HttpHeaders carrier, g8.a_2 setter) {
        w4.a_2.d(spanContext, "spanContext");
        w4.a_2.d(setter, "setter");
        w4.a_2.d(carrier, "carrier");
        StringBuilder sb = new StringBuilder();
        char[] traceIdChars = new char[32];
        c_2.b(traceIdChars, 0);
        c_2.b(traceIdChars, 16);
        sb.append(new String(traceIdChars)).append('/');
        ByteBuffer buffer = ByteBuffer.allocate(8);
        byte[] spanIdBytes = new byte[8];
        buffer.put(spanIdBytes);
        long spanId = buffer.getLong(0);
        String spanIdText;
        if (spanId == 0L) {
            spanIdText = "0";
        } else if (spanId > 0L) {
            spanIdText = Long.toString(spanId, 10);
        } else {
            // unsigned decimal form of a negative long
            char[] digits = new char[64];
            // Shifting right by one and then dividing by 5 gives the unsigned quotient by 10
            // without overflow, and the last digit is spanId minus quotient*10 in wrapping
            // arithmetic. Example: -1 gives quotient 1844674407370955161 and last digit 5,
            // printing 18446744073709551615.
            long quotient = (spanId >>> 1) / 5;
            long radix = 10;
            int position = 63;
            digits[63] = Character.forDigit((int) (spanId - quotient * radix), 10);
            for (; quotient > 0L; quotient /= radix) {
                position--;
                digits[position] = Character.forDigit((int) (quotient % radix), 10);
            }
            spanIdText = new String(digits, position, 64 - position);
        }
        setter.put(carrier, "X-Cloud-Trace-Context", sb.append(spanIdText).append(";o=").append("0").toString());
    }
}
