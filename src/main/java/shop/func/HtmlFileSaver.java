/*
 * Saves HTML text to a file through MyShop.writeFile and returns whether it succeeded.
 */
package shop.func;

public class HtmlFileSaver {

    public boolean save(String html, String fileName) {
        return MyShop.writeFile(fileName, html);
    }
}
