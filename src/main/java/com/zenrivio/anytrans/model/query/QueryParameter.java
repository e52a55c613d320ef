package com.zenrivio.anytrans.model.query;

/**
 * JSON body of a content-provider query: projections and selectionArgs are comma-separated lists.
 */
public class QueryParameter {
    private String uri;
    private String projections;
    private String selection;
    private String selectionArgs;
    private String sortOrder;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getProjections() {
        return projections;
    }

    public void setProjections(String projections) {
        this.projections = projections;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String getSelectionArgs() {
        return selectionArgs;
    }

    public void setSelectionArgs(String selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
