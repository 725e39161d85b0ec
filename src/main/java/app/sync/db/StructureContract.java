package app.sync.db;

/**
 * Provider URIs of the elements (folder tree) table.
 */
public interface StructureContract extends ElementsColumns {
}
