package app.net;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zenderex.MobileRTM.RTMFileServiceAuthorizer$PostGoogleAuthActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import app.qualedex.AttachmentServiceConnector;
import auth.AuthConfig;
import auth.AuthException;
import auth.AuthRequest;
import auth.AuthRequestBuilder;
import auth.AuthService;
import auth.ClientConfig;
import browser.AllowedBrowsers;
import browser.BrowserRule;
import browser.KnownBrowsers;
import clock.ClockSource;
import collect.CollectionFrame;
import collect.MapFrame;
import config.Defaults;
import connection.DefaultConnections;
import deps.DependencyProvider;
import deps.SharedFactory;
import encoder.Encoder;
import encoder.EncodingException;
import encoder.ObjectEncoder;
import encoding.ProtoWriter;
import events.EventBus;
import factory.MultiProvider;
import fallback.FallbackEncoder;
import holder.ValueBox;
import http.UploadResponse;
import http.UrlRequestor;
import lazy.LazyProvider;
import messaging.EventEncoding;
import messaging.InitializerProvider;
import period.EditablePeriod;
import period.PeriodKind;
import periodformat.FormatHelper;
import periodformat.PeriodInputParser;
import periodformat.PeriodOutputPrinter;
import proto.ClientEvent;
import provider.ScopedProvider;
import runtime.DestinationContext;
import runtime.EncodedBytes;
import runtime.EventRecord;
import runtime.EventRuntime;
import runtime.RecordBuilder;
import schedule.EventScheduler;
import schedule.ExecutorScheduler;
import sizing.ContentSize;
import sizing.SizeSpec;
import store.EventStore;
import stream.ReadException;
import stream.StreamUtil;
import stream.WrappedOutputStream;
import stream.WriteException;
import support.ListHelper;
import support.SingleCheck;
import tasks.ScheduleTask;
import token.DropboxToken;
import tostring.PlainValueHolder;
import transport.EventPriority;
import transport.LogEvent;
import transport.PayloadFormat;
import types.TypeRef;
import upload.AlarmUploadScheduler;
import upload.EventUploader;
import upload.JobUploadScheduler;
import upload.SchedulerConfig;
import upload.UploadInitializer;

/**
 * Which slots hold what depends on kind, which the constructor fixes; each method casts the slots
 * to the types its own role uses and fails with ClassCastException on any other kind.
 */
public class TaggedHolder implements ScopedProvider, SizeSpec {
    // Selects which role this instance plays; the three slots below are used differently per kind.
    public final int kind;
    public Object third;
    public Object first;
    public Object second;

