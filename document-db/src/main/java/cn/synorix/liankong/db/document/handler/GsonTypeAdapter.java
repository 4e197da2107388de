/*
 * Reads and writes JSON values whose declared type is Object, once FACTORY is registered with
 * Gson. Reading recurses through arrays and objects into ArrayList and LinkedTreeMap, keeps
 * strings, booleans and null as they are, and turns each number into a Long or a Double. Writing
 * passes each non-null value to the adapter Gson has for its runtime class.
 */
package cn.synorix.liankong.db.document.handler;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Takes the place of Gson's ObjectTypeAdapter for values of type Object: a whole JSON number comes
 * back as a Long (a department id stays 5, not 5.0), any other number as a Double.
 */
public class GsonTypeAdapter extends TypeAdapter<Object> {

    /**
     * Offers this adapter only for the raw type Object; returning null lets Gson use its other
     * factories for every other type.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == Object.class ? (TypeAdapter<T>) new GsonTypeAdapter(gson) : null;
        }
    };

    private final Gson gson;

    private GsonTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // LinkedTreeMap keeps the keys in the order they appear in the JSON.
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // The number is taken as its source text so that its digits decide between Long
                // and Double.
                String number = in.nextString();
                // Only plain integer text becomes a Long: "5" gives 5L, "5.0" gives 5.0 and "1e3"
                // gives 1000.0, and an integer too long for a Long fails the parse and drops to
                // the Double.
                if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
                    try {
                        return Long.parseLong(number);
                    } catch (NumberFormatException ignored) {
                        // too long for a Long: read as a Double below
                    }
                }
                return Double.parseDouble(number);
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                throw new IllegalStateException("无法解析的JSON类型：" + in.peek());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // A value of the bare class Object would get this same adapter back and recurse, so it is
        // written as the empty object {}.
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(value.getClass());
        if (adapter instanceof GsonTypeAdapter) {
            out.beginObject();
            out.endObject();
            return;
        }
        adapter.write(out, value);
    }
}
