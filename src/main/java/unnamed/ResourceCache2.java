/*
 * Records which paths were requested so each is passed to ImageCache.loadImage only once; clear
 * forgets them so they can load again.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceCache2
{
	public static Hashtable cache;

    public static void load(String path)
    {
        if (cache == null)
        {
            cache = new Hashtable();
        }

        if (path != null && !cache.containsKey(path))
        {
            try
            {
                // The path is recorded before loading, so a load that throws stays marked and is
                // not retried until clear; the failure is only printed.
                cache.put(path, path);
                ImageCache.loadImage(path);
            }
            catch (Exception e)
            {
                System.out.println(path + " is not found");
            }

        }
    }

    public static void loadAll(String[] paths)
    {
        if (paths != null)
        {
            for (int i = 0; i < paths.length; i++)
            {
                if (paths[i] != null)
                {
                    load(paths[i]);
                }
            }

        }
    }

    public static void clear()
    {
        // The Hashtable itself is kept, so later load calls reuse it.
        if (cache != null)
        {
            Enumeration keys = cache.keys();

            while (keys.hasMoreElements())
            {
                String e = (String)keys.nextElement();
                cache.remove(e);
            }

            cache.clear();
        }
    }
}
