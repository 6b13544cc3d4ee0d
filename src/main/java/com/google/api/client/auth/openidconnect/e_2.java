/*
 * Downloads a JSON key set from the given location and turns it into an immutable map from key id
 * to public key. The HTTP response is parsed into a key-set object. When that object has no key
 * list, each of its other properties is read as an id paired with a PEM X.509 certificate. The
 * method either returns a non-empty map or throws: an IOException on a failed fetch, a
 * CertificateException on a bad certificate, or f when no key was produced.
 */
package com.google.api.client.auth.openidconnect;

import android.support.v4.media.i;

import builders.FrozenMapBuilder;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;

import errors.IterationErrors;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import jsonformat.JsonFactoryHolder;

import maps.FrozenMap;

import parsers.JsonResponseParser;

public final class e_2 {
    public final b_2 a;

    public e_2(b_2 provider) {
        this.a = provider;
    }

    /**
     * The location comes in as an Object and is cast to String, so any other type throws
     * ClassCastException before a request is made.
     */
    public final FrozenMap a(Object obj) throws f, IOException, CertificateException {
        String location = (String) obj;
        HttpTransport httpTransport = g.HTTP_TRANSPORT;
        IdTokenVerifier$PublicKeyLoader$JsonWebKeySet keySet;
        try {
            keySet = httpTransport.createRequestFactory().buildGetRequest(new GenericUrl(location)).setParser(new JsonResponseParser(JsonFactoryHolder.INSTANCE)).execute().parseAs(IdTokenVerifier$PublicKeyLoader$JsonWebKeySet.class);
        } catch (IOException e) {
            // The failure is logged together with the location, then the same IOException is
            // rethrown unchanged to the caller.
            g.LOGGER.log(Level.WARNING, "Failed to get a certificate from certificate location " + location, e);
            throw e;
        }
        FrozenMapBuilder builder = new FrozenMapBuilder();
        List<Object> list = keySet.keys;
        if (list == null) {
            // Each entry holds a PEM-encoded X.509 certificate.
            for (String name : keySet.keySet()) {
                String pem = (String) keySet.get(name);
                // The value is cast to String and read as UTF-8. A malformed certificate throws
                // CertificateException out of the whole call instead of skipping that one entry.
                builder.put(name, CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes("UTF-8"))).getPublicKey());
            }
        } else {
            // Key sets given as a key list are rejected.
            Iterator<Object> it = list.iterator();
            // An empty key list falls through to an empty map, which fails the check below.
            if (it.hasNext()) {
                throw IterationErrors.unexpectedElement(it);
            }
        }
        FrozenMap keys = builder.build();
        // For example, a response with two PEM entries returns a map of size 2, while {"keys":[]}
        // or an empty object throws f.
        if (!keys.isEmpty()) {
            return keys;
        }
        throw new f(i.w("No valid public key returned by the keystore: ", location));
    }
}
