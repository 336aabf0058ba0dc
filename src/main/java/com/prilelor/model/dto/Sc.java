/*
 * Generic holder pairing a type and a name with two lists of T plus ad data, filled through
 * chained setters.
 */
package com.prilelor.model.dto;

import java.util.HashMap;
import java.util.List;

public class Sc<T> {
    public int type;
    public String name;
    public List<T> data;
    public List<T> content;
    public AdDto adDto;
    public HashMap<String, String> adMap;
    /**
     * Boxed Boolean starting at false. setTime10s stores whatever it receives, including null.
     */
    public Boolean Time10s = false;


    /**
     * Each setter assigns one field and returns this, so calls chain, for example new
     * Sc<T>().setType(1).setName(name).setData(list).
     */
    public Sc<T> setTime10s(Boolean time10s) {
        Time10s = time10s;
        return this;
    }

    public Sc<T> setType(int type) {
        this.type = type;
        return this;
    }

    public Sc<T> setName(String name) {
        this.name = name;
        return this;
    }

    public Sc<T> setData(List<T> data) {
        this.data = data;
        return this;
    }

    public Sc<T> setContent(List<T> content) {
        this.content = content;
        return this;
    }

    public Sc<T> setAdDto(AdDto adDto) {
        this.adDto = adDto;
        return this;
    }

    public Sc<T> setAdMap(HashMap<String, String> adMap) {
        this.adMap = adMap;
        return this;
    }

}
