/*
 * Receives auth outcomes as an AuthError, whose code 0 marks success.
 */
package app.auth;

import app.errors.AuthError;

public interface AuthResultCallback {
	void onResult(AuthError authError);
}
