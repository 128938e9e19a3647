/*
 * Stores a list of items as a single JSON array in a file and caps its length when items are
 * added. The two load methods read the file once, clear it, parse it and pass the list to a
 * callback. Static flags stop them from loading again until ConnectionManager resets the flags
 * after a send. The flags and deques are static, so every TagStore instance shares them.
 */
package ie.nordavex.extremepush.message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import ie.nordavex.extremepush.util.Logger;

public class TagStore<T> {
    private static final String logTag = "TagStore";

    private File file;
    private static ArrayDeque deque  = new ArrayDeque();
    private static ArrayDeque otherDeque  = new ArrayDeque();
    private int maxSize;
    /**
     * Static, so once any instance loads, loadTags on every instance does nothing until this is
     * set back to false.
     */
    public static boolean tagsLoaded = false;
    public static boolean otherTagsLoaded = false;
    private String tagJson;
    private String otherTagJson;

    /**
     * Creates the file if it is missing; if creation fails this is only logged, and later reads
     * return "".
     */
    public TagStore(File file, int maxSize) {
        this.maxSize = maxSize;
        this.file = file;
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.logException(logTag, e);
            }
        }
    }

    /**
     * Joins lines with no separator, so line breaks in the file are dropped.
     */
    private static String readAll(FileReader in) throws IOException {
        BufferedReader reader = new BufferedReader(in);
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) out.append(line);
        reader.close();
        return out.toString();
    }

    /**
     * Returns "" on any error, so callers treat an unreadable file the same as an empty one.
     */
    private String readFile() {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(this.file);
            return readAll(fileReader);
        }
        catch (Exception e) {
            Logger.logException(logTag, e);
        }
        finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                }
                catch (IOException e) {
                    Logger.logException(logTag, e);
                }
            }
        }
        return "";
    }

    /**
     * Truncates the file and replaces its whole content.
     */
    private void writeFile(String json) {
        try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(this.file))) {
            fileWriter.write(json);
        } catch (IOException e) {
            Logger.logException(logTag, e);
        }
    }

    /**
     * The file is cleared right after reading, before parsing, so the items then exist only in
     * what the callback receives. A corrupt file is dropped with tagsLoaded left false, and the
     * callback is not called.
     */
    public void loadTags(ListCallback<T> list) {
        if (!tagsLoaded) {
            this.tagJson = readFile();
            clear();
            // An empty file leaves tagsLoaded false, so the next call reads the file again.
            if (!this.tagJson.equals("") && this.tagJson != null){
                tagsLoaded = true;
                Gson gson = new Gson();
                List<T> newTags;
                try {
                    newTags = gson.fromJson(this.tagJson, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    Logger.log(logTag, "Tag store corrupted, clearing cached tags");
                    tagsLoaded = false;
                    return;
                }
                // Because Gson is given ArrayList.class, elements come back as Gson's default
                // types (for example, numbers as Double) rather than as T.
                list.onLoaded(newTags);
            }
        }
    }

    /**
     * Same as loadTags but gated by otherTagsLoaded; it reads and clears this instance's file,
     * just as loadTags does.
     */
    public void loadOtherTags(ListCallback<T> list) {
        if (!otherTagsLoaded) {
            this.otherTagJson = readFile();
            clear();
            if (!this.otherTagJson.equals("") && this.otherTagJson != null){
                otherTagsLoaded = true;
                Gson gson = new Gson();
                List<T> newTags;
                try {
                    newTags = gson.fromJson(this.otherTagJson, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    Logger.log(logTag, "Tag store corrupted, clearing cached tags");
                    otherTagsLoaded = false;
                    return;
                }
                list.onLoaded(newTags);
            }
        }
    }

    public void clear() {
        writeFile("");
    }

    /**
     * Never returns null: Gson gives null for empty input, and corrupt JSON clears the file; both
     * cases return an empty list.
     */
    public List<T> getTags() {
        String json = readFile();
        Gson gson = new Gson();
        List<T> tags = null;
        try {
            tags = gson.fromJson(json, ArrayList.class);
        } catch (JsonSyntaxException e) {
            Logger.log(logTag, "Tag store corrupted, clearing cached tags");
            clear();
        }
        if (tags == null) {
            tags = new ArrayList<T>();
        }
        return tags;
    }

    /**
     * Changes the caller's list, so it must be mutable. New items come first and stored ones
     * after, and the cap removes items from the front. Example: maxSize 5, 3 stored and 4 new
     * makes 7, so the first 2 new items are removed.
     */
    public void addTags(List<T> newTags) {
        List<T> persistedTags = getTags();
        newTags.addAll(persistedTags);
        if (newTags.size() > maxSize) {
            int excess = newTags.size() - maxSize;
            for (int i = 0; i < excess; i++) {
                newTags.remove(0);
            }
        }
        Gson gson = new Gson();
        writeFile(gson.toJson(newTags));
    }
}
