package app.jwt;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.Objects;
import com.google.api.client.util.Preconditions;

/**
 * Base for a token made of a header and a payload.
 *
 */
public abstract class JsonWebTokenData {

    /** Header. */
    private final JsonWebToken.Header header;

    /** Payload. */
    private final JsonWebToken.Payload payload;

    /**
     * @param header header
     * @param payload payload
     */
    public JsonWebTokenData(JsonWebSignature.Header header, JsonWebToken.Payload payload) {
        // Header and payload are never null after construction; a null argument throws here. Only
        // a signature header is accepted, though it is stored and returned as the plain token
        // header type.
        this.header = Preconditions.checkNotNull(header);
        this.payload = Preconditions.checkNotNull(payload);
    }

    /** Returns the header. */
    public JsonWebToken.Header getHeader() {
        return header;
    }

    /** Returns the payload. */
    public JsonWebToken.Payload getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("header", header).add("payload", payload).toString();
    }
}
