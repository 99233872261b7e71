/*
 * Pairs a message with a numeric code; the code can be reassigned after construction, but the
 * message cannot.
 */
package app.errors;

/**
 * The outcome of an auth call. Code 0 is success, with the id token as the message.
 */
public class AuthError {
    public final String message;
    public int code;

    public AuthError(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
