/*
 * Gson target holding a list of photo items under photo_items.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.PhotoItem;

import java.util.ArrayList;

public class GSONListPhotoItem {

    public ArrayList<PhotoItem> photo_items;

}
