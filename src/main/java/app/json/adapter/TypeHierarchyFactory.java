/*
 * Gson factory serving baseType and every subtype of it with one shared adapter. The adapter is
 * wrapped so that each read is checked against the exact type Gson asked for. Unrelated types get
 * null, letting Gson try its next factory.
 */
package app.json.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TypeHierarchyFactory implements TypeAdapterFactory {
  public final Class<?> baseType;
  public final TypeAdapter adapter;

  public TypeHierarchyFactory(Class<?> baseType, TypeAdapter<?> adapter) {
    this.baseType = baseType;
    this.adapter = adapter;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> type) {
    Class<? super T2> requestedType = type.getRawType();
    if (!baseType.isAssignableFrom(requestedType)) {
      return null;
    }
    return (TypeAdapter<T2>) new TypeAdapter<Object>() {
      @Override
      public Object read(JsonReader in) throws IOException {
        Object value = adapter.read(in);
        // A null result passes through. Example: baseType Number, Integer requested, adapter
        // yields a Double, so reading throws "Expected a java.lang.Integer but was
        // java.lang.Double".
        if (value != null && !requestedType.isInstance(value)) {
          throw new JsonSyntaxException("Expected a " + requestedType.getName()
              + " but was " + value.getClass().getName());
        }
        return value;
      }

      @Override
      public void write(JsonWriter out, Object value) throws IOException {
        // Writes go straight to the shared adapter with no type check.
        adapter.write(out, value);
      }
    };
  }

  @Override public String toString() {
    return "Factory[typeHierarchy=" + baseType.getName() + ",adapter=" + adapter + "]";
  }
}
