package com.zenrivio.anytrans.bean;

/**
 * The calendar and account to create in the system calendar provider.
 */
public class CalendarInsertBean {
    private String name;
    private String displayName;
    private String accountName;
    private String accountType;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }
}
