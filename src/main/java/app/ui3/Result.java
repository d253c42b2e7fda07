/*
 * Immutable pair of an integer code and optional payload, used for back-stack entries and screen
 * results.
 */
package app.ui3;

public class Result {

	private final int code;
	private final Object payload;

	public Result(int code) {
		this(code, null);
	}

	public Result(int code, Object payload) {
		this.code = code;
		this.payload = payload;
	}

	public int getCode() {
		return code;
	}

	public Object getPayload() {
		return payload;
	}

}
