/*
 * Gson target wrapping a single photo object under the photo key.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.Photo;

public class GSONPhotoDetail {

    public Photo photo;

}
