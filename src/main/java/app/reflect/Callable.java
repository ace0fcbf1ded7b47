package app.reflect;

import java.util.List;
import java.util.Map;

/**
 * Reflective view of something invokable: call takes positional arguments, callBy takes keyed
 * ones.
 */
public interface Callable<R> extends Annotated {

    R call(Object... objects);

    R callBy(Map<Object, ? extends Object> arguments);

    List<Object> getParameters();

    ReturnType getReturnType();

    List<Object> getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();


}
