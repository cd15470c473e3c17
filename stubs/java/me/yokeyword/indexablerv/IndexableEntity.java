// Stand-in for indexablerv's IndexableEntity: the name an entity is indexed by, and the pinyin the layout gives it.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
