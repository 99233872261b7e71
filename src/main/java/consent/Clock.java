/*
 * Supplies the current time for consent payloads; the controller's default clock gives whole
 * seconds since the epoch.
 */
package consent;

interface Clock {
    long now();
}
