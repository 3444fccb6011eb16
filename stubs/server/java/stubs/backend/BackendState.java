// Plain stand-in for the app's backend: the data it serves (loaded from seed.json) and the root
// fields of the GraphQL operations the app sends, each working on that data in memory.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BackendState {

    /** A GraphQL error carrying the app's error code (read from the error's "code" attribute). */
    static final class GraphQlError extends RuntimeException {
        final String code;

        GraphQlError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Field {
        JsonElement resolve(BackendState state, Map<String, JsonElement> args);
    }

    private static final Map<String, Field> FIELDS = new HashMap<>();

    /** The seed data as loaded, then changed by the app's mutations. */
    public final JsonObject data;
    /** The Authorization header of the request being answered. */
    String authorization;
    /** What the configuration (kill-switch) endpoint answers. */
    public volatile boolean configurationValid = true;

    private BackendState(JsonObject data) {
        this.data = data;
    }

    static BackendState fromSeed() {
        try (InputStream in = BackendState.class.getResourceAsStream("seed.json")) {
            return new BackendState(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonElement resolve(String field, Map<String, JsonElement> args) {
        Field f = FIELDS.get(field);
        if (f == null) throw new GraphQlError("ERR_GENERIC", "Unknown field " + field);
        return f.resolve(this, args);
    }
}
