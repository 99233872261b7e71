/*
 * Follows the payments connection started by AuthManager.ensureSession. A failed setup or query,
 * or a query status of zero or less, falls back to fetching the session with the caller's
 * callback. A positive status ends in code 1407, either after a session fetch when refresh is
 * allowed or directly.
 */
package app.auth;

import app.billing.ProgressListener;
import app.billing.RetryListener;

import app.errors.AuthError;

class SessionCallback implements RetryListener {
	final AuthManager manager;
	final boolean allowRefresh;
	final AuthResultCallback callback;

	SessionCallback(
			AuthManager manager,
			boolean allowRefresh,
			AuthResultCallback callback) {
		this.manager = manager;
		this.allowRefresh = allowRefresh;
		this.callback = callback;
	}

	@Override
	public void onSetupFailed(int status) {
		manager.session.fetchSession(callback);
	}

	@Override
	public void onSetupFinished() {
		manager.payments.query(
				new ProgressListener() {
					@Override
					public void onQueryFailed(int status) {
						manager.session.fetchSession(callback);
					}

					@Override
					public void onQueryResult(int status) {
						// A zero or negative status is treated like a failed query.
						if (status <= 0) {
							manager.session.fetchSession(callback);
							return;
						}

						if (allowRefresh) {
							manager.session.fetchSession(
									error -> {
										if (error.code == 0) {
											// A successful result is still reported with code 1407
											error.code = 1407;
										}
										callback.onResult(error);
									});
							return;
						}

						callback.onResult(new AuthError("", 1407));
					}
				});
	}
}
