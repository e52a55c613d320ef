package com.zenrivio.anytrans.model.airmedia;

public class SearchRequestData {
    private String keyword;
    private int limit;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
