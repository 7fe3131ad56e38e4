/*
 * Shared constant naming the ISO-8859-1 character set for this package.
 */
package zalmevel.tools.enroll;

public interface MyCharset {
	String	CHARSET = "ISO-8859-1"; //$NON-NLS-1$
}
