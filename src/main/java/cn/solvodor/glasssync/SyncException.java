/*
 * Checked exception that carries only a message string.
 */
package cn.solvodor.glasssync;

public class SyncException extends Exception {
	private static final long serialVersionUID = 8608889341785465661L;

	public SyncException(String str) {
		super(str);
	}
}
