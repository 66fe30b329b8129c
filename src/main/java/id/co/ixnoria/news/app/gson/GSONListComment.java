/*
 * Gson target for a comment list: status, message and the comments themselves.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.Comment;

import java.util.ArrayList;

public class GSONListComment {

    public int status;
    public String message;
    public ArrayList<Comment> response;

}
