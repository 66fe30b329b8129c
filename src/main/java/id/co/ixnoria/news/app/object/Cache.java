/*
 * Record holding an id, a JSON string and a ts string.
 */
package id.co.ixnoria.news.app.object;

public class Cache {

    public String id;
    public String json;
    public String ts;

    public Cache(){

    }

    /**
     * Leaves ts null; it has to be assigned directly.
     */
    public Cache(String id, String json){
        this.id = id;
        this.json = json;
    }
}
