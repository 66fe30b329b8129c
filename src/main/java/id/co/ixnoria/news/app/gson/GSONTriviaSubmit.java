/*
 * Gson target for a trivia submit: an int status and a message.
 */
package id.co.ixnoria.news.app.gson;

public class GSONTriviaSubmit {

    public int status;
    public String message;

}
