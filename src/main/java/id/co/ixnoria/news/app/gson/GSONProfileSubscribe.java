/*
 * Gson target holding the product categories for a profile subscription.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.ProductCategory;

import java.util.ArrayList;

public class GSONProfileSubscribe {

    public ArrayList<ProductCategory> categories;

}
