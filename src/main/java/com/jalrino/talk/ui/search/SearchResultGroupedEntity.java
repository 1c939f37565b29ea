/*
 * Pairs a header string with a list of SearchResultEntity children, so results can be held as
 * headed groups.
 */
package com.jalrino.talk.ui.search;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultGroupedEntity implements Serializable {
    private String header;
    private ArrayList<SearchResultEntity> children;

    /**
     * Both values are stored as given, with no null check and no copy of the list.
     */
    public SearchResultGroupedEntity(String header, ArrayList<SearchResultEntity> searchResultEntities) {
        this.header = header;
        this.children = searchResultEntities;
    }

    public ArrayList<SearchResultEntity> getChildren() {
        return children;
    }

    public String getHeader() {
        return header;
    }

    public void setChildren(ArrayList<SearchResultEntity> children) {
        this.children = children;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
