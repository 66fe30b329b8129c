/*
 * Callback contract that reports an outcome through four methods, each given a message string.
 */
package id.co.ixnoria.news.app.interfaces;

public interface OnCompleteListener {

    void onDelay(String message);
    void onComplete(String message);
    void onFailed(String message);
    void onError(String message);
}
