package com.zenrivio.anytrans.model.airmedia;

import java.util.List;

public class KeywordSearchResultData {
    private List<KeywordSearchItem> items;

    public List<KeywordSearchItem> getItems() {
        return items;
    }

    public void setItems(List<KeywordSearchItem> items) {
        this.items = items;
    }
}
