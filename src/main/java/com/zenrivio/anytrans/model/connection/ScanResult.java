package com.zenrivio.anytrans.model.connection;

/**
 * A scanned QR text and the category AnalyzeQR gave it.
 */
public class ScanResult {
    private String category;
    private String data;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ScanResult{category='" + category + "', data='" + data + "'}";
    }
}
