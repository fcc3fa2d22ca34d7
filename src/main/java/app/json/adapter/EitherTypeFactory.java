/*
 * Gson factory that hands the same adapter to two exact raw classes and returns null for any
 * other, so Gson moves on to its next factory.
 */
package app.json.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class EitherTypeFactory implements TypeAdapterFactory {
  public final Class<?> firstType;
  public final Class<?> secondType;
  public final TypeAdapter<?> adapter;

  public EitherTypeFactory(Class<?> firstType, Class<?> secondType, TypeAdapter<?> adapter) {
    this.firstType = firstType;
    this.secondType = secondType;
    this.adapter = adapter;
  }

  @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    // Matching is by identity, so subclasses of either type do not match.
    return rawType == firstType || rawType == secondType ? (TypeAdapter<T>) adapter : null;
  }

  @Override public String toString() {
    // Lists secondType before firstType.
    return "Factory[type=" + secondType.getName() + "+" + firstType.getName() + ",adapter=" + adapter + "]";
  }
}
