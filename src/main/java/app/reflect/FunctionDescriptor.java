package app.reflect;

import core.StringMapWriter;

/**
 * A Callable that is also a StringMapWriter, plus flags that only functions carry.
 */
public interface FunctionDescriptor<R> extends Callable<R>, StringMapWriter<R> {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
