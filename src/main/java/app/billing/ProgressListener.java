/*
 * PaymentsManager.query reports through this pair; the status parameter of onQueryResult holds a
 * purchase count.
 */
package app.billing;

/**
 * Outcome of a purchase query: a billing response code on failure, else the number of purchases.
 */
public interface ProgressListener {
    void onQueryFailed(int status);
    void onQueryResult(int status);
}
