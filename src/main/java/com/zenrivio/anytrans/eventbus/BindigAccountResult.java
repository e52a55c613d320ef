package com.zenrivio.anytrans.eventbus;

/**
 * Marker posted sticky after an account binding changes; subscribers reread the bound accounts.
 */
public class BindigAccountResult {
}
