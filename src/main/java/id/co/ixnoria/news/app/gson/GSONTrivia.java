/*
 * Gson target for a trivia set: its id, the toolbar to show and the list of trivia items.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.object.Trivia;

import java.util.ArrayList;

public class GSONTrivia {

    public String trivia_id;
    public TheToolbar toolbar;
    public ArrayList<Trivia> trivias;

}
