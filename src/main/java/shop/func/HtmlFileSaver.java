package shop.func;

/** Writes an exported HTML page to a file. */
public class HtmlFileSaver {

    public boolean save(String html, String fileName) {
        return MyShop.writeFile(fileName, html);
    }
}
