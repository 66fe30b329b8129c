/*
 * Gson target for a like call: an int status and a message.
 */
package id.co.ixnoria.news.app.gson;

public class GSONLike {

    public int status;
    public String message;

}
