// Stand-in for indexablerv's EntityWrapper: one row of the list, an index title (data null) or an entity.
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {
    final String index;
    final String indexTitle;
    final T data;
    final int originalPosition;
    final String pinyin;

    EntityWrapper(String index, String indexTitle, T data, int originalPosition, String pinyin) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.data = data;
        this.originalPosition = originalPosition;
        this.pinyin = pinyin;
    }
}
