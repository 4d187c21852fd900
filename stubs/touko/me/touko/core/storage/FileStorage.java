// Stand-in for the touko core library's FileStorage: a Storage with one file per key in a
// directory. maxEntries > 0 drops the oldest entries beyond that count; 0 keeps all.
package me.touko.core.storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileStorage implements Storage {
    private final File dir;
    private final int maxEntries;

    public FileStorage(String directory, int maxEntries) {
        this.dir = new File(directory);
        this.maxEntries = maxEntries;
    }

    /** Keys are kept as hex of their UTF-8 bytes, so any key is a valid file name. */
    private File file(String key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b & 0xff));
        return new File(dir, sb.toString());
    }

    private static String key(File file) {
        String hex = file.getName();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void put(String key, String value) {
        try {
            dir.mkdirs();
            File tmp = new File(dir, ".tmp");
            Files.write(tmp.toPath(), value.getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(file(key))) throw new IOException("cannot write " + file(key));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (maxEntries > 0) {
            File[] files = entries();
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length - maxEntries; i++) files[i].delete();
        }
    }

    @Override
    public synchronized String get(String key) {
        File f = file(key);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void remove(String key) {
        file(key).delete();
    }

    @Override
    public synchronized List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (File f : entries()) keys.add(key(f));
        return keys;
    }

    private File[] entries() {
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        return files == null ? new File[0] : files;
    }
}
