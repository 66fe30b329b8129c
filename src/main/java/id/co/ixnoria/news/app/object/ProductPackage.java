/*
 * Package offer with an id, title, description and integer price, plus a SKU string read from the
 * google_sku key.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class ProductPackage {

    @SerializedName("package_id")
    public String packageId;
    public String title;
    public String description;
    public int price;
    @SerializedName("google_sku")
    public String googleSKU;

    /**
     * Stores each argument as given; no field has a default.
     */
    public ProductPackage(String packageId, String title, String description, int price, String googleSKU){

        this.packageId = packageId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.googleSKU = googleSKU;

    }
}
