/*
 * Header row data: label text and a background colour string.
 */
package id.co.ixnoria.news.app.object;

public class Header {

    public String text, bgColor = "#aa0000";

    public Header(String text, String bgColor){

        this.text = text;
        this.bgColor = bgColor;

    }

}
