/*
 * Gson target wrapping a single payment transaction object under transaction.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.Transaction;

public class GSONPaymentTransaction {

    public Transaction transaction;

}
