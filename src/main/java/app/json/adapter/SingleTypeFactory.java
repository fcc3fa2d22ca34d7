/*
 * Gson factory returning the stored adapter only when the requested raw class is exactly rawType,
 * and null otherwise so Gson tries its next factory.
 */
package app.json.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class SingleTypeFactory implements TypeAdapterFactory {
  public final Class<?> rawType;
  public final TypeAdapter<?> adapter;

  public SingleTypeFactory(Class<?> rawType, TypeAdapter<?> adapter) {
    this.rawType = rawType;
    this.adapter = adapter;
  }

  @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Compares raw classes by identity: a subclass does not match, while List<String> and
    // List<Integer> both match a rawType of List.
    return type.getRawType() == rawType ? (TypeAdapter<T>) adapter : null;
  }

  @Override public String toString() {
    return "Factory[type=" + rawType.getName() + ",adapter=" + adapter + "]";
  }
}
