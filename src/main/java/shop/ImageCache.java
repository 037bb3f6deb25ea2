/*
 * Maps string keys to classpath resource paths and then lazily loads, caches and returns SWT
 * images for them. The static initializer fills a 44-entry string table from two data blocks. init
 * fills the key-to-path map from fixed pairs of those strings, and does so only once. getImage
 * returns a cached image, or loads the resource on first request and caches it. When the key is
 * unknown or the resource is absent, it returns a new uncached 1x1 image on the default display.
 */
package shop;

import java.net.URL;
import java.util.LinkedHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageCache {
    private static final LinkedHashMap<String, String> resourcePaths;
    private static final LinkedHashMap<String, Image> images;

    private static final String[] strings;
    static {
        // Forty-four slots cover every index used in populateResourcePaths, from 0 through 43.
        String[] decoded = new String[44];
        int strIndex = 0;

        // first block: length-prefixed chunks decoded with key 69
        String data = "";
        int length = data.length();
        // Only the first chunk has a fixed length. Each later length is the character just after
        // the previous chunk. For example, the first chunk covers 0 to 9 and position becomes 10.
        // The character at 10 gives the next length n, and position++ skips that character, so the
        // next chunk spans 11 to 10 + n.
        int chunkLength = 10;
        int position = -1;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            decoded[strIndex++] = decode(chunk, 69);
            // The block ends once the position after a chunk reaches the data length.
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }

        // second block: length-prefixed chunks decoded with key 111
        data = "";
        length = data.length();
        // strIndex carries over from the first block, so these entries fill the slots after the
        // first block's entries.
        chunkLength = 26;
        position = -1;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            decoded[strIndex++] = decode(chunk, 111);
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }

        strings = decoded;
        // LinkedHashMap keeps the keys in the order they are put.
        resourcePaths = new LinkedHashMap<>();
        images = new LinkedHashMap<>();
    }

    public static void init() {
        populateResourcePaths();
    }

    private static void populateResourcePaths() {
        // This guard makes repeated init calls leave the map unchanged.
        if (!resourcePaths.isEmpty()) {
            return;
        }

        final String firstReserved = strings[7];
        final String secondReserved = strings[42];

        // In each call the first string is the lookup key and the second is the resource path.
        resourcePaths.put(strings[35], strings[3]);
        resourcePaths.put(strings[20], strings[10]);
        resourcePaths.put(strings[33], strings[36]);
        resourcePaths.put(strings[29], strings[1]);
        resourcePaths.put(strings[38], strings[13]);
        resourcePaths.put(strings[19], strings[24]);
        resourcePaths.put(strings[2], strings[41]);
        resourcePaths.put(strings[8], strings[39]);
        resourcePaths.put(strings[40], strings[5]);
        resourcePaths.put(strings[43], strings[14]);
        resourcePaths.put(strings[0], strings[31]);
        resourcePaths.put(strings[11], strings[16]);
        resourcePaths.put(strings[17], strings[30]);
        resourcePaths.put(strings[22], strings[4]);
        resourcePaths.put(strings[23], strings[15]);
        resourcePaths.put(strings[25], strings[32]);
        resourcePaths.put(strings[9], strings[12]);
        resourcePaths.put(strings[21], strings[28]);
        resourcePaths.put(strings[34], strings[26]);
        resourcePaths.put(strings[6], strings[18]);
        resourcePaths.put(strings[37], strings[27]);
    }

    public static Image getImage(String key) {
        // A cache hit returns the same Image instance every time.
        if (images.containsKey(key)) {
            return images.get(key);
        }

        // If init was never called the map is empty, so every key falls through to this
        // placeholder. A new placeholder is created on each call and is never cached.
        if (!resourcePaths.containsKey(key)) {
            return new Image(Display.getDefault(), 1, 1);
        }

        // Class.getResource resolves a path relative to this class's package unless the path
        // starts with a slash.
        final URL url = ImageCache.class.getResource(resourcePaths.get(key));
        if (url == null) {
            return new Image(Display.getDefault(), 1, 1);
        }

        final ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
        final Image image = descriptor.createImage();
        // Only successfully loaded images are stored, so a later call for the same key skips the
        // resource lookup.
        images.put(key, image);
        return image;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask repeats every seven positions. For example, index 9 gives 9 % 7 = 2 and
            // mask 13, so in the first block that character is XORed with 69 ^ 13.
            switch (index % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
