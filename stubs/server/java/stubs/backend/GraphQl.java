// Plain stand-in for the app's backend (the real one commands docks and locks): a small GraphQL
// reader and executor, enough for the documents the app sends. It parses operations and
// fragments, then projects what the root resolvers return onto the selection sets.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a GraphQL document into operations and named fragments with a recursive-descent reader,
 * then runs one operation by asking the root resolver for each top-level field and trimming the
 * returned JSON to the requested selections. Fragment spreads are looked up by name only while
 * executing. Type conditions are tested against the __typename and __implements entries in the
 * returned data. Unlike the GraphQL standard, nothing is checked against a schema, so a field the
 * data lacks comes back as null instead of raising a validation error.
 */
final class GraphQl {

    /** A field, a fragment spread (name set, field null) or an inline fragment (typeCondition set). */
    static final class Selection {
        String alias;
        String field;
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<Selection> selections;
        String spread;
        String typeCondition;
    }

    static final class Operation {
        String kind;
        String name;
        List<Selection> selections;
    }

    static final class Document {
        final List<Operation> operations = new ArrayList<>();
        final Map<String, Selection> fragments = new HashMap<>();

        /**
         * With a null name this returns the first operation even when the document holds several,
         * where GraphQL requires an error.
         */
        Operation operation(String name) {
            for (Operation op : operations) {
                if (name == null || name.equals(op.name)) return op;
            }
            throw new IllegalArgumentException("No operation " + name);
        }
    }

    /** A variable reference inside an argument value. */
    static final class Variable {
        final String name;
        Variable(String name) { this.name = name; }
    }

    private final String src;
    private int pos;

    private GraphQl(String src) { this.src = src; }

    static Document parse(String text) {
        GraphQl p = new GraphQl(text);
        Document doc = new Document();
        p.skip();
        while (p.pos < p.src.length()) {
            if (p.peek() == '{') {
                Operation op = new Operation();
                op.kind = "query";
                op.selections = p.selectionSet();
                doc.operations.add(op);
            } else {
                String word = p.name();
                if (word.equals("fragment")) {
                    Selection f = new Selection();
                    f.spread = p.name();
                    p.expectWord("on");
                    f.typeCondition = p.name();
                    p.directives();
                    f.selections = p.selectionSet();
                    doc.fragments.put(f.spread, f);
                } else {
                    Operation op = new Operation();
                    op.kind = word;
                    if (Character.isLetter(p.peek()) || p.peek() == '_') op.name = p.name();
                    if (p.peek() == '(') p.variableDefinitions();
                    p.directives();
                    op.selections = p.selectionSet();
                    doc.operations.add(op);
                }
            }
            p.skip();
        }
        return doc;
    }

    // ---- execution

    interface Resolver {
        JsonElement resolve(String field, Map<String, JsonElement> args);
    }

    static JsonObject execute(Document doc, String operationName, JsonObject variables, Resolver root) {
        Operation op = doc.operation(operationName);
        JsonObject data = new JsonObject();
        for (Selection s : op.selections) {
            if (s.field == null) continue;
            Map<String, JsonElement> args = new LinkedHashMap<>();
            for (Map.Entry<String, Object> a : s.arguments.entrySet()) {
                args.put(a.getKey(), value(a.getValue(), variables));
            }
            JsonElement result = s.field.equals("__typename")
                    ? new JsonPrimitive(op.kind.equals("mutation") ? "Mutation" : "Query")
                    : root.resolve(s.field, args);
            data.add(s.alias, project(result, s.selections, doc));
        }
        return data;
    }

