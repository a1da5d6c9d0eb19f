// Part of the stand-in for the SDK's HTTP server (stubs/): a small JSON writer and reader, so that the stand-in runs
// on a plain JDK without org.json.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                write(out, e.getKey());
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<Object>) value) {
                if (!first) out.append(',');
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c == '\n') out.append("\\n");
                else if (c == '\r') out.append("\\r");
                else if (c == '\t') out.append("\\t");
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }

    /** Reads a JSON text into maps, lists, strings, doubles, booleans and null. */
    static Object read(String text) {
        Json reader = new Json(text);
        Object value = reader.value();
        reader.skip();
        if (reader.pos != text.length()) throw new IllegalArgumentException("Trailing text at " + reader.pos);
        return value;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private Object value() {
        skip();
        char c = text.charAt(pos);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            pos++;
            skip();
            if (text.charAt(pos) == '}') { pos++; return map; }
            while (true) {
                skip();
                String key = (String) value();
                skip();
                expect(':');
                map.put(key, value());
                skip();
                if (text.charAt(pos) == ',') { pos++; continue; }
                expect('}');
                return map;
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            pos++;
            skip();
            if (text.charAt(pos) == ']') { pos++; return list; }
            while (true) {
                list.add(value());
                skip();
                if (text.charAt(pos) == ',') { pos++; continue; }
                expect(']');
                return list;
            }
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            pos++;
            while (text.charAt(pos) != '"') {
                char ch = text.charAt(pos++);
                if (ch == '\\') {
                    char esc = text.charAt(pos++);
                    if (esc == 'n') out.append('\n');
                    else if (esc == 't') out.append('\t');
                    else if (esc == 'r') out.append('\r');
                    else if (esc == 'b') out.append('\b');
                    else if (esc == 'f') out.append('\f');
                    else if (esc == 'u') { out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; }
                    else out.append(esc);
                } else {
                    out.append(ch);
                }
            }
            pos++;
            return out.toString();
        }
        if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
        if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
        if (text.startsWith("null", pos)) { pos += 4; return null; }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
        if (start == pos) throw new IllegalArgumentException("Unexpected '" + c + "' at " + pos);
        // Every number comes back as a Double, so 3 reads as 3.0 where org.json would give an
        // Integer; callers here read values through Number.
        return Double.valueOf(text.substring(start, pos));
    }

    private void expect(char c) {
        if (text.charAt(pos) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
        pos++;
    }
}
