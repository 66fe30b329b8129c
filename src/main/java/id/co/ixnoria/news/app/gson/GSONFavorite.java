/*
 * Gson target for a favorite call: a boolean status and a message.
 */
package id.co.ixnoria.news.app.gson;

public class GSONFavorite {

    public boolean status;
    public String message;

}
