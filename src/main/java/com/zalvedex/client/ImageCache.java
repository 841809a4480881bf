/*
 * Loads PNG images from the application resources and caches them through weak references, so the
 * runtime may drop an image and the next request reloads it. Each path is tried first in the
 * folder for the client's screen size, then in the shared folder. A failure at either stage shows
 * an error form through the engine. messageIds is a separate table of text ids used by
 * GameEngine.acquireAdvert.
 */
package com.zalvedex.client;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.ResolutionOption;
import unnamed.TextTable;

public final class ImageCache {
    public static final int[] messageIds = {277, 278, 279, 280, 281, 282, 283};

    private static ImageCache instance = null;

    private static Hashtable cache = new Hashtable(100);

    /**
     * With basedir "engine", name "logo" and an option named "r" the path is
     * "/engine/images/r/logo.png"; a null option gives "/engine/images/logo.png".
     */
    public static final void buildPath(StringBuffer buffer, String basedir, String resName, ResolutionOption res) {
        buffer.append("/");
        buffer.append(basedir);

        buffer.append("/");
        buffer.append("images/");
        if (res != null) {
            buffer.append(res.name);
            buffer.append("/");
        }

        buffer.append(resName);
        buffer.append(".png");
    }

    public static Image load(String imageName) {
        return loadImage(imageName, null);
    }

    //-------------------------------------------------------------------------
    // loadImage
    //-------------------------------------------------------------------------
    public static Image loadImage(String imageName, String root) {
        Image image = null;

        Client client = Client.getInstance();
        
        // Nothing loads unless the client state is 2; otherwise callers get null.
        if (client.getState() != 2) return null;

        WeakReference image_ref = null;

        if (root == null) {
            root = "engine";
        }

        /* the root is merged after the image name to form the cache key */
        String key = new StringBuffer(String.valueOf(imageName)).append("@").append(root).toString();

        // A hit counts only while the weak reference still holds an image; a collected entry is
        // reloaded and its key overwritten.
        image_ref = (WeakReference)cache.get(key);
        if (image_ref != null) image = (Image)(image_ref.get());

        if ((image_ref == null) || (image == null)) {

            //--- [A]load the resource
            InputStream in = null;
            StringBuffer sb = new StringBuffer();

            //--- [A]-1 try to open the file for the current screen size

            try {
                // Any exception while building or opening the size-specific path, such as from the
                // screen size lookup, falls back to the shared path.
                ImageCache.buildPath(sb, root, imageName, client.getScreenSize());
                in = getInstance().getClass().getResourceAsStream(sb.toString());
            }
            catch (Exception e) {
                in = null;
            }

            //--- [A]-2 if missing, load the default one
            if (in == null) {
                sb.setLength(0);
                ImageCache.buildPath(sb, root, imageName, null);

                String path = sb.toString();
                in = getInstance().getClass().getResourceAsStream(path);

                if (in == null) {
                    GameEngine engine = GameEngine.get();
                    engine.showError(TextTable.get(7) + path, new Exception());
                }
            }

            //--- [B]load the image
            try {
                image = Image.createImage(in);
                if (image == null) {
                    throw new NullPointerException();
                }
            }
            catch (Exception e) {
                // A decoding failure shows an error form and leaves image null, so nothing is
                // cached and null is returned.
                GameEngine engine = GameEngine.get();
                engine.showError("Couldn't load image: " + imageName, e);
            }
            finally {
                try {
                    in.close();
                } catch (Exception e3) {
                }
            }

            //--- [C]cache image
            if (image != null) {
                // Only successful loads enter the cache, keyed as name@root, for example
                // "logo@engine".
                cache.put(key, new WeakReference(image));
            }
        }
        return image;
    }

    /**
     * The lazily created instance only supplies a Class for getResourceAsStream.
     */
    private static ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }
}