    static JsonElement project(JsonElement value, List<Selection> selections, Document doc) {
        if (value == null || value.isJsonNull()) return JsonNull.INSTANCE;
        if (selections == null) return value;
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) out.add(project(e, selections, doc));
            return out;
        }
        JsonObject obj = value.getAsJsonObject();
        JsonObject out = new JsonObject();
        collect(obj, selections, doc, out);
        return out;
    }

    private static void collect(JsonObject obj, List<Selection> selections, Document doc, JsonObject out) {
        for (Selection s : selections) {
            if (s.field != null) {
                JsonElement v = s.field.equals("__typename") ? obj.get("__typename") : obj.get(s.field);
                JsonElement projected = project(v, s.selections, doc);
                JsonElement previous = out.get(s.alias);
                if (previous != null && previous.isJsonObject() && projected.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : projected.getAsJsonObject().entrySet()) {
                        previous.getAsJsonObject().add(e.getKey(), e.getValue());
                    }
                } else {
                    out.add(s.alias, projected);
                }
            } else {
                Selection target = s.spread != null ? doc.fragments.get(s.spread) : s;
                if (target == null) throw new IllegalArgumentException("Unknown fragment " + s.spread);
                if (matches(obj, target.typeCondition)) collect(obj, target.selections, doc, out);
            }
        }
    }

    /** An object matches its own __typename, and the abstract types it lists under __implements. */
    private static boolean matches(JsonObject obj, String typeCondition) {
        if (typeCondition == null) return true;
        JsonElement typename = obj.get("__typename");
        if (typename == null || typeCondition.equals(typename.getAsString())) return true;
        JsonElement implemented = obj.get("__implements");
        if (implemented != null) {
            for (JsonElement e : implemented.getAsJsonArray()) {
                if (typeCondition.equals(e.getAsString())) return true;
            }
        }
        return false;
    }

    private static JsonElement value(Object v, JsonObject variables) {
        if (v instanceof Variable) {
            // Variable definitions are skipped without reading their default values, so an unset
            // variable becomes null here instead of taking its declared default as GraphQL does.
            JsonElement e = variables == null ? null : variables.get(((Variable) v).name);
            return e == null ? JsonNull.INSTANCE : e;
        }
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add((String) e.getKey(), value(e.getValue(), variables));
            return o;
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object e : (List<?>) v) a.add(value(e, variables));
            return a;
        }
        return JsonNull.INSTANCE;
    }

    // ---- parsing

    private List<Selection> selectionSet() {
        expect('{');
        List<Selection> list = new ArrayList<>();
        while (peek() != '}') {
            Selection s = new Selection();
            if (src.startsWith("...", pos)) {
                pos += 3;
                skip();
                String word = Character.isLetter(peek()) || peek() == '_' ? name() : null;
                if ("on".equals(word)) {
                    s.typeCondition = name();
                    directives();
                    s.selections = selectionSet();
                } else if (word == null) {
                    directives();
                    s.selections = selectionSet();
                } else {
                    s.spread = word;
                    directives();
                }
            } else {
                String first = name();
                if (peek() == ':') {
                    pos++;
                    skip();
                    s.alias = first;
                    s.field = name();
                } else {
                    s.alias = first;
                    s.field = first;
                }
                if (peek() == '(') {
                    pos++;
                    skip();
                    while (peek() != ')') {
                        String arg = name();
                        expect(':');
                        s.arguments.put(arg, literal());
                    }
                    pos++;
                    skip();
                }
                directives();
                if (peek() == '{') s.selections = selectionSet();
            }
            list.add(s);
        }
        pos++;
        skip();
        return list;
    }

    private void variableDefinitions() {
        expect('(');
        int depth = 1;
        while (depth > 0 && pos < src.length()) {
            char c = src.charAt(pos++);
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == '"') { pos--; string(); }
        }
        skip();
    }

    private void directives() {
        while (peek() == '@') {
            pos++;
            name();
            if (peek() == '(') {
                pos++;
                skip();
                while (peek() != ')') { name(); expect(':'); literal(); }
                pos++;
                skip();
            }
        }
    }

    private Object literal() {
        char c = peek();
        Object result;
        if (c == '$') {
            pos++;
            result = new Variable(name());
            return result;
        } else if (c == '"') {
            result = new JsonPrimitive(string());
        } else if (c == '[') {
            pos++;
            skip();
            List<Object> list = new ArrayList<>();
            while (peek() != ']') list.add(literal());
            pos++;
            result = list;
        } else if (c == '{') {
            pos++;
            skip();
            Map<String, Object> map = new LinkedHashMap<>();
            while (peek() != '}') {
                String key = name();
                expect(':');
                map.put(key, literal());
            }
            pos++;
            result = map;
        } else if (c == '-' || Character.isDigit(c)) {
            int start = pos++;
            while (pos < src.length() && "0123456789.eE+-".indexOf(src.charAt(pos)) >= 0) pos++;
            result = new JsonPrimitive(new java.math.BigDecimal(src.substring(start, pos)));
        } else {
            String word = name();
            if (word.equals("true") || word.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(word));
            if (word.equals("null")) return JsonNull.INSTANCE;
            return new JsonPrimitive(word);
        }
        skip();
        return result;
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (src.charAt(pos) != '"') {
            char c = src.charAt(pos++);
            if (c == '\\') {
                char n = src.charAt(pos++);
                switch (n) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'u': sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16)); pos += 4; break;
                    // Escapes other than n, t and u keep only the escaped character, so \r, \b and
                    // \f give the letters r, b and f rather than the control characters that
                    // GraphQL defines.
                    default: sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        pos++;
        return sb.toString();
    }

    private String name() {
        skip();
        int start = pos;
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) pos++;
        if (start == pos) throw new IllegalArgumentException("Name expected at " + pos + " in " + src);
        String n = src.substring(start, pos);
        skip();
        return n;
    }

    private void expectWord(String word) {
        String n = name();
        if (!n.equals(word)) throw new IllegalArgumentException(word + " expected at " + pos);
    }

    private void expect(char c) {
        skip();
        if (peek() != c) throw new IllegalArgumentException("'" + c + "' expected at " + pos + " in " + src);
        pos++;
        skip();
    }

    private char peek() {
        skip();
        return pos < src.length() ? src.charAt(pos) : '\0';
    }

    private void skip() {
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (c == '#') {
                while (pos < src.length() && src.charAt(pos) != '\n') pos++;
            } else if (Character.isWhitespace(c) || c == ',') {
                pos++;
            } else {
                break;
            }
        }
    }
}
