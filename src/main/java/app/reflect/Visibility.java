package app.reflect;

/**
 * The values getVisibility returns; declaration order is also ordinal order.
 */
public enum Visibility {

    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

}
