package ctree.jdbc;

/**
 * Marks the classes whose errors carry ctree error numbers.
 */
public interface CtreeError {
}
