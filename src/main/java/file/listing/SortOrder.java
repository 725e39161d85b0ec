/*
 * Two orderings for a listing: alphabetical or by modification date.
 */
package file.listing;

public enum SortOrder {
	BY_ALPHABET,
	BY_MODIFICATION_DATE,
}
