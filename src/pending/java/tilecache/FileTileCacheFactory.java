/*
 * Maps each cache name to a file named "cache_" plus the name in one directory. open wraps that
 * file for read-only or read-write access. delete removes the file only when it exists and ignores
 * the result of the delete.
 */
package tilecache;

import java.io.File;
import java.io.FileNotFoundException;

public class FileTileCacheFactory implements CacheFactory {
    private String directory;

    public FileTileCacheFactory(String directory) {
        this.directory = directory;
    }

    @Override
    public CacheFile open(String name, boolean writable) throws FileNotFoundException {
        File file = new File(directory, "cache_" + name);
        return new RandomAccessCacheFile(file, writable ? "rw" : "r");
    }

    @Override
    public void delete(String name) {
        File file = new File(directory, "cache_" + name);
        if (file.exists()) file.delete();
    }
}
