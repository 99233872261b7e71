/*
 * Posts the consent JSON with a bearer token on an AsyncTask and only logs the outcome, so callers
 * get no result. doInBackground sends the request and returns the HTTP status. On failure it
 * stores the exception in error and returns null. onPostExecute, run on the main thread, logs the
 * exception or any status outside 200 to 299.
 */
package consent;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class HttpConsentSyncClient implements ConsentSyncClient {
    /**
     * Posts to the sync endpoint of the client id, under the base URL that the system property
     * consent.sync.url sets.
     */
    @Override public void sync(String clientId, String accessToken, String payload) {
        new PostConsentTask(System.getProperty("consent.sync.url") + "/" + clientId, accessToken, payload).execute();
    }

    private static final class PostConsentTask extends AsyncTask<Void, Void, Integer> {
        private final String url;
        private final String body;
        private final String token;
        /**
         * Set in the background and read in onPostExecute; when it is set, the returned code is
         * null.
         */
        private Exception error;

        private PostConsentTask(String url, String token, String body) {
            this.url = url;
            this.token = token;
            this.body = body;
        }

        @Override protected Integer doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                // Encoding first gives the exact byte count for fixed-length streaming, so the
                // body is sent with a known Content-Length instead of chunked.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(bytes);
                }
                // Reading the response code waits for the server's reply.
                return connection.getResponseCode();
            } catch (Exception e) {
                error = e;
                return null;
            } finally {
                // Disconnects after success and failure alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override protected void onPostExecute(Integer responseCode) {
            if (error != null) {
                Log.d("ConsentSync", "Consent sync failed", error);
                return;
            }
            // Example: 204 logs nothing; 401 logs a failure with HTTP 401.
            if (responseCode == null || responseCode < 200 || responseCode >= 300) {
                Log.d("ConsentSync", "Consent sync failed with HTTP " + responseCode);
            }
        }
    }
}
