package com.selviro.yxp.adapter;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A row of the city picker, indexed by its name. isCity is false only for placeholders such as
 * "定位中...", which can't be chosen.
 */
public class CityEntity implements IndexableEntity {
    private String name;
    private boolean city = true;

    public CityEntity() {
    }

    public CityEntity(String name) {
        this.name = name;
    }

    public CityEntity(String name, boolean isCity) {
        this.name = name;
        this.city = isCity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCity() {
        return city;
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        // Not kept: rows show the name.
    }
}
