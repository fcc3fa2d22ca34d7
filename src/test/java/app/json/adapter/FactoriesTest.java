/*
 * Gson tests of four TypeAdapterFactory classes, each given the NAMED adapter. SingleTypeFactory
 * serves exactly one raw type, EitherTypeFactory and TypePairFactory serve exactly two, and
 * TypeHierarchyFactory serves a base type and its subtypes. A type a factory does not serve falls
 * back to Gson's reflective adapter, which writes a Base as an object holding its name field.
 */
package app.json.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.junit.Test;

public class FactoriesTest {
    static class Base { final String name; Base(String name) { this.name = name; } }
    static class A extends Base { A() { super("a"); } }
    static class B extends Base { B() { super("b"); } }

    /** Writes a Base as its name; reads "a" as an A and anything else as a B. */
    static final TypeAdapter<Base> NAMED = new TypeAdapter<Base>() {
        @Override public void write(JsonWriter out, Base value) throws IOException { out.value(value.name); }
        @Override public Base read(JsonReader in) throws IOException {
            return in.nextString().equals("a") ? new A() : new B();
        }
    };

    static Gson gson(TypeAdapterFactory factory) {
        return new GsonBuilder().registerTypeAdapterFactory(factory).create();
    }

    @Test
    public void exactTypeFactoriesServeOnlyTheirRawTypes() {
        Gson single = gson(new SingleTypeFactory(A.class, NAMED));
        assertEquals("\"a\"", single.toJson(new A()));
        assertTrue(single.fromJson("\"a\"", A.class) instanceof A);
        // B is not the registered A, so reflection writes it as an object.
        assertEquals("{\"name\":\"b\"}", single.toJson(new B()));

        for (TypeAdapterFactory factory : new TypeAdapterFactory[] {
                new EitherTypeFactory(A.class, B.class, NAMED), new TypePairFactory(A.class, B.class, NAMED)}) {
            Gson gson = gson(factory);
            assertEquals("\"a\"", gson.toJson(new A()));
            assertEquals("\"b\"", gson.toJson(new B()));
            assertTrue(gson.fromJson("\"b\"", B.class) instanceof B);
            // The base type is neither of the two, so Gson's own reflection handles it.
            assertEquals("{\"name\":\"c\"}", gson.toJson(new Base("c")));
        }
    }

    @Test
    public void hierarchyFactoryServesSubtypesAndChecksWhatItReads() {
        Gson gson = gson(new TypeHierarchyFactory(Base.class, NAMED));
        assertEquals("\"b\"", gson.toJson(new B()));
        // Read as Base, any subtype NAMED returns is accepted.
        assertTrue(gson.fromJson("\"b\"", Base.class) instanceof B);
        assertTrue(gson.fromJson("\"a\"", A.class) instanceof A);
        try {
            // NAMED reads "b" as a B, which is not an A, so the hierarchy factory rejects it with
            // a JsonSyntaxException that names B.
            gson.fromJson("\"b\"", A.class);
            fail();
        } catch (JsonSyntaxException expected) {
            assertTrue(expected.getMessage().contains(B.class.getName()));
        }
        // A type outside the hierarchy, such as a String array, keeps Gson's default handling.
        assertEquals("[\"x\"]", gson.toJson(new String[] {"x"}));
    }
}
