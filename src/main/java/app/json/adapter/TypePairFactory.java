/*
 * Gson factory giving one adapter to two exact raw classes, matched by identity so subclasses are
 * excluded; any other type gets null so Gson tries its next factory.
 */
package app.json.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class TypePairFactory implements TypeAdapterFactory {
    public final Class<?> firstType;
    public final Class<?> secondType;
    public final TypeAdapter<?> adapter;

    public TypePairFactory(Class<?> firstType, Class<?> secondType, TypeAdapter<?> adapter) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    // Both types receive the same adapter instance, so it must handle values of either class.
    return rawType == firstType || rawType == secondType ? (TypeAdapter<T>) adapter : null;
  }

    @Override
    public String toString() {
        // Names firstType before secondType, in constructor order.
        return "Factory[type=" + firstType.getName() + "+" + secondType.getName() + ",adapter=" + adapter + "]";
    }
}
