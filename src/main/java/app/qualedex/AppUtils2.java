/*
 * Static helpers used across the app: argument checks that throw on null or empty input, integer
 * division and base-2 logarithm under a chosen RoundingMode, query and form encoding, whole-file
 * reading, and a device identifier lookup. getDeviceId2 caches its answer in the static deviceId
 * field, and on its last fallback also in installationId, so the lookup runs once per process
 * unless those fields are reset. getDeviceInfo builds on that lookup. The other methods keep no
 * state and can be called in any order.
 */
package app.qualedex;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AppUtils2 {
   /**
    * Random UUID read back from the installation file, or "NOT_AVAILABLE" if writing or reading it
    * failed; getDeviceId2 sets it while holding the class lock.
    */
   public static String installationId;
   /**
    * Cached result of getDeviceId2; once it is non-null, later calls return it without any lookup.
    */
   public static String deviceId;

   public AppUtils2() {
   }

   public AppUtils2(AppUtils2 other) {
   }

   /**
    * Reads the whole file into one array sized from its length and decodes it with the platform
    * default charset; the finally block closes the file even when reading throws.
    */
   public static String readFile(File file) throws IOException {
      RandomAccessFile input = new RandomAccessFile(file, "r");
      try {
         byte[] bytes = new byte[(int)input.length()];
         input.readFully(bytes);
         return new String(bytes);
      } finally {
         input.close();
      }
   }

   /**
    * Adds the query parameter only when value is non-null, so callers can pass optional values
    * without checking them first.
    */
   public static void appendParam(Uri.Builder builder, String name, Object value) {
      if (value != null && value.toString() != null) {
         builder.appendQueryParameter(name, value.toString());
      }
   }

   /**
    * Maps a fraction in 0..1 onto two weights, at most one of them non-zero: 0.25 gives out =
    * {0.5, 0}, 0.75 gives {0, 0.5}, and 0.5 gives {0, 0}. out must hold at least two elements.
    */
   public static void splitFraction(float fraction, float[] out) {
      if (fraction <= 0.5F) {
         out[0] = 1.0F - fraction * 2.0F;
         out[1] = 0.0F;
      } else {
         out[0] = 0.0F;
         out[1] = fraction * 2.0F - 1.0F;
      }

   }

   public static void checkArgument(String errorMessage, boolean expression) {
      if (!expression) {
         throw new IllegalArgumentException(errorMessage);
      }
   }

   /**
    * A null string fails with NullPointerException before the emptiness test, and an empty one
    * fails with IllegalArgumentException; both carry errorMessage.
    */
   public static void checkNotEmpty(String string, String errorMessage) {
      requireNonNull(string, errorMessage);
      if (TextUtils.isEmpty(string)) {
         throw new IllegalArgumentException(errorMessage);
      }
   }

   public static void checkNotNull(Object obj, String message) {
      if (obj == null) {
         throw new NullPointerException(message);
      }
   }

   public static void requireNonNull(Object obj, String message) {
      if (obj == null) {
         throw new NullPointerException(message);
      }
   }

   /**
    * Null is accepted, but a present empty string is rejected the same way checkNotEmpty rejects
    * it.
    */
   public static void checkNotEmptyIfPresent(String string, String errorMessage) {
      if (string != null) {
         checkNotEmpty(string, errorMessage);
      }
   }

   /**
    * Java's / truncates toward zero, so the switch only decides whether to move the quotient one
    * step further from zero, in the direction given by signum.
    */
   public static int divideRounded(int p, int q, RoundingMode mode) {
      RoundingMode roundingMode = mode;
      if (mode == null) {
         throw new NullPointerException();
      } else if (q == 0) {
         throw new ArithmeticException("/ by zero");
      } else {
         int quotient = p / q;
         // holds the remainder first, later the 0/1 rounding step
         int delta = p - q * quotient;
         if (delta == 0) {
            return quotient;
         } else {
            // signum is -1 when p and q have opposite signs and 1 otherwise: the arithmetic shift
            // spreads the sign bit of p ^ q, and | 1 turns 0 into 1.
            int signum = (p ^ q) >> 31 | 1;
            boolean increment;
            switch(roundingMode) {
               // Any nonzero remainder means the exact quotient is not an integer, so this mode
               // throws.
               case UNNECESSARY:
                  if (delta == 0) {
                     return quotient;
                  }

                  throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
               case DOWN:
                  return quotient;
               // For a negative true quotient, FLOOR falls through to UP: -7 / 2 truncates to -3
               // with remainder -1, and signum -1 turns it into -3 + 1 * -1 = -4.
               case FLOOR:
                  if (signum >= 0) {
                     return quotient;
                  }
               case UP:
                  delta = 1;
                  break;
               // CEILING steps only when the true quotient is positive: 7 / 2 gives 3 + 1 = 4,
               // while -7 / 2 stays at -3.
               case CEILING:
                  if (signum <= 0) {
                     return quotient;
                  }

                  delta = 1;
                  break;
               case HALF_DOWN:
               case HALF_UP:
               case HALF_EVEN:
                  delta = Math.abs(delta);
                  // This equals 2*|rem| - |q|, so its sign tells whether the remainder is below,
                  // at or above half the divisor without dividing q.
                  int cmpRemToHalfDivisor = delta - (Math.abs(q) - delta);
                  // On an exact tie, HALF_UP steps, HALF_EVEN steps only from an odd quotient, and
                  // HALF_DOWN stays: 5 / 2 gives 3, 2 and 2, while 7 / 2 under HALF_EVEN gives 4.
                  if (cmpRemToHalfDivisor == 0) {
                     if (roundingMode == RoundingMode.HALF_UP || roundingMode == RoundingMode.HALF_EVEN && (quotient & 1) != 0) {
                        delta = 1;
                        break;
                     }

                     increment = false;
                  } else {
                     if (cmpRemToHalfDivisor <= 0) {
                        return quotient;
                     }

                     increment = true;
                  }

                  if (!increment) {
                     return quotient;
                  }

                  delta = 1;
                  break;
               default:
                  throw new AssertionError();
            }

            // Every branch that reaches here has set delta to 1, so the result is exactly one step
            // away from zero.
            return quotient + delta * signum;
         }
      }
   }

   /**
    * Joins key=value pairs with &, URL-encoding only the values as UTF-8. Keys go in as given,
    * pair order follows HashMap iteration, which is unspecified, and an empty map gives an empty
    * string.
    */
   public static String encodeForm(HashMap<String, String> params) {
      ArrayList<String> pairs = new ArrayList<>();
      for (Map.Entry<String, String> entry : params.entrySet()) {
         pairs.add(entry.getKey() + "=" + encodeParam(entry.getValue()));
      }
      return TextUtils.join("&", pairs);
   }

   private static String encodeParam(String value) {
      try {
         // UTF-8 is a charset every Java platform must support, so the catch is not expected to
         // run.
         return URLEncoder.encode(value, "utf-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException("Unable to encode using UTF-8");
      }
   }

   /**
    * Tries sources in order: the telephony device ID when READ_PHONE_STATE is granted (0 is
    * PERMISSION_GRANTED), then the Settings.Secure android_id unless it is empty or the excluded
    * value, then Build.SERIAL, and last an installation ID kept in the app's files directory.
    */
   public static String getDeviceId2(Context context) {
      if (deviceId == null) {
         String storedDeviceId = null;
         if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0) {
            // Any exception from the telephony lookup, such as a SecurityException, leaves
            // storedDeviceId null so the next source is tried.
            try {
               TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
               storedDeviceId = tm.getDeviceId();
            } catch (Exception e) {
               // keep storedDeviceId = null
            }
         }

         if (storedDeviceId != null) {
            deviceId = storedDeviceId;
         } else {
            String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (androidId != null && !androidId.equals("") && !androidId.equalsIgnoreCase("9774d56d682e549c")) {
               deviceId = androidId;
            } else {
               String serial = Build.SERIAL;
               if (serial != null && !serial.equals("")) {
                  deviceId = serial;
               } else {
                  // Holding the class lock here keeps concurrent callers of this method from each
                  // writing their own UUID to the file.
                  synchronized (AppUtils2.class) {
                     if (installationId == null) {
                        File dir = context.getFilesDir();
                        File installFile = new File(dir, "RTM_INSTALLATION_ID");
                        try {
                           // The UUID is written only when the file is absent; later runs read the
                           // existing file back, so the value persists across process restarts as
                           // long as the app's files remain.
                           if (!installFile.exists()) {
                              FileOutputStream out = new FileOutputStream(installFile);
                              try {
                                 String uuid = UUID.randomUUID().toString();
                                 out.write(uuid.getBytes());
                              } catch (IOException e) {
                                 installFile.delete();
                                 throw e;
                              } finally {
                                 out.close();
                              }
                           }
                           installationId = readFile(installFile);
                        } catch (Exception e) {
                           installationId = "NOT_AVAILABLE";
                        }
                     }
                     deviceId = installationId;
                  }
               }
            }
         }
      }
      return deviceId;
   }

   public static String getDeviceInfo(Context context) {
      // Prefixes the device model, giving MODEL:id.
      return Build.MODEL + ":" + getDeviceId2(context);
   }

   /**
    * x must be positive; zero and negatives fail before any rounding.
    */
   public static int log2Rounded(int x, RoundingMode mode) {
      if (x <= 0) {
         throw new IllegalArgumentException("x (" + x + ") must be > 0");
      }

      switch(mode) {
         case UNNECESSARY:
            // x & (x - 1) clears the lowest set bit, so it is zero only for a power of two, the
            // only input with an exact logarithm.
            if (!(x > 0 & (x & x - 1) == 0)) {
               throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
            }
            break;
         case DOWN:
         case FLOOR:
            break;
         case UP:
         case CEILING:
            // The bit length of x - 1 is the ceiling: x = 5 gives 32 - 29 = 3, x = 4 gives 32 - 30
            // = 2, and x = 1 gives 32 - 32 = 0.
            return 32 - Integer.numberOfLeadingZeros(x - 1);
         case HALF_DOWN:
         case HALF_UP:
         case HALF_EVEN:
            // Starts from the floor and adds the sign bit of the shifted constant minus x, which
            // is 1 only when x lies above the cut-off for its power-of-two range: x = 5 stays 2,
            // and x = 6 becomes 3.
            int leadingZeros = Integer.numberOfLeadingZeros(x);
            // the constant holds the leading bits of sqrt(2), the midpoint between two powers of two
            return 31 - leadingZeros + ((-1257966797 >>> leadingZeros) - x >>> 31);
         default:
            throw new AssertionError();
      }

      // The floor is the bit length minus one, so x = 5 gives 31 - 29 = 2; UNNECESSARY reaches
      // here only for powers of two, where the result is exact.
      return 31 - Integer.numberOfLeadingZeros(x);
   }

}