    public TaggedHolder(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The first value for a key is stored bare, a second one turns the entry into a LinkedList of
     * both, and later ones are appended: putValue("a", 1) then putValue("a", 2) leaves "a" -> [1,
     * 2].
     */
    public void putValue(String str, Integer num) {
        HashMap map = (HashMap) this.third;
        Object obj = map.get(str);
        if (obj == null) {
            map.put(str, num);
        } else if (obj instanceof List) {
            ((List) obj).add(num);
        } else {
            LinkedList linkedList = new LinkedList<>();
            linkedList.add(obj);
            linkedList.add(num);
            map.put(str, linkedList);
        }
    }

    @Override
    public int getHeight() {
        ExtendedFloatingActionButton extendedFloatingActionButton = (ExtendedFloatingActionButton) this.third;
        int height = extendedFloatingActionButton.Q;
        // The values -1 and -2 are the match-parent and wrap-content sizes of
        // ViewGroup.LayoutParams; wrap-content and 0 use the measured height, and any other value
        // is taken as an exact size.
        if (height == -1) {
            return ((android.support.v4.media.q) this.first).b();
        }
        return (height == 0 || height == -2) ? ((ContentSize) this.second).view.getMeasuredHeight() : height;
    }

    @Override
    public int getPaddingEnd() {
        return ((ExtendedFloatingActionButton) this.third).J;
    }

    @Override
    public int getPaddingStart() {
        return ((ExtendedFloatingActionButton) this.third).I;
    }

    @Override
    public int getWidth() {
        ExtendedFloatingActionButton extendedFloatingActionButton = (ExtendedFloatingActionButton) this.third;
        int width = extendedFloatingActionButton.P;
        // Width follows the same rules as getHeight.
        if (width == -1) {
            return ((android.support.v4.media.q) this.first).e();
        }
        return (width == 0 || width == -2) ? ((ContentSize) this.second).getWidth() : width;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ExtendedFloatingActionButton extendedFloatingActionButton = (ExtendedFloatingActionButton) this.third;
        int width = extendedFloatingActionButton.P;
        // An unset size of 0 becomes wrap-content, so the layout is never built with a zero size.
        if (width == 0) {
            width = -2;
        }
        int height = extendedFloatingActionButton.Q;
        if (height == 0) {
            height = -2;
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * While no frame is open (second is empty), items go to the root collection in third;
     * otherwise they go to the frame at the end of the stack.
     */
    public void addItem(Object item) {
        ArrayList arrayList = (ArrayList) this.second;
        if (arrayList.isEmpty()) {
            ((Collection) this.third).add(item);
        } else {
            ((CollectionFrame) ListHelper.fromEnd(arrayList, 1)).items.add(item);
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case 12:
                {
                    ClockSource wallClock = new ClockSource(9);
                    MultiProvider uptimeClock = new MultiProvider(8);
                    EventScheduler scheduler = (EventScheduler) ((ValueProvider) this.first).get();
                    EventUploader uploader = (EventUploader) ((DependencyProvider) this.second).get();
                    UploadInitializer initializer = (UploadInitializer) ((InitializerProvider) this.third).get();
                    return new EventRuntime(wallClock, uptimeClock, scheduler, uploader, initializer);
                }
            // Job-based scheduling needs API 21, so older devices get the alarm scheduler, which
            // also takes a clock.
            default:
                {
                    Context context = (Context) ((ValueBox) this.first).value;
                    EventStore store = (EventStore) ((LazyProvider) this.second).get();
                    SchedulerConfig schedulerConfig = (SchedulerConfig) ((MultiProvider) this.third).get();
                    MultiProvider clock = new MultiProvider(8);
                    return Build.VERSION.SDK_INT >= 21 ? new JobUploadScheduler(context, store, schedulerConfig) : new AlarmUploadScheduler(context, store, clock, schedulerConfig);
                }
        }
    }

    /**
     * The list tail is kept in third. The old tail must be linked to the new segment before third
     * is moved, or the segment is lost.
     */
    public void appendEntry(Object obj, String str) {
        // A kind-15 segment starts with all slots null, so its null third ends the list.
        TaggedHolder segment = new TaggedHolder(15);
        ((TaggedHolder) this.third).third = segment;
        this.third = segment;
        segment.second = obj;
        segment.first = str;
    }

    /**
     * A null second means the connection is already closed or finished, so repeat calls do
     * nothing.
     */
    public void close() {
        URLConnection urlConnection = (HttpURLConnection) this.second;
        if (urlConnection == null) {
            return;
        }
        if (urlConnection.getDoOutput()) {
            try {
                Closeable outputStream = ((HttpURLConnection) this.second).getOutputStream();
                int marker = StreamUtil.flag;
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException unused) {
            }
        }
        this.second = null;
    }

    public void encode(Object obj, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        Object fallback = ProtoWriter.FALLBACK;
        HashMap valueEncoders = (HashMap) this.first;
        HashMap objectEncoders = (HashMap) this.third;
        FallbackEncoder fallbackEncoder = (FallbackEncoder) this.second;
        ProtoWriter writer = new ProtoWriter(byteArrayOutputStream, objectEncoders, valueEncoders, fallbackEncoder);
        // Lookup is by exact runtime class, so a subclass without its own entry fails here before
        // anything is written.
        Encoder encoder = (ObjectEncoder) objectEncoders.get(obj.getClass());
        if (encoder == null) {
            throw new EncodingException("No encoder for " + String.valueOf(obj.getClass()));
        }
        encoder.encode(obj, writer);
    }

    /**
     * This works only once. The finally clears second even if getResponseCode throws, so a later
     * close or finish sees the uploader as closed.
     */
    public UploadResponse finish() throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) this.second;
        if (httpURLConnection != null) {
            try {
                ((UrlRequestor) this.third).getClass();
                int responseCode = httpURLConnection.getResponseCode();
                // Codes below 400 read the body stream, and everything else reads the error
                // stream, including -1, which HttpURLConnection returns when the reply is not
                // valid HTTP.
                return new UploadResponse(responseCode, responseCode < 400 && responseCode != -1 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream(), httpURLConnection.getHeaderFields());
            } finally {
                this.second = null;
            }
        }
        throw new IllegalStateException("Can't finish().  Uploader already closed.");
    }

    /**
     * Only public methods count (modifier bit 1 is Modifier.PUBLIC). A null expected return type
     * in first accepts any return type.
     */
    public Method findMethod(Class cls) {
        Method method;
        String str = (String) this.second;
        Class[] clsArr = (Class[]) this.third;
        try {
            method = cls.getMethod(str, clsArr);
            if ((method.getModifiers() & 1) == 0) {
                method = null;
            }
        } catch (NoSuchMethodException unused) {
            method = null;
        }
        if (method == null) {
            return null;
        }
        Class returnType = (Class) this.first;
        if (returnType != null && !returnType.isAssignableFrom(method.getReturnType())) {
            return null;
        }
        return method;
    }

    /**
     * A missing method is an AssertionError. Other failures, including InvocationTargetException,
     * pass through rethrow unwrapped.
     */
    public Object invoke(SSLSocket sSLSocket, Object... objArr) {
        try {
            Method method = findMethod(sSLSocket.getClass());
            if (method == null) {
                throw new AssertionError("Method " + (String) this.second + " not supported for object " + sSLSocket);
            }
            try {
                return method.invoke(sSLSocket, objArr);
            } catch (IllegalAccessException e4) {
                AssertionError assertionError = new AssertionError("Unexpectedly could not call: " + method);
                assertionError.initCause(e4);
                throw assertionError;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * A missing or inaccessible method is skipped silently. A RuntimeException from the call is
     * rethrown as is, and a checked one is wrapped in AssertionError.
     */
    public void invokeOptional(SSLSocket sSLSocket, Object... objArr) {
        try {
            try {
                Method method = findMethod(sSLSocket.getClass());
                if (method != null) {
                    try {
                        method.invoke(sSLSocket, objArr);
                    } catch (IllegalAccessException unused) {
                    }
                }
            } catch (InvocationTargetException e4) {
                Throwable targetException = e4.getTargetException();
                if (targetException instanceof RuntimeException) {
                    throw ((RuntimeException) targetException);
                }
                AssertionError assertionError = new AssertionError("Unexpected exception");
                assertionError.initCause(targetException);
                throw assertionError;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void onConfiguration(AuthConfig authConfig, AuthException authException) {
        try {
            AttachmentServiceConnector attachmentServiceConnector = (AttachmentServiceConnector) this.third;
            // The error path runs only when there is no config and an exception exists; every
            // other case goes on to build the request.
            if (authConfig == null && authException != null) {
                attachmentServiceConnector.showConnectError(authException.error + "(" + authException.code + ")/" + authException.description);
            } else {
                // The stored auth state is replaced before each new request.
                attachmentServiceConnector.authState = new ValueBox(21, false);
                Uri uri = (Uri) this.first;
                AuthRequestBuilder builder = new AuthRequestBuilder(authConfig, uri);
                builder.scope = EventBus.join((ArrayList) this.second);
                AuthConfig _configuration = (AuthConfig) builder.configuration;
                String _clientId = (String) builder.clientId;
                String _responseType = (String) builder.responseType;
                Uri _redirectUri = (Uri) builder.redirectUri;
                String _scope = (String) builder.scope;
                String _state = (String) builder.state;
                String _nonce = (String) builder.nonce;
                String _codeVerifier = (String) builder.codeVerifier;
                String _codeVerifierChallenge = (String) builder.codeVerifierChallenge;
                String _codeVerifierChallengeMethod = (String) builder.codeVerifierChallengeMethod;
                HashMap map2 = (HashMap) builder.additionalParameters;
                // The parameters are copied into an unmodifiable map, so later changes to the
                // builder's map cannot alter the request.
                Map additionalParameters = Collections.unmodifiableMap(new HashMap<>(map2));
                AuthRequest request = new AuthRequest(_configuration, _clientId, _responseType, _redirectUri, null, null, null, null, _scope, _state, _nonce, _codeVerifier, _codeVerifierChallenge, _codeVerifierChallengeMethod, null, null, null, additionalParameters);
                Context _context = attachmentServiceConnector.context;
                DefaultConnections _httpConnectionFactory = DefaultConnections.INSTANCE;
                // Only these browser rules are allowed. If none of them is installed, the
                // ActivityNotFoundException branch below shows the browser message.
                BrowserRule[] _builders = {KnownBrowsers.CHROME_BROWSER, KnownBrowsers.CHROME_TAB, KnownBrowsers.FIREFOX_BROWSER, KnownBrowsers.FIREFOX_TAB, KnownBrowsers.SAMSUNG_TAB, KnownBrowsers.SAMSUNG_BROWSER};
                AllowedBrowsers allowedBrowsers = new AllowedBrowsers(_builders);
                ClientConfig clientConfig = new ClientConfig(allowedBrowsers);
                attachmentServiceConnector.authService = new AuthService(_context, clientConfig);
                Intent intent = new Intent(attachmentServiceConnector.context, RTMFileServiceAuthorizer$PostGoogleAuthActivity.class);
                PendingIntent activity = PendingIntent.getActivity(attachmentServiceConnector.context, 5, intent, 167772160);
                try {
                    attachmentServiceConnector.authService.performAuthRequest(request, activity);
                } catch (ActivityNotFoundException unused) {
                    attachmentServiceConnector.showConnectError("Unable to find an appropriate Web browser, please try installing Chrome or Firefox as the default browser.");
                } catch (Exception unused2) {
                    attachmentServiceConnector.showConnectError(null);
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * parseInto returns the end position on success or the complement of the failing position. The
     * whole text must be consumed, and trailing characters are reported at the position where
     * parsing stopped.
     */
    public EditablePeriod parsePeriod(String text) {
        PeriodInputParser parser = (PeriodInputParser) this.second;
        if (parser == null) {
            throw new UnsupportedOperationException("Parsing not supported");
        }
        EditablePeriod period = new EditablePeriod((PeriodKind) this.third);
        int position = parser.parseInto(period, text, 0);
        if (position >= 0) {
            if (position >= text.length()) {
                return period;
            }
        } else {
            // Turns the failure position back into an index: ~(-4) is 3.
            position = ~position;
        }
        throw new IllegalArgumentException(FormatHelper.errorMessage(position, text));
    }

    /**
     * Uses the same routing as addItem: the root map while no frame is open, otherwise the frame
     * at the end of the stack.
     */
    public void putEntry(Object key, Object value) {
        ArrayList arrayList = (ArrayList) this.second;
        if (arrayList.isEmpty()) {
            ((Map) this.third).put(key, value);
        } else {
            ((MapFrame) ListHelper.fromEnd(arrayList, 1)).entries.put(key, value);
        }
    }

    public void send(LogEvent event) {
        com.google.android.material.internal.j niftyTransformer = new com.google.android.material.internal.j(18);
        DestinationContext context = (DestinationContext) this.first;
        PayloadFormat format = (PayloadFormat) this.second;
        EventRuntime eventRuntime = (EventRuntime) this.third;
        EventPriority priority = EventPriority.DEFAULT;
        String str = context.backendName;
        // The missing backendName is rejected before any record is built.
        if (str == null) {
            throw new NullPointerException("Null backendName");
        }
        // Priority is always DEFAULT, whatever priority the context carried.
        DestinationContext destination = new DestinationContext(str, context.extras, priority);
        RecordBuilder builder = new RecordBuilder();
        builder.metadata = new HashMap<>();
        builder.eventMillis = eventRuntime.wallClock.getTime();
        builder.uptimeMillis = eventRuntime.uptimeClock.getTime();
        builder.transportName = "FCM_CLIENT_EVENT_LOGGING";
        ClientEvent payload = event.payload;
        TaggedHolder eventEncoder = EventEncoding.encoder;
        eventEncoder.getClass();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            eventEncoder.encode(payload, byteArrayOutputStream);
        } catch (IOException unused) {
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        builder.payload = new EncodedBytes(format, byteArray);
        builder.code = null;
        EventRecord record = builder.build();
        ExecutorScheduler scheduler = (ExecutorScheduler) eventRuntime.scheduler;
        scheduler.getClass();
        ScheduleTask runnable = new ScheduleTask(scheduler, destination, niftyTransformer, record);
        // The record is handed to the executor, so send can return before it is scheduled.
        scheduler.executor.execute(runnable);
    }

    /**
     * Read and write failures get different exception types so callers can tell which side failed.
     * The output is always closed, and the input is left open.
     */
    public void copyFrom(InputStream inputStream) throws IOException {
        WrappedOutputStream outputStream = (WrappedOutputStream) this.first;
        try {
            byte[] buffer = new byte[16384];
            int marker = StreamUtil.flag;
            while (true) {
                int read;
                try {
                    read = inputStream.read(buffer);
                } catch (IOException e5) {
                    throw new ReadException(e5);
                }
                if (read == -1) {
                    return;
                }
                try {
                    outputStream.write(buffer, 0, read);
                } catch (IOException e4) {
                    throw new WriteException(e4);
                }
            }
        } finally {
            outputStream.close();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            // Frames link through first up to the root, for example "[ClassStack (self-refs: 0) A
            // B]".
            case 8:
                {
                    StringBuilder builder = new StringBuilder("[ClassStack (self-refs: ");
                    ArrayList selfRefs = (ArrayList) this.second;
                    builder.append(selfRefs == null ? "0" : String.valueOf(selfRefs.size()));
                    builder.append(')');
                    for (TaggedHolder frame = this; frame != null; frame = (TaggedHolder) frame.first) {
                        builder.append(' ');
                        builder.append(((Class) frame.third).getName());
                    }
                    return builder.append(']').toString();
                }
            case 16:
                {
                    StringBuilder builder = new StringBuilder(32);
                    builder.append((String) this.first);
                    builder.append('{');
                    // The list head is an empty kind-15 sentinel, so walking starts at its next
                    // link.
                    TaggedHolder entry = (TaggedHolder) ((TaggedHolder) this.second).third;
                    String separator = "";
                    while (entry != null) {
                        Object value = entry.second;
                        boolean plain = entry instanceof PlainValueHolder;
                        builder.append(separator);
                        String name = (String) entry.first;
                        // An entry without a name prints only its value.
                        if (name != null) {
                            builder.append(name);
                            builder.append('=');
                        }
                        if (value != null && value.getClass().isArray()) {
                            // Wrapping the array in a one-element array and stripping the outer
                            // brackets prints nested contents: int[]{1, 2} gives "[1, 2]".
                            String text = Arrays.deepToString(new Object[]{value});
                            builder.append(text, 1, text.length() - 1);
                        } else {
                            builder.append(value);
                        }
                        entry = (TaggedHolder) entry.third;
                        separator = ", ";
                    }
                    return builder.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    public TaggedHolder(Object third, Object first, Object second, int kind, boolean z7) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * The self-refs slot stays null here, so toString reports 0.
     */
    public TaggedHolder(TaggedHolder parent, Class type) {
        this.kind = 8;
        this.first = parent;
        this.third = type;
    }

    public TaggedHolder(DestinationContext context, PayloadFormat format, com.google.android.material.internal.j transformer, EventRuntime eventRuntime) {
        this.kind = 11;
        this.first = context;
        this.second = format;
        this.third = eventRuntime;
    }

    public TaggedHolder(TaggedHolder parent, DropboxToken token) {
        this.kind = 7;
        Defaults defaults = Defaults.INSTANCE;
        // All three slots share one factory, each behind its own SingleCheck.
        SharedFactory factory = new SharedFactory(parent, token);
        this.first = new SingleCheck(factory);
        this.second = new SingleCheck(factory);
        this.third = new SingleCheck(factory);
    }

    public TaggedHolder(PeriodOutputPrinter printer, PeriodInputParser parser) {
        this.kind = 20;
        this.first = printer;
        this.second = parser;
        this.third = null;
    }

    public TaggedHolder(UrlRequestor requestor, HttpURLConnection httpURLConnection) throws IOException {
        this.kind = 1;
        this.third = requestor;
        this.second = httpURLConnection;
        // setDoOutput must come before getOutputStream, which HttpURLConnection otherwise rejects.
        // The connection is opened during construction.
        httpURLConnection.setDoOutput(true);
        OutputStream outputStream = httpURLConnection.getOutputStream();
        this.first = new WrappedOutputStream(0, outputStream);
        httpURLConnection.connect();
    }

    public TaggedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 15:
                return;
            case 19:
                {
                    UrlRequestor requestor = UrlRequestor.INSTANCE;
                    if (requestor == null) {
                        throw new NullPointerException("httpRequestor");
                    }
                    this.first = "dropbox/example-app";
                    // "en_US" splits into "en" and "US", giving "en-US". A variant is kept in the
                    // Locale but not in the tag.
                    String[] parts = "en_US".split("_", 3);
                    String language = parts[0];
                    String country = parts[1];
                    String variant = parts.length == 3 ? parts[2] : "";
                    Locale locale = new Locale(language, country, variant);
                    StringBuilder builder = new StringBuilder();
                    builder.append(locale.getLanguage().toLowerCase());
                    if (!locale.getCountry().isEmpty()) {
                        builder.append("-");
                        builder.append(locale.getCountry().toUpperCase());
                    }
                    this.second = builder.toString();
                    this.third = requestor;
                    return;
                }
            default:
                this.third = new ArrayList<>();
                return;
        }
    }

    public TaggedHolder(String name) {
        this.kind = 16;
        // Head and tail start as the same sentinel, so the first appendEntry links onto it.
        this.third = this.second = new TaggedHolder(15);
        this.first = name;
    }

    public TaggedHolder(TypeRef type) {
        this.kind = 0;
        // The frame stack starts empty, so values go straight to the root map.
        this.second = new ArrayList<>();
        this.third = new HashMap<>();
        this.first = type;
    }

    public TaggedHolder(Collection collection, Class type) {
        this.kind = 2;
        // The frame stack starts empty, so items go straight to the root collection.
        this.second = new ArrayList<>();
        this.first = type;
        this.third = collection;
    }

    public TaggedHolder(Class type, Map map) {
        this.kind = 3;
        this.second = new ArrayList<>();
        this.first = type;
        this.third = map;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
