/*
 * Splits a compact token of three dot-separated Base64 parts into header, payload and signature,
 * and parses the first two as JSON with the stored factory. The parser holds the factory and a
 * payload class. parse returns a JsonWebSignature that carries the decoded signature and the
 * signed bytes, so a caller can check them.
 */
package app.jwt;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class JsonWebTokenParser {

    /** JSON factory. */
    public final JsonFactory jsonFactory;

    /** JSON web token payload class. */
    public Class<? extends JsonWebToken.Payload> payloadClass = JsonWebToken.Payload.class;

    /**
     * @param jsonFactory JSON factory to use when parsing JSON format
     *
     */
    public JsonWebTokenParser(JsonFactory jsonFactory) {
        this.jsonFactory = Preconditions.checkNotNull(jsonFactory);
    }

    /**
     * Parses a JSON web token.
     *
     * @param tokenString JSON web token string
     * @return parsed JSON web signature
     */
    public final JsonWebSignature parse(String tokenString) throws IOException {
        // decode header and payload
        int firstDot = tokenString.indexOf('.');
        // The token must hold exactly two dots, which this check and the two below enforce;
        // otherwise IllegalArgumentException is thrown. For "a.b.c", firstDot is 1 and secondDot
        // is 3, which gives header "a", payload "b" and signature "c".
        Preconditions.checkArgument(firstDot != -1);
        byte[] headerBytes = Base64.decodeBase64(tokenString.substring(0, firstDot));
        int secondDot = tokenString.indexOf('.', firstDot + 1);
        Preconditions.checkArgument(secondDot != -1);
        Preconditions.checkArgument(tokenString.indexOf('.', secondDot + 1) == -1);
        byte[] payloadBytes = Base64.decodeBase64(tokenString.substring(firstDot + 1, secondDot));
        // parse signature
        byte[] signatureBytes = Base64.decodeBase64(tokenString.substring(secondDot + 1));
        // The signed bytes are the UTF-8 of the text before the second dot, meaning the header and
        // payload exactly as encoded in the token, not re-serialized JSON.
        byte[] signedBytes = StringUtils.getBytesUtf8(tokenString.substring(0, secondDot));
        // parse header
        InputStream headerStream = new ByteArrayInputStream(headerBytes);
        JsonWebSignature.Header header =
                jsonFactory.createJsonParser(headerStream).parseAndClose(JsonWebSignature.Header.class);
        // A header without an alg value is rejected with IllegalArgumentException.
        Preconditions.checkArgument(header.getAlgorithm() != null);
        // parse payload
        InputStream payloadStream = new ByteArrayInputStream(payloadBytes);
        // The payload is parsed into payloadClass, which a caller can set to a Payload subclass
        // before calling parse.
        JsonWebToken.Payload
        payload = jsonFactory.createJsonParser(payloadStream).parseAndClose(payloadClass);
        return new JsonWebSignature(header, payload, signatureBytes, signedBytes);
    }
}
