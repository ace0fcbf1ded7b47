package app.reflect;

/**
 * Adds nothing to Callable; V is the type the property yields.
 */
public interface PropertyDescriptor<V> extends app.reflect.Callable<V> {

}
