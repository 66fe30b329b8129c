/*
 * Gson target for payment packages: one product category and its packages.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.ProductCategory;
import id.co.ixnoria.news.app.object.ProductPackage;

import java.util.ArrayList;

public class GSONPaymentPackage {

    public ProductCategory category;
    public ArrayList<ProductPackage> packages;

}
