/*
 * Static helpers for listing views: a search filter over sync items, and sorts by name, by
 * modification time and with folders ahead of files. sortFoldersFirst calls sortByName before
 * splitting the list, and the sorts delegate to the package's comparators, so each list must hold
 * the element type its comparator casts to.
 */
package file.listing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import app.sync.model.SyncItem;

public final class FileListUtils {
    public static List filterBySearch(String query, List list) {
        // An empty query returns the caller's own list, not a copy.
        if ("".equals(query)) {
            return list;
        }
        ArrayList results = new ArrayList();
        ArrayList tokens = new ArrayList();
        // Splits on spaces, commas and underscores and lowercases each token, so "Foo_bar" gives
        // "foo" and "bar"; a query of only separators gives no tokens and therefore an empty
        // result.
        StringTokenizer stringTokenizer = new StringTokenizer(query, " ,_");
        while (stringTokenizer.hasMoreTokens()) {
            tokens.add(stringTokenizer.nextToken().toLowerCase());
        }
        // An item with an empty key is moved to the front of the results
        SyncItem emptyKeyItem = null;
        for (Object element : list) {
            SyncItem item = (SyncItem) element;
            String lowerCaseTitle = item.getTitle().toLowerCase();
            Iterator tokenIterator = tokens.iterator();
            boolean matches = false;
            // An item matches when its lowercased title contains any one token; with tokens foo
            // and bar, a title "Barn" matches through bar.
            while (true) {
                if (!tokenIterator.hasNext()) {
                    break;
                }
                if (lowerCaseTitle.contains((String) tokenIterator.next())) {
                    matches = true;
                    break;
                }
            }
            if (matches) {
                // Only the last matching item with an empty key is kept; earlier ones are
                // replaced.
                if ("".equals(item.getKey())) {
                    emptyKeyItem = item;
                } else {
                    results.add(item);
                }
            }
        }
        if (emptyKeyItem != null) {
            results.add(0, emptyKeyItem);
        }
        return results;
    }

    public static void sortByModifiedDate(List list) {
        Collections.sort(list, new ModifiedDateComparator());
    }

    public static void sortByName(ArrayList list) {
        Collections.sort(list, new NameComparator());
    }

    /**
     * Sorts only the view from fromIndex to the end, so entries before it keep their place; every
     * sorted entry must be a file or SizeComparator throws.
     */
    public static void sortBySizeFrom(int fromIndex, ArrayList list) {
        Collections.sort(list.subList(fromIndex, list.size()), new SizeComparator());
    }

    /**
     * Sorts the passed list by name in place, then copies folders and then files into a new list,
     * so each group stays in name order; items that are neither are left out.
     */
    public static ArrayList sortFoldersFirst(ArrayList list) {
        sortByName(list);
        ArrayList folders = new ArrayList();
        ArrayList files = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            SyncItem syncItem = (SyncItem) iterator.next();
            if (syncItem.isFolder()) {
                folders.add(syncItem);
            } else if (syncItem.isFile()) {
                files.add(syncItem);
            }
        }
        ArrayList sorted = new ArrayList();
        sorted.addAll(folders);
        sorted.addAll(files);
        return sorted;
    }
}
