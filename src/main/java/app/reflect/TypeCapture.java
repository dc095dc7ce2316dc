/*
 * Captures a generic type for reflection, either from the type argument of an anonymous subclass
 * such as new TypeCapture<List<String>>() {} or from an explicit Type. The type is stored in
 * canonical form together with its raw class and a cached hash, and equality compares the
 * canonical types through GsonTypes.
 */
package app.reflect;

import com.google.gson.internal.GsonTypes;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeCapture<T> {

    public final Class rawType;
    public final Type type;
    public final int typeHash;

    /**
     * Creating TypeCapture directly rather than through a parameterized subclass makes the
     * superclass a plain Class, which throws here.
     */
    public TypeCapture() {
        Type type_ = this.getClass().getGenericSuperclass();
        if (type_ instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType temp = (ParameterizedType) type_;
        this.type = GsonTypes.canonicalize(temp.getActualTypeArguments()[0]);
        this.rawType = GsonTypes.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    public TypeCapture(Type type) {
        // Dereferences type so that a null argument fails here with NullPointerException.
        type.getClass();
        this.type = GsonTypes.canonicalize(type);
        this.rawType = GsonTypes.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    public final boolean equals(Object obj) {
        if(obj instanceof TypeCapture) {
            return(GsonTypes.equals(this.type, ((TypeCapture)obj).type));
        } else {
            return(false);
        }
    }

    public final int hashCode() {
        return this.typeHash;
    }

    public final String toString() {
        return GsonTypes.typeToString(this.type);
    }
}
