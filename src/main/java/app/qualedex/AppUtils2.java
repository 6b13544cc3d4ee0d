package app.qualedex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import g9.f;
import g9.g;
import q9.o;
import v8.j;
import w1.b0;
import w1.q;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AppUtils2 {
   /**
    * Created at most once per process, under the class lock in getDeviceId2, and persisted in a
    * file across runs.
    */
   public static String installationId;
   public static String deviceId;

   public AppUtils2() {
   }

   public AppUtils2(AppUtils2 other) {
   }

   public abstract AppUtils2 copyWith(Class type, q serializer);

   public abstract void applyPatch(b5.o waiter, b5.o next);

   public abstract void interruptHolder(b5.o waiter, Thread thread);

   public abstract q createAdapter(Class type);

   public abstract boolean compareAndSetNext(b5.p future, b5.d_2 expected, b5.d_2 update);

   public abstract boolean compareAndSetItem(b5.p future, Object expected, Object update);

   public abstract boolean compareAndSetHead(b5.p future, b5.o expected, b5.o update);

   public abstract b5.d_2 getNext(b5.p future);

   public abstract b5.o getHead(b5.p future);

   public android.support.v4.media.q createProvider(w1.j type, b0 provider, w1.e_2 property) {
      q serializer = provider.u(type, property);
      return new android.support.v4.media.q(7, serializer, this.copyWith(type.l_2, serializer));
   }

   /**
    * Reads the whole file at once, with its length cast to int. The bytes are decoded with the
    * platform default charset.
    */
   public static String readFile(File file) throws IOException {
      RandomAccessFile input = new RandomAccessFile(file, "r");
      byte[] bytes = new byte[(int)input.length()];
      input.readFully(bytes);
      input.close();
      return new String(bytes);
   }

   public static String buildRequestPath(o request) {
      int i = request.a.length() + 3;
      String url = request.h;
      String path = url.substring(url.indexOf('/', i), r9.c_2.i(url.indexOf('/', i), url.length(), url, "?#"));
      String query = request.e();
      if (query != null) {
         path = path + "?" + query;
      }

      return path;
   }

   /**
    * Null values are skipped, so no parameter with the text "null" is added.
    */
   public static void appendParam(Uri.Builder builder, String name, Object value) {
      if (value != null && value.toString() != null) {
         builder.appendQueryParameter(name, value.toString());
      }
   }

   /**
    * Only one of the two weights is ever non-zero. 0 gives (1,0), 0.25 gives (0.5,0), 0.5 gives
    * (0,0), 0.75 gives (0,0.5), and 1 gives (0,1). out needs at least two slots.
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
    * Null throws NullPointerException and "" throws IllegalArgumentException, both with the same
    * message.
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
    * Null passes, and only a present but empty string is rejected.
    */
   public static void checkNotEmptyIfPresent(String string, String errorMessage) {
      if (string != null) {
         checkNotEmpty(string, errorMessage);
      }
   }

   /**
    * With a cause, a close failure is passed to j7.c0.a together with cause and not thrown.
    * Without one, the close failure propagates.
    */
   public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
      try {
         if (closeable != null) {
            if (cause == null) {
               closeable.close();
            } else {
               try {
                  closeable.close();
               } catch (Throwable closeError) {
                  j7.c0.a(cause, closeError);
               }
            }

         }
      } catch (Throwable thrown) {
         // rethrows the close error without declaring it
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * The component provides only w5.a_2 and declares no dependencies or events.
    */
   public static g5.b_2 buildAuthComponent(String accessToken, String deviceId) {
      w5.a_2 authInfo = new w5.a_2(accessToken, deviceId);
      HashSet providedInterfaces = new HashSet<>();
      HashSet dependencies = new HashSet<>();
      HashSet publishedEvents = new HashSet<>();
      providedInterfaces.add(g5.q.a(w5.a_2.class));
      com.google.android.material.search.b_2 factory = new com.google.android.material.search.b_2(4, authInfo);
      return new g5.b_2(null, new HashSet<>(providedInterfaces), new HashSet<>(dependencies), 0, 1, factory, publishedEvents);
   }

   /**
    * The unchecked cast lets a checked exception leave undeclared. The return type lets callers
    * write "throw rethrowUnchecked(...)".
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
      throw (T) throwable;
   }

   public static final f ensureWrapped(g obj) {
      return obj instanceof f ? (f)obj : new f(obj);
   }

   /**
    * 7/2 HALF_EVEN gives 4, 5/2 HALF_EVEN gives 2, -7/2 FLOOR gives -4, and 7/2 DOWN gives 3.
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
            // This is 1 when p and q share a sign and -1 otherwise: the sign bit of the xor, ORed
            // with 1.
            int signum = (p ^ q) >> 31 | 1;
            boolean increment;
            switch(roundingMode) {
               case UNNECESSARY:
                  // delta is non-zero here, so UNNECESSARY always throws on this path.
                  if (delta == 0) {
                     return quotient;
                  }

                  throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
               case DOWN:
                  return quotient;
               // A negative result falls through into UP on purpose, rounding away from zero.
               case FLOOR:
                  if (signum >= 0) {
                     return quotient;
                  }
               case UP:
                  delta = 1;
                  break;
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
                  // Compares the remainder with half the divisor without doubling it, so it cannot
                  // overflow. Zero means exactly half.
                  int cmpRemToHalfDivisor = delta - (Math.abs(q) - delta);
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

            return quotient + delta * signum;
         }
      }
   }

   public static g5.b_2 buildContextComponent(String name, com.google.android.material.internal.j versionExtractor) {
      Class[] extraInterfaces = new Class[0];
      HashSet providedInterfaces = new HashSet<>();
      HashSet dependencies = new HashSet<>();
      HashSet publishedEvents = new HashSet<>();
      providedInterfaces.add(g5.q.a(w5.a_2.class));
      for (Class extraInterface : extraInterfaces) {
         a.a_2.e(extraInterface, "Null interface");
         providedInterfaces.add(g5.q.a(extraInterface));
      }
      g5.i contextDependency = g5.i.a(Context.class);
      // Context must not be among the provided interfaces, because the component depends on it.
      if (providedInterfaces.contains(contextDependency.a)) {
         throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
      }
      dependencies.add(contextDependency);
      u5.i factory = new u5.i(4, name, versionExtractor);
      return new g5.b_2(null, new HashSet<>(providedInterfaces), new HashSet<>(dependencies), 0, 1, factory, publishedEvents);
   }

   /**
    * Only values are URL-encoded, while keys are used as given. {"a":"x y"} gives "a=x+y". Pair
    * order follows HashMap iteration.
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
         return URLEncoder.encode(value, "utf-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException("Unable to encode using UTF-8");
      }
   }

   public static m8.g findElement(m8.g element, m8.h key) {
      j.e(key, "key");

      return j.a(element.getKey(), key) ? element : null;
   }

   /**
    * Tries four sources in turn: the phone device id (when READ_PHONE_STATE is granted), then
    * android_id unless it is empty or equal to the one rejected value, then Build.SERIAL, then a
    * random UUID stored in the files dir. The first hit is cached for the process.
    */
   public static String getDeviceId2(Context context) {
      if (deviceId == null) {
         String storedDeviceId = null;
         if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0) {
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
                  // The lock keeps two threads from both creating the file. "NOT_AVAILABLE" is
                  // cached on failure and is not retried.
                  synchronized (AppUtils2.class) {
                     if (installationId == null) {
                        File dir = context.getFilesDir();
                        File installFile = new File(dir, "RTM_INSTALLATION_ID");
                        try {
                           if (!installFile.exists()) {
                              FileOutputStream out = new FileOutputStream(installFile);
                              String uuid = UUID.randomUUID().toString();
                              out.write(uuid.getBytes());
                              out.close();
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

   /**
    * Returns the package only when exactly one activity matches and one of its signatures equals a
    * string in z0.b_2.a. Otherwise it returns null.
    */
   public static PackageInfo findTrustedPackage(Context context, Intent intent) {
      PackageManager pm = context.getPackageManager();
      List<ResolveInfo> matchingIntents = pm.queryIntentActivities(intent,0);
      if (1 != matchingIntents.size()) {
         return null;
      }

      ResolveInfo resolveInfo = pm.resolveActivity(intent,0);
      if (resolveInfo == null) {
         return null;
      }

      PackageInfo packageInfo = null;
      try {
         packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_SIGNATURES);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }

      for (android.content.pm.Signature signature : packageInfo.signatures) {
         for (String trustedSigString : z0.b_2.a) {
            if (j.a(trustedSigString, signature.toCharsString())) {
               return packageInfo;
            }
         }
      }

      return null;
   }

   public static String getDeviceInfo(Context context) {
      return Build.MODEL + ":" + getDeviceId2(context);
   }

   public static List asSingletonList(Object element) {
      List list = Collections.singletonList(element);
      j.d(list, "singletonList(element)");
      return list;
   }

   /**
    * x=5 gives 2 for FLOOR and 3 for CEILING, and with the HALF modes 5 gives 2 and 6 gives 3.
    * UNNECESSARY accepts only powers of two.
    */
   public static int log2Rounded(int x, RoundingMode mode) {
      if (x <= 0) {
         throw new IllegalArgumentException(k1.g0.e(x, "x (", ") must be > 0"));
      }

      switch(mode) {
         case UNNECESSARY:
            if (!(x > 0 & (x & x - 1) == 0)) {
               throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
            }
            break;
         case DOWN:
         case FLOOR:
            break;
         case UP:
         case CEILING:
            // Subtracting 1 first keeps exact powers from rounding up: 4 gives 2, while 5 gives 3.
            return 32 - Integer.numberOfLeadingZeros(x - 1);
         case HALF_DOWN:
         case HALF_UP:
         case HALF_EVEN:
            int leadingZeros = Integer.numberOfLeadingZeros(x);
            // the constant holds the leading bits of sqrt(2), the midpoint between two powers of two
            return 31 - leadingZeros + ((-1257966797 >>> leadingZeros) - x >>> 31);
         default:
            throw new AssertionError();
      }

      return 31 - Integer.numberOfLeadingZeros(x);
   }

   public static m8.i minusElement(m8.g element, m8.h key) {
      j.e(key, "key");

      // Returns m8.j.l instead of the element when the element's key equals key.
      return j.a(element.getKey(), key) ? m8.j.l : element;
   }

}
