package id.co.ixnoria.news.app.object;

/**
 * One row of a list: the adapter picks the view by type and reads object as that type's model.
 */
public class ItemObject {

    public int type;
    public Object object;

    public ItemObject(int type, Object object) {
        this.type = type;
        this.object = object;
    }
}
