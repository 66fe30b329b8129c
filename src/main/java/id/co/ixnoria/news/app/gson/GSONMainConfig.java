/*
 * Gson target for the main configuration: its ad entries, layout patterns and navigation menu
 * items, each as its own list.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.model.NavigationItem;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.Pattern;

import java.util.ArrayList;

public class GSONMainConfig {

    public ArrayList<Ad> ads;
    public ArrayList<Pattern> patterns;
    public ArrayList<NavigationItem> menus;

}
