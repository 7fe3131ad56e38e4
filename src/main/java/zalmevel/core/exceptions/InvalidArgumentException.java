/*
 * Checked exception with no fields, message or behavior of its own.
 */
package zalmevel.core.exceptions;

public final class InvalidArgumentException extends Exception {}
