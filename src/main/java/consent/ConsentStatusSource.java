/*
 * Reads an integer consent status for a category id, where 1 counts as granted.
 */
package consent;

interface ConsentStatusSource {
    int getConsentStatus(String category);
}
