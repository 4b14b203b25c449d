/*
 * Builds one process-wide Apache HttpClient. Its connection manager is thread-safe and registers
 * plain HTTP on port 80 and HTTPS on port 443. The client also sets connect and read timeouts and
 * a user agent that names the app package, its version and the device. The context stored through
 * setApplicationContext feeds both the user agent and the HTTPS session cache, and it is read when
 * the client creates its connection manager. getHttpClient creates the client on its first call
 * and returns that same instance afterwards.
 */
package com.rallerex.android.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ESHttpClientProvider {

    /**
     * Shared by all instances and null until set; while null, getUserAgent uses a fixed package
     * name and version.
     */
    private static Context application;

    
    public static void setApplicationContext(Context ctx) {
        application = ctx;
    }

    public static Context getApplicationContext() {
        return application;
    }

    
    
    private static HttpClient s_httpClient;

    /**
     * Produces "package/version (Linux; U; Android release; locale; product)" and adds the given
     * base agent after a space. A failed package lookup is rethrown unchecked, so client setup
     * fails instead of sending an agent without a version.
     */
    private String getUserAgent(String base) {
        String pkg = null;
        String ver = null;
        
        try {
        	if(application != null) {
	            pkg = application.getPackageName();
	            PackageInfo pkgInfo = application.getPackageManager().getPackageInfo(pkg, 0);
	            ver = pkgInfo.versionName;
        	} else {
        		pkg = "com.example.mypackage";
        		ver = "1.0";
        	}
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        StringBuilder b = new StringBuilder();
        b.append(pkg).append("/").append(ver);
        b.append(" (")
            .append("Linux; U; Android ")
                .append(Build.VERSION.RELEASE).append("; ")
                .append(Locale.getDefault()).append("; ")
                .append(Build.PRODUCT).append(")");
        if (base != null) {
            b.append(" ").append(base);
        }
        return b.toString();
    }

    private HttpClient get() {
        return new DefaultHttpClient() {
            @Override
            protected ClientConnectionManager createClientConnectionManager() {
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(
                        new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(
                        new Scheme("https", getHttpsSocketFactory(), 443));

                // These are the client's own parameters, so the timeouts and user agent set here
                // apply to every request it makes; the incoming default user agent becomes the
                // suffix of the new one.
                final HttpParams params = getParams();
                // Timeouts are in milliseconds: a 60-second connect timeout and a 300-second
                // socket read timeout.
                HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
                HttpConnectionParams.setSoTimeout(params, 300 * 1000);
                HttpProtocolParams.setUserAgent(params,
                        getUserAgent(HttpProtocolParams.getUserAgent(params)));

                return new ThreadSafeClientConnManager(params, registry);
            }
            // Uses SSLCertificateSocketFactory with a session cache when available,
            // otherwise falls back to the default SSL socket factory.
            protected SocketFactory getHttpsSocketFactory() {
                // Resolved by reflection, so any failure falls to the catch and the default
                // factory is used. Failures include a missing class or method or an error from the
                // constructor.
                try {
                    Class sessionCacheClass = Class.forName("android.net.SSLSessionCache");
                    Object cache = sessionCacheClass.getConstructor(Context.class).newInstance(getApplicationContext());
                    Class factoryBuilderClass =
                        Class.forName("android.net.SSLCertificateSocketFactory");
                    Method factoryCreator =
                        factoryBuilderClass.getMethod("getHttpSocketFactory", int.class, sessionCacheClass);
                    // The receiver is null because the method is static; the first argument is a
                    // 60-second handshake timeout in milliseconds.
                    return (SocketFactory) factoryCreator.invoke(null, 60 * 1000, cache);
                } catch (Exception exc) {
                    return SSLSocketFactory.getSocketFactory();
                }
            }
        };
    }

    /**
     * Synchronized so that concurrent first callers cannot create two clients.
     */
    public static synchronized HttpClient getHttpClient() {
        if (s_httpClient == null) {
            s_httpClient = new ESHttpClientProvider().get();
        }
        return s_httpClient;
    }

}
