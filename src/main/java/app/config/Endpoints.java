package app.config;

import okhttp3.HttpUrl;

/**
 * Where the app's own server is. The system property "tasks.server.url" (for example
 * http://127.0.0.1:8765, where stubs/sync_server.py listens) takes the place of the scheme, host
 * and port of every request to the app's server; unset, each request goes where its URL says.
 */
public final class Endpoints
{
    public static final String SERVER_PROPERTY = "tasks.server.url";

    private static HttpUrl server()
    {
        String base = System.getProperty(SERVER_PROPERTY);
        return base == null || base.isEmpty() ? null : HttpUrl.parse(base);
    }

    // The URL with the server's scheme, host and port; path and query stay.
    public static String rewrite(String url)
    {
        HttpUrl server = server();
        HttpUrl parsed = server == null ? null : HttpUrl.parse(url);
        if (parsed == null)
            return url;
        return parsed.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    // The Host header for the app's server, which the sync request names itself.
    public static String host(String defaultHost)
    {
        HttpUrl server = server();
        if (server == null)
            return defaultHost;
        return server.port() == HttpUrl.defaultPort(server.scheme()) ? server.host() : server.host() + ":" + server.port();
    }
}
