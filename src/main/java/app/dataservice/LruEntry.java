package app.dataservice;

/**
 * One node of LruCache's access-ordered list.
 */
class LruEntry {
  Object key;
  Object value;
  LruEntry prev;
  LruEntry next;
}
