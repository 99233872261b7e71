/*
 * Delivers a JSON payload for a client id using a bearer access token.
 */
package consent;

interface ConsentSyncClient {
    void sync(String clientId, String accessToken, String payload);
}
